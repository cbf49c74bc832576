package com.jd.idcard.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tip line of the scan screen (what to do, or the outcome); turned by the layout's rotation.
 */
@SuppressWarnings("AppCompatCustomView")
public class OCRRotateTextView extends TextView {
    public OCRRotateTextView(Context context) {
        super(context);
    }

    public OCRRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
