package com.ralneren.brainiacs.googleplay.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wheel whose arc turns while some work runs. Nothing is drawn while it is stopped.
 */
public class ProgressWheel extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean spinning = false;
    private int startAngle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        // 4 dp, scaled to pixels by the screen density.
        arcPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        arcPaint.setColor(Color.WHITE);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!spinning) {
            return;
        }
        // Inset by half the stroke so the arc's outer edge is not clipped at the view's bounds.
        float inset = arcPaint.getStrokeWidth() / 2;
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcBounds, startAngle, 90, false, arcPaint);
        // Each frame moves the arc on and asks for the next one, for as long as it spins.
        startAngle = (startAngle + 10) % 360;
        // About 60 frames a second. A full turn takes 36 frames (360 / 10), about 0.6 s. The loop
        // stops because onDraw returns early once spinning is false.
        postInvalidateDelayed(16);
    }
}
