/*
 * Draws a circular progress ring: a light grey full circle as the track, then a gradient arc from
 * the top whose sweep is the clamped value's share of 100. setValue and setGradientColors only
 * store state and invalidate, and onDraw redraws the ring on the next frame.
 */
package com.selroza.risk.identity.face.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring around the camera preview that fills from 0 to its max value, drawn with a gradient.
 */
public class CircleProgress extends View {
    private static final float MAX_VALUE = 100f;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int[] gradientColors = {Color.parseColor("#FF4EE4A4"), Color.parseColor("#FF1DB270")};
    private float value;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 6dp converted to pixels and is shared by both paints, so the arc lies
        // exactly over the track.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(stroke);
        bgPaint.setColor(Color.parseColor("#FFEEEEEE"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getMaxValue() {
        return MAX_VALUE;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Clamps to 0..100, so 150 stores 100 and -5 stores 0.
        this.value = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public void reset() {
        setValue(0);
    }

    public void setGradientColors(int[] colors) {
        // SweepGradient needs at least two colors, so null or shorter arrays are ignored.
        if (colors != null && colors.length > 1) {
            gradientColors = colors;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = bgPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the stroke inside the view instead of clipped at its
        // edges.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(rect, 0, 360, false, bgPaint);
        arcPaint.setShader(new SweepGradient(getWidth() / 2f, getHeight() / 2f, gradientColors, null));
        // -90 starts at the top and the sweep runs clockwise; a value of 25 sweeps 360*25/100 = 90
        // degrees.
        canvas.drawArc(rect, -90, 360 * value / MAX_VALUE, false, arcPaint);
    }
}
