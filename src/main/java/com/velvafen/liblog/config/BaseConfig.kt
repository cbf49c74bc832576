/*
 * Holds the endpoint, length limit and OkHttp interceptor lists shared by LogConfig and
 * MonitorConfig.
 */
package com.velvafen.liblog.config

import okhttp3.Interceptor

open class BaseConfig {
    var host = "https://log.example/"
    var path = "v1/dada/logging"
    var limitLength = 5000
    var appInterceptors: List<Interceptor>? = null
    var netWorkInterceptors: List<Interceptor>? = null
}
