/*
 * Shows a dark toast centred on screen through the utility library's ToastUtils, and skips null or
 * empty messages without showing anything.
 */
package com.velvafen.mobile.android.module.uploadlibrary.util;

import android.text.TextUtils;
import android.view.Gravity;

public class ToastUtils {

    public static void showToastCenterAndDark(String message) {

        if (!TextUtils.isEmpty(message)) {
            // Fully qualified because this class has the same simple name, ToastUtils.
            com.blankj.utilcode.util.ToastUtils toastUtils = com.blankj.utilcode.util.ToastUtils.make();
            toastUtils.setMode("dark");
            toastUtils.setGravity(Gravity.CENTER,0,0);
            toastUtils.show(message);
        }
    }

}
