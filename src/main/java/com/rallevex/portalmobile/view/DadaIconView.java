/*
 * Builds an icon-with-label view in code: a centered vertical LinearLayout holding an ImageView
 * and a TextView, plus an optional BubbleView badge pinned to the top end of the frame. The
 * two-argument constructor reads styled attributes by index from AttrIds.themeAttrs and lays
 * everything out. setBubbleView places a badge relative to the inner layout, deferring itself
 * until the icon has been measured. showBubble, setBubbleStyle and setBubbleText each build a
 * fresh BubbleView and route it through setBubbleView.
 */
package com.rallevex.portalmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.portal.AttrIds;
import app.portal.core.dialog.BubbleView;

public class DadaIconView extends FrameLayout {
    public ImageView iconImage;
    public TextView textView;
    public int iconSize;
    @Nullable
    public BubbleView bubbleView;

    private int getIconSize() {
        return dpToPx(36);
    }

    /**
     * Rounds to the nearest pixel: 36 dp at density 2.625 is 94.5, plus 0.5 gives 95.
     */
    public final int dpToPx(float dp) {
        float m = this.getContext().getResources().getDisplayMetrics().density;
        return (int)(dp * m + 0.5F);
    }

    public final void initAttributes(AttributeSet attributeSet) {
        TypedArray ta = getContext().obtainStyledAttributes(attributeSet, AttrIds.themeAttrs);

        CharSequence text = ta.getText(3);
        // The fallback 36 is returned as pixels, and setTextSize below uses pixel units, so this
        // default is not scaled by density.
        int textSize = ta.getDimensionPixelSize(0,36);
        int textColor = ta.getColor(1, 0xFF666666);
        Drawable icon = ta.getDrawable(2);
        // Icon width and height each default to 36 dp, converted through getIconSize.
        iconSize = ta.getDimensionPixelOffset(9,getIconSize());
        int iconHeight = ta.getDimensionPixelOffset(8,getIconSize());
        int textMarginTop = ta.getDimensionPixelOffset(4,0);
        CharSequence badgeText = ta.getText(6);
        int badgeTextColor = ta.getColor(7, 0xFFFFFFFF);
        int badgeBackgroundColor = ta.getColor(5, 0xFFFF675D);

        ta.recycle();

        LinearLayout linearLayout = new LinearLayout(getContext());
        // This fixed id is how setBubbleView later finds the layout whose top the badge is aligned
        // with.
        linearLayout.setId(17);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        addView(linearLayout, linearLayoutParams);

        iconImage = new ImageView(getContext());

        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                iconSize, iconHeight);

        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconImage.setImageDrawable(icon);
        linearLayout.addView(iconImage, iconLayoutParams);

        textView = new TextView(getContext());

        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);


        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textLayoutParams.topMargin = textMarginTop;

        // An empty or null label is set to GONE so it takes no space under the icon.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(GONE);
        }
        linearLayout.addView(textView, textLayoutParams);

        // A badge is created only when the badge text is non-empty; setBubbleView stores this
        // local bubble in the field.
        if(!TextUtils.isEmpty(badgeText)){
            BubbleView bubbleView = new BubbleView(getContext());
            bubbleView.setBubbleColor(badgeBackgroundColor);
            bubbleView.setTextColor(badgeTextColor);
            bubbleView.setText(badgeText);
            setBubbleView(bubbleView);
        }

        requestLayout();
    }


    /**
     * Each call creates a new BubbleView, which replaces the current one once setBubbleView
     * installs it.
     */
    public void showBubble(CharSequence text, int style) {
        BubbleView bubbleView = new BubbleView(getContext());
        bubbleView.setText(text);
        bubbleView.setBubbleStyle(style);
        setBubbleView(bubbleView);
    }

    public DadaIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ImageView getImageIcon() {
        return iconImage;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setBubbleStyle(int style) {
        showBubble("", style);
    }

    public void setBubbleText(CharSequence bubbleText) {
        showBubble(bubbleText, 16);
    }

    public void setBubbleView(final BubbleView view){
        if (bubbleView == view) {
            return;
        }
        // Before layout the icon height is 0 and the inner layout's top is unknown. The call is
        // re-posted to the icon's message queue and retried until the icon has been measured.
        if(iconImage.getHeight()==0){
            iconImage.post(new Runnable() {
                @Override
                public void run() {
                    setBubbleView(view);
                }
            });
            return;
        }

        // Removes the previous badge, if any, before adding the new one.
        removeView(bubbleView);
        bubbleView = view;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.END | Gravity.TOP;

        int bubbleStyle = view.getBubbleStyle();
        // The badge top is aligned with the inner layout's top, raised by 3 dp for style 8.
        // Example: a layout top of 20 px at density 2 with style 8 gives a top margin of 14 px.
        int topViewHeight = findViewById(17).getTop() - dpToPx(bubbleStyle==8?3:0);
        layoutParams.topMargin = topViewHeight;
        // The left margin is half the icon width; for example a 36 px icon gives 18 px.
        layoutParams.leftMargin = iconSize / 2;
        addView(view, layoutParams);
    }

    public void setImageIcon(@DrawableRes int res){
        iconImage.setImageResource(res);
    }

    public void setText(CharSequence text){
        // Empty text hides the label, and non-empty text shows it again.
        textView.setVisibility(TextUtils.isEmpty(text)?GONE:VISIBLE);
        textView.setText(text);
    }
}
