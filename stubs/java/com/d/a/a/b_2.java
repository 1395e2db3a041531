// Stand-in for the floating action menu library's menu: a touch on the main button puts the sub
// buttons on an arc around it (in the same content view), the next touch takes them away.
package com.d.a.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class b_2 {

    private final List<d> buttons;
    private final int startAngle;
    private final int endAngle;
    private final int radius;
    private final a_2 mainButton;
    private boolean open;

    b_2(List<d> buttons, int startAngle, int endAngle, int radius, a_2 mainButton) {
        this.buttons = buttons;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.mainButton = mainButton;
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) b(true);
                else open();
            }
        });
    }

    /** Angles in degrees, clockwise from the right (screen y grows downwards). */
    private void open() {
        ViewGroup parent = (ViewGroup) mainButton.getParent();
        int centerX = mainButton.getLeft() + mainButton.getWidth() / 2;
        int centerY = mainButton.getTop() + mainButton.getHeight() / 2;
        for (int i = 0; i < buttons.size(); i++) {
            double angle = Math.toRadians(startAngle + (endAngle - startAngle) * i / (buttons.size() - 1.0));
            d button = buttons.get(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = centerX + (int) Math.round(radius * Math.cos(angle)) - params.width / 2;
            params.topMargin = centerY + (int) Math.round(radius * Math.sin(angle)) - params.height / 2;
            parent.addView(button, params);
        }
        open = true;
    }

    /** Closes the menu: the sub buttons leave the content view (this stand-in does not animate). */
    public void b(boolean animated) {
        for (d button : buttons) {
            ((ViewGroup) mainButton.getParent()).removeView(button);
        }
        open = false;
    }

    /** Builder: a(sub button) adds one, a(start) and b(end) angle, c(radius), b(main button), a() builds. */
    public static class b_3 {

        private final List<d> buttons = new ArrayList<d>();
        private int startAngle;
        private int endAngle;
        private int radius;
        private a_2 mainButton;

        public b_3(Context context) {
        }

        public b_3 a(d button) {
            buttons.add(button);
            return this;
        }

        public b_3 a(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public b_3 b(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public b_3 c(int radius) {
            this.radius = radius;
            return this;
        }

        public b_3 b(a_2 mainButton) {
            this.mainButton = mainButton;
            return this;
        }

        public b_2 a() {
            return new b_2(buttons, startAngle, endAngle, radius, mainButton);
        }
    }
}
