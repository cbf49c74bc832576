/*
 * Extends BaseConfig with monitoring settings: watched page paths, a 60000 ms collection interval,
 * a discard ratio, and switches for the two monitor logs.
 */
package com.velvafen.liblog.config

import com.velvafen.liblog.monitor.collect.MonitorBuildInterface

/**
 * watchedPaths starts as an empty mutable list and discardDataRatio starts at 0.0f;
 * monitorBuildInterface and jdPerformanceConfig stay null until set.
 */
class MonitorConfig: BaseConfig() {

    /**
     * 需要采集数据的页面路径
     */
    var watchedPaths = mutableListOf<String>()

    /**
     * 定时采集的时间间隔
     */
    var scheduledInterval: Long = 60000L
    /**
     * 丢弃数据的比率
     */
    var discardDataRatio: Float = 0.0f
    /**
     * 返回自定义检测数据接口
     */
    var monitorBuildInterface: MonitorBuildInterface? = null

    /**
     * 是否开启京东业务监控系统
     */
    var openJdBizMonitorLog = false

    /**
     * 京东性能监控系统
     */
    var jdPerformanceConfig: JdPerformanceConfig? = null

    /**
     * 是否开始
     */
    var start = true

    /**
     * 是否开启达达监控日志
     */
    var openDaDaMonitorLog = true

}
