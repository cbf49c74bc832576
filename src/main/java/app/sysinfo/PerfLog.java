/*
 * Gates debug output on one static level. isEnabled is true only for a positive level. Both log
 * methods write to Logcat under an "AppPerM-Perf-" tag plus key whenever the level is non-zero and
 * both key and message are non-empty.
 */
package app.sysinfo;

import android.text.TextUtils;
import android.util.Log;

// 性能 日志
public class PerfLog {
    public static int level;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    // level 等级对不对
    public static boolean isEnabled() {
        return level > 0;
    }

    public static void logDebug(String key, String message) {
        // A negative level passes this check and logs, even though isEnabled returns false for it.
        if (level == 0 || TextUtils.isEmpty(key) || TextUtils.isEmpty(message)) {
            return;
        }
        Log.d("AppPerM-Perf-" + key, message);
    }

    public static void logTagged(String key, String message) {
        if (level != 0 && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(message)) {
            Log.d("AppPerM-Perf-" + key, message);
        }
    }
}
