/*
 * Writes info, warning and error logs, each tagged with the caller's tag after the SoulPermission:
 * prefix.
 */
package app.soul.permission.core.log;

import android.util.Log;

/**
 * 权限库日志，统一加前缀
 */
public class PermissionLog {
    private static final String PREFIX = "SoulPermission:";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
