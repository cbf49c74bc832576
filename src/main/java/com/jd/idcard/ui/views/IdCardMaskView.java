/*
 * Draws the scan overlay. onDraw asks getMaskRect for a frame sized to the view's current size,
 * dims everything outside it and strokes the border in the status colour. setStatus and
 * setCardType store their value and call invalidate, so the next frame is drawn with it.
 */
package com.jd.idcard.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the preview outside a centred card-shaped frame (ID-1, 85.6 x 54). The frame's border shows
 * the status: 0 scanning (white), 1 success (green), -1 error (red).
 */
public class IdCardMaskView extends View {
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF maskRect = new RectF();
    private int status = 0;
    private int cardType = 1;

    public IdCardMaskView(Context context) {
        this(context, null);
    }

    public IdCardMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x99 (153 of 255) makes the dim about 60% opaque black.
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** The card frame in this view's coordinates. */
    public RectF getMaskRect() {
        // The frame first takes 85% of the width at the card's aspect ratio and caps the height at
        // 85% when that is too tall. At 1080x1920 this gives w=918 and h≈579, which fits. At
        // 1920x1080 it gives w=1632 and h≈1030, more than 918, so h=918 and w≈1456. Before layout
        // the size is 0 and the rect is empty.
        float w = getWidth() * 0.85f;
        float h = w * 54f / 85.6f;
        if (h > getHeight() * 0.85f) {
            h = getHeight() * 0.85f;
            w = h * 85.6f / 54f;
        }
        // The same RectF instance comes back on every call, so a caller that keeps it sees it
        // change the next time the method runs.
        maskRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        return maskRect;
    }

    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }

    /** Side shown: 1 front, 2 back. */
    public void setCardType(int cardType) {
        this.cardType = cardType;
        invalidate();
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = getMaskRect();
        Path path = new Path();
        // Under the even-odd rule the inner rectangle becomes a hole, so only the area outside the
        // frame is dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(rect, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
        // Any status other than 1 or -1 draws white.
        borderPaint.setColor(status == 1 ? Color.GREEN : status == -1 ? Color.RED : Color.WHITE);
        canvas.drawRect(rect, borderPaint);
    }
}
