/*
 * Builds a modal prompt whose texts, button mode and click listener are set through chained
 * setters before show. The views exist only after onCreate, which the first show triggers, so show
 * calls refreshView after super.show to copy the stored values onto them. Clicks only forward to
 * the listener; whether the dialog closes is up to the listener.
 */
package com.selroza.risk.identity.face.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selroza.risk.identity.face.R;

/**
 * Warning dialog of the face screens: a message with either "negative / positive" buttons or one
 * "sure know" button (setSingle(true)). It cannot be cancelled by touching outside.
 */
public class VerityFaceDialog extends Dialog {
    private String message, negtive, positive, sureKnow;
    private boolean isSingle;
    private OnClickBottomListener onClickBottomListener;
    private TextView messageTv, negtiveTv, positiveTv, sureKnowTv;
    private View doubleLayout;

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();

        void onSureKnowClick();
    }

    public VerityFaceDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vf_dialog_verity_face);
        // Only outside taps are blocked here; the back key keeps the Dialog default.
        setCanceledOnTouchOutside(false);
        messageTv = findViewById(R.id.vf_dialog_message);
        negtiveTv = findViewById(R.id.vf_dialog_negtive);
        positiveTv = findViewById(R.id.vf_dialog_positive);
        sureKnowTv = findViewById(R.id.vf_dialog_sure_know);
        doubleLayout = findViewById(R.id.vf_dialog_double);
        // The listener is read at click time, so it may be set or replaced after the dialog is
        // created.
        negtiveTv.setOnClickListener(v -> {
            if (onClickBottomListener != null) onClickBottomListener.onNegtiveClick();
        });
        positiveTv.setOnClickListener(v -> {
            if (onClickBottomListener != null) onClickBottomListener.onPositiveClick();
        });
        sureKnowTv.setOnClickListener(v -> {
            if (onClickBottomListener != null) onClickBottomListener.onSureKnowClick();
        });
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show, so values changed by the setters while hidden appear the next time
        // it is shown.
        refreshView();
    }

    private void refreshView() {
        // Before onCreate the views are not bound yet, so there is nothing to fill.
        if (messageTv == null) {
            return;
        }
        messageTv.setText(message);
        // A null or empty label falls back to the built-in default text.
        negtiveTv.setText(TextUtils.isEmpty(negtive) ? "取消" : negtive);
        positiveTv.setText(TextUtils.isEmpty(positive) ? "确定" : positive);
        sureKnowTv.setText(TextUtils.isEmpty(sureKnow) ? "我知道了" : sureKnow);
        // Exactly one button area is visible: the pair in double mode, the single button when
        // isSingle is set.
        doubleLayout.setVisibility(isSingle ? View.GONE : View.VISIBLE);
        sureKnowTv.setVisibility(isSingle ? View.VISIBLE : View.GONE);
    }

    public VerityFaceDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public VerityFaceDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public VerityFaceDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public VerityFaceDialog setSureKnow(String sureKnow) {
        this.sureKnow = sureKnow;
        return this;
    }

    public VerityFaceDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public VerityFaceDialog setOnClickBottomListener(OnClickBottomListener listener) {
        this.onClickBottomListener = listener;
        return this;
    }
}
