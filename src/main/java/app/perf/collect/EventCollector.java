/*
 * A lazily created singleton that stamps a timestamp on each collected event that lacks one. It
 * also keeps the most recent CommonInfo it has seen, which ReportSender.reportExtraInfo attaches
 * to custom reports.
 */
package app.perf.collect;

import android.text.TextUtils;

import app.perf.model.MonitorEvent;
import app.perf.monitor.info.CommonInfo;
import lib.monitor.perf.core.impl.sysinfo.TimeUtils;

/**
 * 采集事件：补充发生时间，并记住最近一次的公共信息
 */
public class EventCollector {
    private static volatile EventCollector instance;
    /**
     * Declared volatile so a CommonInfo collected on one thread is seen by readers on other
     * threads. It stays null until the first CommonInfo arrives.
     */
    private volatile CommonInfo commonInfo;

    public static EventCollector getInstance() {
        if (instance == null) {
            // Double-checked locking; the volatile instance makes the second check see a fully
            // built object.
            synchronized (EventCollector.class) {
                if (instance == null) {
                    instance = new EventCollector();
                }
            }
        }
        return instance;
    }

    public void collect(MonitorEvent event) {
        if (event == null) {
            return;
        }
        // An occurTime that is already set is kept unchanged.
        if (TextUtils.isEmpty(event.occurTime)) {
            event.occurTime = TimeUtils.getTimestamp();
        }
        if (event instanceof CommonInfo) {
            commonInfo = (CommonInfo) event;
        }
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }
}
