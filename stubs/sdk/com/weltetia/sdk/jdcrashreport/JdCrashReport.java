// Stand-in for the crash report SDK (com.weltetia.sdk.jdcrashreport), which no registry serves.
// It catches uncaught exceptions, hands them to the app's CustomCrashReporter when that asks for
// CUSTOM mode, else writes the report with the user and version to the log; then the previous
// handler runs. Reports are not sent anywhere (no crash server here).
package com.weltetia.sdk.jdcrashreport;

import android.util.Log;

public final class JdCrashReport {
    private static final String TAG = "JdCrashReport";
    private static JDCrashReportConfig config;

    private JdCrashReport() {
    }

    public static synchronized void init(JDCrashReportConfig crashConfig, boolean debug) {
        if (config != null) {
            config = crashConfig;
            return;
        }
        config = crashConfig;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            report("java", Log.getStackTraceString(error));
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    static void report(String type, String info) {
        JDCrashReportConfig c = config;
        if (c == null) {
            return;
        }
        JDCrashReportConfig.CustomCrashReporter custom = c.customCrashReporter;
        if (custom != null && custom.getReportMode(type, info) == JDCrashReportConfig.ReportMode.CUSTOM) {
            custom.customReportCrash(type, info);
        } else {
            Log.e(TAG, "crash user=" + c.userId + " version=" + c.versionName + "\n" + info);
        }
    }

    public static synchronized void updateUserId(String userId) {
        if (config != null) {
            config.userId = userId;
        }
    }

    public static synchronized String getUserId() {
        return config == null ? null : config.userId;
    }
}
