package com.velvafen.liblog.config

/**
 * 京东监控的包类型，value 交给性能监控的 level 和 CommonInfo.pkgType
 */
enum class JdMonitorLogPkgType(val value: Int) {
    ONLINE(2)
}
