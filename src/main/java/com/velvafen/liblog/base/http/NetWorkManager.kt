/*
 * Process-wide holder of two OkHttp clients, one for log upload and one for monitoring, both built
 * by init from a DadaConfig. Both stay null until init runs.
 */
package com.velvafen.liblog.base.http

import com.velvafen.liblog.config.DadaConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class NetWorkManager private constructor() {

    /**
     * The nested object creates the single instance on first access, and the private constructor
     * stops any other code from making one.
     */
    object NetWorkManagerWrapper {
        val INSTANCE = NetWorkManager()
    }

    companion object {
        val instance = NetWorkManagerWrapper.INSTANCE
    }

    //日志Client
    var logClient: OkHttpClient? = null
        private set

    //监控client
    var monitorClient : OkHttpClient? = null
        private set

    private fun provideOkHttpClient(appInterceptor: List<Interceptor>?,
                                    networkInterceptor : List<Interceptor>?): OkHttpClient {

        val okHttpClient = OkHttpClient.Builder()

        //添加拦截器
        appInterceptor?.forEach {
            okHttpClient.addInterceptor(it)
        }
        networkInterceptor?.forEach {
            okHttpClient.addNetworkInterceptor(it)
        }

        return okHttpClient.build()
    }

    fun init(dadaConfig: DadaConfig){
        // A shared okHttpClient in the config wins for both clients, and the per-channel
        // interceptor lists are then ignored.
        logClient = dadaConfig.okHttpClient ?: provideOkHttpClient(dadaConfig.logConfig?.appInterceptors,dadaConfig.logConfig?.netWorkInterceptors)
        monitorClient = dadaConfig.okHttpClient ?: provideOkHttpClient(dadaConfig.monitorConfig?.appInterceptors,dadaConfig.monitorConfig?.netWorkInterceptors)
    }
}
