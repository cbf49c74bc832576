/*
 * Holds the input for one custom report. reportCustom copies bizId, eventName and page into the
 * report map, and occurTime defaults to the timestamp taken when the object is built.
 */
package app.perf.model;

import lib.monitor.perf.core.impl.sysinfo.TimeUtils;

public class ReportParam {

    /**
     * 性能监控ID
     */
    public String bizId = "";

    /**
     * 事件名称
     */
    public String eventName = "";

    /**
     * 页面名称
     */
    public String page = "";

    /**
     * 发生时间
     */
    public String occurTime = TimeUtils.getTimestamp();

    public String getOccurTime() {
        return occurTime;
    }
}
