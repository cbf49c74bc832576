/*
 * A small status box built in code: a spinner, a main line and an optional second line in a
 * padded, centred column. setMessage decides which parts show. The cancelable flag goes straight
 * to setCancelable and decides whether the back key can close the box.
 */
package com.jd.idcard.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A toast-like box: status 1 shows a spinner (waiting), other statuses the message only.
 */
public class ToastDialog extends Dialog {
    private final ProgressBar progress;
    private final TextView messageView;
    private final TextView secondView;

    public ToastDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        // The 16 dp are turned into pixels for the screen density and truncated.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        progress = new ProgressBar(context);
        root.addView(progress);
        messageView = new TextView(context);
        root.addView(messageView);
        secondView = new TextView(context);
        root.addView(secondView);
        setContentView(root);
    }

    /**
     * This two-argument form always hides the second line.
     */
    public void setMessage(String message, int status) {
        setMessage(message, null, status);
    }

    public void setMessage(String message, String second, int status) {
        messageView.setText(message);
        secondView.setText(second);
        // A null second line hides its view; an empty string keeps it visible but blank.
        secondView.setVisibility(second == null ? View.GONE : View.VISIBLE);
        // Only status 1 shows the spinner; 0, negative and any other value hide it.
        progress.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }
}
