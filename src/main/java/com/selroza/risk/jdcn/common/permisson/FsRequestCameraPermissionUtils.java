package com.selroza.risk.jdcn.common.permisson;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

/**
 * Asks for one runtime permission on behalf of an SDK screen. The host forwards its
 * onRequestPermissionsResult here; a refusal shows the host's reason text before the callback.
 */
public class FsRequestCameraPermissionUtils {

    /** Outcomes of a request; the host overrides those it handles. */
    public static class PermissionResultCallBack {
        public void onGranted() {
        }

        public void onDenied() {
        }

        public void onCanceled() {
        }

        public void onOpenSetting() {
        }

        public void onIgnored() {
        }
    }

    private static final String TAG = "FsRequestCameraPermission";
    private static final int REQUEST_CODE = 0x1101;

    private static PermissionResultCallBack callBack;
    private static String reason;

    /**
     * @param info       who asks (moduleName, className, methodName, isInitiative), for the log
     * @param name       the permission's name as the user knows it
     * @param reasonText why it is needed, shown when it is refused
     */
    public static void requestPermission(Activity activity, Bundle info, String permission,
                                         PermissionResultCallBack cb, String name, String reasonText) {
        JDCNLogUtils.d(TAG, "request " + permission + " (" + name + ") for " + (info == null ? "" : info.getString("moduleName")));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            cb.onGranted();
            return;
        }
        callBack = cb;
        reason = reasonText;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallBack cb = callBack;
        if (requestCode != REQUEST_CODE || cb == null) {
            return;
        }
        callBack = null;
        if (grantResults == null || grantResults.length == 0) {
            cb.onCanceled();
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cb.onGranted();
        } else {
            Toast.makeText(activity.getApplicationContext(), reason, Toast.LENGTH_LONG).show();
            cb.onDenied();
        }
    }

    public static void releasePermissionCallback() {
        callBack = null;
    }
}
