/*
 * Caps a RecyclerView's measured height at a maximum read from a layout attribute, leaving width
 * measurement unchanged.
 */
package com.rallevex.portalmobile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.portal.AttrIds;

public class MaxHeightRecycleView extends RecyclerView {

    private  int mHeightMax;

    public MaxHeightRecycleView(Context context) {
        super(context);
    }
    public MaxHeightRecycleView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                AttrIds.iconAttrs);
        // Reads index 0 of AttrIds.iconAttrs; when the attribute is absent the current value 0 is
        // kept, meaning no cap. The one-argument constructor never reads it.
        mHeightMax = typedArray.getLayoutDimension(0,mHeightMax);
        typedArray.recycle();
    }
    @Override
    public void onMeasure(int widthMeasureSpec,  int heightMeasureSpec) {
        int newHeightSpec = heightMeasureSpec;
        // The parent's height spec is replaced, not combined: a 400 px cap measures as AT_MOST 400
        // even when the content needs 1000 px. Values of 0 or less, including the match_parent and
        // wrap_content codes, leave the spec alone.
        if (mHeightMax > 0) {
            newHeightSpec = MeasureSpec.makeMeasureSpec(
                    mHeightMax, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeightSpec);
    }

}
