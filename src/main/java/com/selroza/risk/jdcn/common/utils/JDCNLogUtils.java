package com.selroza.risk.jdcn.common.utils;

import android.util.Log;

/**
 * Log wrapper of the SDK; debug lines are written only while debug logging is on.
 */
public class JDCNLogUtils {
    private static boolean debug = Log.isLoggable("JDCN", Log.DEBUG);

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
