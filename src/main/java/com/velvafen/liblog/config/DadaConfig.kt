/*
 * Groups the top-level debug and log switches with an optional client and three nested configs,
 * which all start null.
 */
package com.velvafen.liblog.config

import okhttp3.OkHttpClient

class DadaConfig {
    var isDebug = false
    var okHttpClient: OkHttpClient? = null
    var openJDLog = true
    var openDadaLog = true
    var openInnerTechMonitor = false
    var jdLogConfig: JDLogConfig? = null
    var logConfig: LogConfig? = null
    var monitorConfig: MonitorConfig? = null
}
