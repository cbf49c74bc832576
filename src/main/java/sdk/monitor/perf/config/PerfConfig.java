package sdk.monitor.perf.config;

import app.perf.model.MonitorEvent;

/**
 * 性能监控初始化配置，初始化时作为一条事件上报
 */
public class PerfConfig extends MonitorEvent {
    /**
     * 非0时打印初始化调用栈
     */
    public int debugFlag = 0;
}
