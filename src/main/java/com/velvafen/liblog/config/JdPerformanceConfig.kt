/*
 * Holds the IDs, size limit, package type and supplier callbacks for performance monitoring;
 * MonitorConfig keeps one in jdPerformanceConfig.
 */
package com.velvafen.liblog.config

import app.perf.callback.EnabledSupplier
import app.perf.callback.PairSupplier
import app.perf.callback.ValueSupplier
import com.velvafen.liblog.monitor.MonitorManager

/**
 * As a data class it gets value-based equals, hashCode and copy over all ten properties; only
 * openLog and dataLimitSize have defaults, the latter nullable at 10 * 1024 = 10240.
 */
data class JdPerformanceConfig(
    var appId: String,
    var dadaAppMonitorInterfaceBizId: String, //用于埋点接口
    var dadaAppMonitorTrackBizId: String,     //用于追踪统计性能数据接口
    var openLog: Boolean = false,           //是否开启sdk内部日志
    var dataLimitSize: Int? = 10 * 1024,    //限制数据最大值，默认10k
    var pkgType: JdMonitorLogPkgType,
    var baseCustomDataCallback: MonitorManager.JdBaseCustomDataCallback, //自定义数据
    var accountCallback: ValueSupplier, //获取用户账号
    var extInfoProxy: PairSupplier,     //获取用户扩展信息
    var processSwitchCallback: EnabledSupplier  //性能监控开关
)
