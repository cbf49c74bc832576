/*
 * Static entry point for performance monitoring. It registers callbacks, starts timed reporting
 * through PerfAgent, and sends custom reports only after a strategy lookup approves them.
 * getStrategy, init and report return early, doing nothing more, when PerfDelegates.isSwitchOn()
 * is true. In reportCustom, the input is logged, needReport asks getStrategy whether type "24"
 * should be reported for the bizId, and then the data map is built and passed to report, which
 * hands it to PerfAgent.
 */
package app.perf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.perf.callback.EnabledSupplier;
import app.perf.callback.PairSupplier;
import app.perf.callback.ValueSupplier;
import sdk.monitor.perf.config.PerfConfig;
import app.perf.model.ReportParam;
import app.perf.strategy.StrategyResult;
import perf.core.PerfAgent;
import lib.monitor.perf.core.impl.strategy.StrategyManager;
import app.sysinfo.ContextHolder;
import app.sysinfo.LogRelay;
import app.sysinfo.PerfDelegates;
import app.sysinfo.PerfLog;

import java.util.HashMap;

import org.json.JSONObject;

public class PerfMonitor {

    private static final String TAG = "AcmePerM-Perf-ComInfoIni";
    private static final String CUSTOM_TAG = "AcmePerM-Perf-Custom";

    /**
     * Returns null when the switch is on or either id is empty. Otherwise it initializes PerfAgent
     * with the context, then asks StrategyManager for the strategy for this type and bizId pair.
     */
    public static StrategyResult getStrategy(Context context, String typeId, String bizId) {
        if(PerfDelegates.isSwitchOn()) {
            return null;
        }
        if(!TextUtils.isEmpty(typeId) && !TextUtils.isEmpty(bizId)) {
            PerfAgent.getInstance().init(context);
            return StrategyManager.getInstance().requestStrategy(typeId, bizId);
        }
        return null;
    }

    /**
     * 策略返回 "1" 时才需要上报，出错时视为不上报
     */
    public static boolean needReport(Context context, String typeId, String bizId) {
        boolean needReport = false;
        try {
            StrategyResult result = getStrategy(context, typeId, bizId);
            PerfLog.logTagged("AcmePInterface",
                    result != null ? "requestStrategy: rt:" + result.rt + ", ret:" + result.ret + ", param:" + result.param
                    : "requestStrategy: null");
            if(result != null && "1".equals(result.ret)){
                needReport = true;
            }
        } catch (Exception e) {}
        return needReport;
    }

    /**
     * 初始化性能监控组件
     */
    public static void init(Context context, PerfConfig config) {
        try {
            // ContextHolder is set up before the switch check, so it receives the context even
            // when the rest of init is skipped.
            ContextHolder.init(context);
            if(PerfDelegates.isSwitchOn()) {
                return;
            }

            // A non-zero debugFlag logs the current call stack, which shows where init was called
            // from.
            if(config != null && config.debugFlag != 0){
                Log.i(TAG, "test: " + Log.getStackTraceString(new Throwable()));
            }

            PerfAgent.getInstance().reportTimed(context, config);
        } catch (Exception e) {
            // Setup exceptions are not rethrown; they are sent as an "init_fail" event carrying
            // the exception's localized message.
            PerfDelegates.sendEvent("init_fail", e.getLocalizedMessage());
        }
    }

    @Deprecated
    public static void reportCustom(Context context, ReportParam param, HashMap<String, String> data) {
        try {
            if(context == null){
                Log.e(CUSTOM_TAG, "context is null");
                return;
            }
            // A non-null param with a non-empty bizId is required; otherwise only "param is null"
            // is logged and nothing is reported.
            if(param != null && !TextUtils.isEmpty(param.bizId)){
                if(PerfDelegates.isLogEnabled(param.bizId)){
                    PerfLog.logDebug("Custom", "param.bizId = " + param.bizId);
                    // The data map becomes JSON text only for this log line; a null map is logged
                    // as an empty string.
                    String dataText = data != null ? "" + new JSONObject(data) : "";
                    LogRelay.log(3, CUSTOM_TAG, "param.bizId = " + param.bizId + " ,data = " + dataText);
                }
                // Any ret other than "1" ends the call here, and so does a strategy failure.
                if(!needReport(context, "24", param.bizId)){
                    if(PerfDelegates.isLogEnabled(param.bizId)){
                        LogRelay.log(3, CUSTOM_TAG, param.bizId + " not need report");
                        PerfLog.logDebug("Custom", param.bizId + " not need report");
                    }
                    return;
                }
                // Copies the caller's data into a new map so the caller's map is not changed. The
                // fixed keys are put after the copy, so a caller entry such as typeId=x is
                // replaced by typeId=24.
                HashMap<String, String> reportData = new HashMap<>();
                if(data != null){
                    reportData.putAll(data);
                }
                reportData.put("typeId", "24");
                reportData.put("chId", param.bizId);
                reportData.put("bizMonitor_eventName", param.eventName);
                reportData.put("bizMonitor_page", param.page);
                reportData.put("occurTime", param.getOccurTime());
                report(context, reportData);
            } else {
                Log.e(CUSTOM_TAG, "param is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(CUSTOM_TAG, "test: " + Log.getStackTraceString(e));
        }
    }

    @Deprecated
    public static void report(Context context, HashMap<String, String> data) {
        if(PerfDelegates.isSwitchOn()) {
            return;
        }
        // Unlike init, the context is stored only after the switch check.
        ContextHolder.init(context);
        PerfAgent.getInstance().report(context, data);
    }

    public static void setValueSupplier(ValueSupplier supplier) {
        PerfDelegates.setReporter(supplier);
    }

    public static void setPairSupplier(PairSupplier supplier) {
        PerfDelegates.setAppInfo(supplier);
    }

    public static void setEnabledSupplier(EnabledSupplier supplier) {
        PerfDelegates.setFlagChecker(supplier);
    }

    public static void setLevel(int level) {
        PerfDelegates.setLevel(level);
    }

}
