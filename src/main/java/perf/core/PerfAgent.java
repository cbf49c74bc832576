/*
 * A singleton entry point that hands performance data to the reporting pipeline. report forwards a
 * map of extra info to ReportSender after null checks. reportTimed records the application
 * context, passes the event to EventCollector and then submits it to ReportSender. It logs how
 * many milliseconds each of those two steps took.
 */
package perf.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.perf.collect.EventCollector;
import app.perf.model.MonitorEvent;
import app.perf.pool.ReportSender;
import app.sysinfo.PerfLog;

import java.util.HashMap;

// 报告器。上报器
public class PerfAgent {
    public volatile Context appContext = null;

    public static volatile PerfAgent agent;


    public static PerfAgent getInstance() {
        if (agent != null) {
            return agent;
        }
        synchronized (PerfAgent.class) {
            if (agent == null) {
                agent = new PerfAgent();
            }
            return agent;
        }
    }

    public Context getAppContext() {
        return this.appContext;
    }

    /**
     * Stores the context once. The unlocked check skips the lock on later calls, and the second
     * check inside the lock stops two racing threads from both storing.
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        if (this.appContext != null) {
            return;
        }
        synchronized (this) {
            if (this.appContext != null) {
                return;
            }
            this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void report(Context context, HashMap<String, String> extraInfo) {
        // If either argument is null, a debug line is logged and the report is dropped; apart from
        // this check, context is not used here.
        if (extraInfo == null || context == null) {
            PerfLog.logDebug("Reporter", "exist invoke param == null");
            return;
        }
        ReportSender.reportExtraInfo(extraInfo);
    }

    public void reportTimed(Context context, MonitorEvent monitorEvent) {
        // elapsedRealtime is monotonic, so the two logged differences are not affected by changes
        // to the wall clock.
        long current = SystemClock.elapsedRealtime();
        init(context);
        EventCollector.getInstance().collect(monitorEvent);
        long middle = SystemClock.elapsedRealtime();
        Log.i("AppPerformance22", "cost00 = " + (middle - current));
        ReportSender.getInstance().submit(monitorEvent);
        long last = SystemClock.elapsedRealtime();
        Log.i("AppPerformance22", "cost11 = " + (last - middle));
    }
}
