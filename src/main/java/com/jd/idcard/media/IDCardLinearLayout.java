/*
 * Paints a rounded-rectangle background behind this LinearLayout's content on each onDraw, using
 * one reused GradientDrawable with the fill color, an 8 dp corner radius and a stroke in
 * linecolor. The edging flag sets both the stroke width and whether the drawable covers the view's
 * exact height or extends past its bottom.
 */
package com.jd.idcard.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jd.idcard.utils.DisplayUtils;

public class IDCardLinearLayout extends LinearLayout {
    /**
     * Read on every onDraw, so assigning it directly or through setFillColor changes the fill on
     * the next redraw.
     */
    public int fillColor = Color.BLACK;
    private boolean edgingFlag = true;

    public int linecolor = 0;
    /**
     * The drawable and rect are allocated once and reconfigured in every onDraw, so drawing
     * allocates no objects.
     */
    private GradientDrawable gradientDrawable = new GradientDrawable();
    private Rect bounds = new Rect();


    public IDCardLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default; without this the rounded background would never
        // be painted.
        setWillNotDraw(false);
    }

    @SuppressLint("NewApi")
    public IDCardLinearLayout(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius is converted from dp to pixels. For example, at density 2 it is 16 px.
        int radius = DisplayUtils.dpToPx(getContext(), 8.0F);
        // The stroke is 3 px with edging and 0 px (no visible outline) without it.
        int edge = !edgingFlag ? 0 : 3;

        gradientDrawable.setColor(fillColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(edge, linecolor);

        bounds.left = 0;
        bounds.top = 0;
        // The width is measured in the view's own coordinates, so left is 0 rather than getLeft().
        bounds.right = getRight() - getLeft();
        // without edging the bottom is pushed out of view so only the top corners are rounded
        bounds.bottom = edgingFlag ? getBottom() - getTop() : getBottom() * 2;

        gradientDrawable.setBounds(bounds);
        gradientDrawable.draw(canvas);
        // The background is drawn before the superclass so the layout's own drawing appears on top
        // of it.
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 设置背景色
     */
    public void setFillColor(int fillColor) {
        // This only stores the value and does not request a redraw.
        this.fillColor = fillColor;
    }
}
