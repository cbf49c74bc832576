/*
 * A rounded, translucent black box with two white lines of text, all built in the constructor.
 * setTip(String) shows only the main line. setTip(int, int) takes string resource ids and shows
 * both lines. getTip reads back the main line.
 */
package com.jd.idcard.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pop-up tip over the scan: a main line and an optional second line.
 */
public class PopTipLayout extends LinearLayout {
    private final TextView tipView;
    private final TextView subTipView;

    public PopTipLayout(Context context) {
        this(context, null);
    }

    public PopTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The padding is 16 dp in pixels, and the corner radius is half of it, 8 dp.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC (204 of 255) makes the background about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        setBackground(bg);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(tipView);
        subTipView = new TextView(context);
        subTipView.setTextColor(Color.WHITE);
        subTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The second line starts out visible but empty until a setTip call decides its visibility.
        addView(subTipView);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
        // The second line is hidden, but its earlier text stays and shows again after the next
        // two-id call replaces it.
        subTipView.setVisibility(View.GONE);
    }

    /**
     * Both values must be valid string resource ids; an unknown id such as 0 throws
     * Resources.NotFoundException.
     */
    public void setTip(int tipRes, int subTipRes) {
        tipView.setText(tipRes);
        subTipView.setText(subTipRes);
        subTipView.setVisibility(View.VISIBLE);
    }

    public CharSequence getTip() {
        return tipView.getText();
    }
}
