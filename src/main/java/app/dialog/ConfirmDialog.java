/*
 * A two-button confirm dialog whose texts and listeners must be set before it is first shown.
 * Callers fill titleText, or use setMessageText, setConfirmButton and setCancelButton. onCreate
 * then finds the four views, copies each non-null text into them and attaches click handlers that
 * call the listeners. Texts set after onCreate reach only the fields, unless bindTexts runs again.
 * Neither button dismisses the dialog; a listener has to do that.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rallevex.portalmobile.R;

public class ConfirmDialog extends Dialog {
    public TextView confirmButton;
    public TextView cancelButton;
    public TextView titleView;
    public TextView messageView;

    public ConfirmListener confirmListener;
    public CancelListener cancelListener;

    // Nullable
    public String titleText;
    public String messageText;
    public String confirmText;
    public String cancelText;


    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_portal_normal);
        setCanceledOnTouchOutside(false);

        // The order matters: bindTexts and bindClickListeners dereference the views found by
        // bindViews, so running either one first throws NullPointerException.
        bindViews();
        bindTexts();
        bindClickListeners();

    }

    public final void bindViews() {
        confirmButton = findViewById(R.id.tv_certain);
        cancelButton = findViewById(R.id.no);
        // These ids come from another package's R class. If the layout has no views with them,
        // findViewById leaves the fields null.
        titleView = findViewById(com.jd.idcard.R.id.title);
        messageView = findViewById(com.jd.idcard.R.id.message);
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public final void bindTexts() {
        if (titleText != null) {
            titleView.setText(titleText);
        }

        if (messageText != null) {
            messageView.setText(messageText);
        }

        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }

        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
    }

    public final void bindClickListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so replacing a listener after onCreate
                // still takes effect, unlike the texts.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setCancelButton(String titleString, CancelListener cancelListener) {
        // A null title keeps the earlier text, but the listener is always replaced, even with
        // null.
        if (titleString != null) {
            this.cancelText = titleString;
        }

        this.cancelListener = cancelListener;
    }

    public void setConfirmButton(String titleString, ConfirmListener confirmListener) {
        if (titleString != null) {
            this.confirmText = titleString;
        }

        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }
}
