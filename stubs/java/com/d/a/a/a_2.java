// Stand-in for the floating action menu library's main button: a FrameLayout holding an icon,
// added to the activity's content view in a corner.
package com.d.a.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class a_2 extends FrameLayout {

    /** The corners by position number, clockwise from the top left. */
    private static final int[] CORNERS = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT};

    a_2(Activity activity, int position, View icon) {
        super(activity);
        addView(icon);
        b_2 params = new b_2(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = CORNERS[position - 1];
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this, params);
    }

    /** Builder: b(position) 1 top left, 2 top right, 3 bottom right, 4 bottom left; a(icon); a() builds. */
    public static class a_3 {

        private final Activity activity;
        private int position;
        private View icon;

        public a_3(Activity activity) {
            this.activity = activity;
        }

        public a_3 b(int position) {
            this.position = position;
            return this;
        }

        public a_3 a(View icon) {
            this.icon = icon;
            return this;
        }

        public a_2 a() {
            return new a_2(activity, position, icon);
        }
    }

    /** Layout params of the buttons in the content view. */
    public static class b_2 extends FrameLayout.LayoutParams {

        public b_2(int width, int height) {
            super(width, height);
        }
    }
}
