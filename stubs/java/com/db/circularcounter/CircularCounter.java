// Stand-in for the circular counter view library: three concentric rings, each drawn as an arc of
// its value's share of the ring's maximum (100, 200 and 300), and the first value as text in the
// middle.
package com.db.circularcounter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularCounter extends View {

    private static final int[] MAXIMUMS = {100, 200, 300};

    private final float[] widths = new float[3];
    private final int[] colors = new int[3];
    private final int[] values = new int[3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width of the first (outer) ring. */
    public CircularCounter setFirstWidth(float width) {
        widths[0] = width;
        invalidate();
        return this;
    }

    /** Colour of the first (outer) ring and of the text. */
    public CircularCounter setFirstColor(int color) {
        colors[0] = color;
        invalidate();
        return this;
    }

    /** Width of the second ring. */
    public CircularCounter setSecondWidth(float width) {
        widths[1] = width;
        invalidate();
        return this;
    }

    /** Colour of the second ring. */
    public CircularCounter setSecondColor(int color) {
        colors[1] = color;
        invalidate();
        return this;
    }

    /** Width of the third (inner) ring. */
    public CircularCounter setThirdWidth(float width) {
        widths[2] = width;
        invalidate();
        return this;
    }

    /** Colour of the third (inner) ring. */
    public CircularCounter setThirdColor(int color) {
        colors[2] = color;
        invalidate();
        return this;
    }

    /** Sets the values of the three rings, from 0 to 100, 200 and 300. */
    public void setValues(int v1, int v2, int v3) {
        values[0] = v1;
        values[1] = v2;
        values[2] = v3;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        float size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 3; i++) {
            inset += widths[i] / 2;
            bounds.set(inset, inset, size - inset, size - inset);
            bounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
            paint.setStrokeWidth(widths[i]);
            paint.setColor(colors[i]);
            canvas.drawArc(bounds, -90, 360f * Math.min(values[i], MAXIMUMS[i]) / MAXIMUMS[i], false, paint);
            inset += widths[i] / 2;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[0]);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 5);
        canvas.drawText(Integer.toString(values[0]), getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
