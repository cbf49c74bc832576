/*
 * App and device fields on top of PerfConfig. EventCollector keeps the last one collected, and
 * ReportSender sends it under the "common" key.
 */
package app.perf.monitor.info;

import android.util.DisplayMetrics;

import sdk.monitor.perf.config.PerfConfig;

/**
 * 公共信息：随初始化上报，并附在之后每条上报中
 */
public class CommonInfo extends PerfConfig {
    public String appId = "";
    public String env = "";
    public int pkgType;
    public int logSwitch;
    public String manufacturer = "";
    public DisplayMetrics displayMetrics;
}
