// Stand-in for the floating action menu library's sub button: a FrameLayout holding an icon.
package com.d.a.a;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class d extends FrameLayout {

    d(Context context, View icon) {
        super(context);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builder: a(icon) sets the icon, a() builds a new sub button. */
    public static class a_2 {

        private final Context context;
        private View icon;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(View icon) {
            this.icon = icon;
            return this;
        }

        public d a() {
            return new d(context, icon);
        }
    }
}
