/*
 * A one-button dialog built in code. The constructor lays out a padded vertical column with the
 * message above the button. Callers fill it through setMessage and setButton before showing it.
 */
package com.jd.idcard.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with one button.
 */
public class MessageDialog extends Dialog {
    private final TextView messageView;
    private final Button button;

    public MessageDialog(Context context) {
        super(context);
        // The 20 dp are converted to pixels for the screen density and truncated, e.g. 60 px at
        // density 3.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);
        button = new Button(context);
        root.addView(button);
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * colorRes and textRes are resource ids, not a colour or a text. The listener replaces any
     * earlier one, and nothing here dismisses the dialog on a click.
     */
    public void setButton(int colorRes, int textRes, View.OnClickListener listener) {
        button.setTextColor(getContext().getResources().getColor(colorRes));
        button.setText(textRes);
        button.setOnClickListener(listener);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }
}
