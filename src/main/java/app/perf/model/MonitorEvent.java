package app.perf.model;

/**
 * 上报的一个事件，occurTime 由 EventCollector 采集时补充
 */
public class MonitorEvent {
    public String typeId = "";
    public String occurTime = "";
}
