package com.jd.idcard.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of the scan screen's bottom line (privacy statement); turned by the layout's rotation.
 */
@SuppressWarnings("AppCompatCustomView")
public class FsRotateTextView extends TextView {
    public FsRotateTextView(Context context) {
        super(context);
    }

    public FsRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
