/*
 * Gives the current wall-clock time as a string of epoch milliseconds.
 */
package lib.monitor.perf.core.impl.sysinfo;

public class TimeUtils {

    /**
     * 当前时间，毫秒时间戳字符串
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }
}
