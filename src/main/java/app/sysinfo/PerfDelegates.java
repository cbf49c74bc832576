/*
 * Holds static hooks that the host app installs to supply device, app and switch information and
 * to receive key-value events for performance reporting. Each accessor copies the current hook
 * into a local, calls it if it is set, and otherwise returns a fixed default: empty string, "0" or
 * false. Any Exception a hook throws is swallowed and the same default is returned. The fields are
 * plain statics with no locking, so a hook set on one thread may not be visible to another thread
 * at once.
 */
package app.sysinfo;

import app.perf.callback.ActiveSupplier;
import app.perf.callback.Composer;
import app.perf.callback.EnabledSupplier;
import app.perf.callback.IdentityPairSupplier;
import app.perf.callback.KeyValueListener;
import app.perf.callback.PairSupplier;
import app.perf.callback.ValueSupplier;

import java.util.HashSet;
import java.util.Set;

// 性能测试的 ,信息 代理
public class PerfDelegates {
    public static Composer extInfoProvider;

    /**
     * Keys for which isLogEnabled returns false even when logging is on; the set starts empty.
     */
    public static Set<String> blockedKeys = new HashSet<>();
    public static int level = 0;
    public static ValueSupplier reporter;
    public static PairSupplier appInfo;
    public static EnabledSupplier flagChecker;
    public static ActiveSupplier switchChecker;
    public static KeyValueListener eventSink;
    public static IdentityPairSupplier deviceInfo;

    public static String getExtInfo(String key, String defaultValue) {
        try {
            Composer ret = extInfoProvider;
            if (ret != null) {
                // The first two arguments are fixed, so only key and defaultValue vary between
                // calls. If compose throws, the caller's original default is returned.
                defaultValue = ret.compose("performanceReporter", "extinfo", key, defaultValue);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static ValueSupplier getReporter() {
        return reporter;
    }

    public static void setLevel(int level) {
        PerfDelegates.level = level;
    }

    public static void setReporter(ValueSupplier reporter) {
        PerfDelegates.reporter = reporter;
    }

    public static void setAppInfo(PairSupplier appInfo) {
        PerfDelegates.appInfo = appInfo;
    }

    public static void setFlagChecker(EnabledSupplier flagChecker) {
        PerfDelegates.flagChecker = flagChecker;
    }

    public static String getReporterKey() {
        try {
            // Reading the field once into a local means a concurrent setReporter between the null
            // check and the call cannot leave it calling a null reference.
            ValueSupplier actualResult = reporter;
            if (actualResult != null) {
                return actualResult.getValue();
            }
        } catch (Exception e) {
        }
        return "";
    }

    // key -value 去上报
    public static void sendEvent(String type, String value) {
        try {
            KeyValueListener listener = eventSink;
            if (listener != null) {
                // A listener that throws drops the event; the caller is not told.
                listener.onKeyValue(type, value);
            }
        } catch (Exception e) {
        }
    }

    // 某个 bizId 是否打印日志
    public static boolean isLogEnabled(String key) {
        // Both conditions must hold. With PerfLog.level 1 and "net" in blockedKeys, key "net"
        // gives false. With level 0, every key gives false.
        return PerfLog.isEnabled() && !isBlocked(key);
    }

    // 是否屏蔽
    public static boolean isBlocked(String key) {
        Set<String> set = blockedKeys;
        // A null set blocks nothing.
        return set != null && set.contains(key);
    }


    public static String getDeviceId() {
        try {
            IdentityPairSupplier identity = deviceInfo;
            if (identity != null) {
                return identity.getFirst();
            }
        } catch (Exception e1) {

        }
        return "";
    }


    public static int getLevel() {
        return level;
    }

    public static String getDeviceName() {
        try {
            IdentityPairSupplier identity = deviceInfo;
            if (identity != null) {
                return identity.getSecond();
            }
        } catch (Exception e1) {
        }
        return "";
    }

    public static String getVersion() {
        try {
            PairSupplier pair = appInfo;
            if (pair != null) {
                return pair.getFirst();
            }
        } catch (Exception e1) {
        }
        return "";
    }

    public static String getBuild() {
        try {
            PairSupplier pair = appInfo;
            if (pair != null) {
                return pair.getSecond();
            }
        } catch (Exception e1) {
        }
        // Unlike the other string accessors, the fallback here is "0" rather than empty.
        return "0";
    }

    // 某个 按钮是否打开
    public static boolean isSwitchOn() {
        // Returns false when no checker is set or it throws. isFlagOn follows the same rule.
        // The switch is the one the app sets (PerfMonitor.setEnabledSupplier): monitoring stops
        // when it is not enabled.
        try {
            EnabledSupplier checker = flagChecker;
            if (checker != null) {
                // The checker's answer is negated, so for a set checker that does not throw, this
                // returns true exactly when isFlagOn returns false.
                return !checker.isEnabled();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isFlagOn() {
        try {
            EnabledSupplier checker = flagChecker;
            if (checker != null) {
                return checker.isEnabled();
            }
        } catch (Exception e1) {
        }
        return false;
    }

}
