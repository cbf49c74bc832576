/*
 * Builds a loading dialog from a layout, exposes its progress TextView for updates, and runs the
 * caller's Runnable when the dialog is cancelled. init must be called before show, dismiss or
 * getmProgress, because those use the fields it sets.
 */
package com.velvafen.mobile.android.module.uploadlibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velvafen.mobile.android.module.uploadlibrary.R;

/**
 * 上传中对话框：转圈与进度文字，取消时执行 cancelRun
 */
public class CommonDialogLoading {
    private Dialog mDialog;
    private TextView mProgress;

    public CommonDialogLoading init(Activity activity, final Runnable cancelRun) {
        mDialog = new Dialog(activity, R.style.CommonLoadingDialogStyle);
        mDialog.setContentView(R.layout.common_dialog_loading);
        // A back press still cancels the dialog and runs cancelRun; only outside touches are
        // ignored.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(dialog -> cancelRun.run());
        mProgress = mDialog.findViewById(R.id.utilActionLoadingMsgTv);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public TextView getmProgress() {
        return mProgress;
    }
}
