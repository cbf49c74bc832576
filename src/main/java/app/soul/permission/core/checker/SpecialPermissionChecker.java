/*
 * Answers whether the app holds one special permission, using the system check that matches it.
 */
package app.soul.permission.core.checker;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.soul.permission.core.bean.SpecialPermission;

/**
 * 检查特殊权限是否已授予
 */
public class SpecialPermissionChecker {
    private final Context context;
    private final SpecialPermission permission;

    public SpecialPermissionChecker(Context context, SpecialPermission permission) {
        this.context = context;
        this.permission = permission;
    }

    public boolean check() {
        // Before Android M these were granted at install, so every one reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        switch (permission) {
            case SYSTEM_ALERT:
                return Settings.canDrawOverlays(context);
            case WRITE_SETTINGS:
                return Settings.System.canWrite(context);
            case UNKNOWN_APP_SOURCES:
                // Installing from unknown sources has a per-app check only from Android O; below
                // that, true is returned.
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        || context.getPackageManager().canRequestPackageInstalls();
            default:
                return true;
        }
    }
}
