/*
 * Static helpers for permission flows: activity validity checks and intents that open this app's
 * settings pages.
 */
package app.soul.permission.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.soul.permission.core.bean.SpecialPermission;

/**
 * 权限相关的工具方法
 */
public class PermissionUtils {

    public static String[] buildPermissions(String... permissions) {
        // Returns the varargs array itself, so callers can write the permissions inline.
        return permissions;
    }

    public static boolean isActivityValid(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Activity.isDestroyed exists from API 17; below that, only the finishing state is
        // checked.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed();
    }

    public static Intent getAppDetailIntent(Context context) {
        if (context == null) {
            return null;
        }
        // Opens the system details page of this app, identified by a package: URI.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
    }

    public static Intent getSpecialPermissionIntent(Context context, SpecialPermission permission) {
        // Special permissions have settings pages only from Android M, so older versions and a
        // null context give null.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Uri uri = Uri.parse("package:" + context.getPackageName());
        switch (permission) {
            case SYSTEM_ALERT:
                return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            case WRITE_SETTINGS:
                return new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri);
            case UNKNOWN_APP_SOURCES:
                // The unknown-sources page exists from Android O; before that, null is returned.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri) : null;
            default:
                return null;
        }
    }
}
