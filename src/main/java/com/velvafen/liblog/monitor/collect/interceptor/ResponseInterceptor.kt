/*
 * Times OkHttp calls whose URL path matches a watched list and reports domain, path, status and
 * elapsed milliseconds to up to two callbacks. One shared instance holds the configuration, which
 * setConfig or setJDConfig fills in. Both write the same switch, paths and ratio, so the later
 * call wins, while each sets only its own callback. In intercept, calls are passed straight
 * through when monitoring is off or the path is not watched. Failed calls are reported with an
 * exception label and rethrown. Successful calls whose status equals Constant.Common.HTTP_200 may
 * be sampled away, and any other non-empty status except HTTP_0 is reported.
 */
package com.velvafen.liblog.monitor.collect.interceptor

import android.text.TextUtils
import com.velvafen.liblog.base.constant.Constant
import com.velvafen.liblog.monitor.MonitorManager
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.Random
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 接口性能数据收集，一次接口请求将包含 host/url/status/耗时
 * 信息。
 */
class ResponseInterceptor private constructor() : Interceptor {
    private val random: Random = Random()
    private var watchedPaths: List<String>? = null // 监控路径，匹配路径才进行统计
    private var discardRatio = 0f // 抽样比例
    private var isAlreadyStart = false // 统计功能开关
    private var uploadJDHandlerHandler: MonitorManager.ResponseDataUploadJDHandler? = null //回调
    private var afterResponseDadaCollect: MonitorManager.AfterResponseDadaCollect? = null

    companion object {

        /**
         * Every caller of instance shares one interceptor and therefore one configuration.
         */
        val instance: ResponseInterceptor = ResponseInterceptorWrapper.INSTANCE
    }

    // 私有化构造函数，防止外部使用
    object ResponseInterceptorWrapper {
        val INSTANCE: ResponseInterceptor = ResponseInterceptor()
    }

    /**
     * 统一路径后面添加斜杆，方便处理
     */
    private fun addSuffix(path: String): String {
        return if (!path.endsWith("/")) "$path/" else path
    }

    /**
     * 是否丢弃数据
     */
    private fun isDiscardData(): Boolean {
        // discardRatio is a percentage. 0 keeps all, 100 drops all. Otherwise nextInt(100)+1 draws
        // 1..100, so 30 drops about 30 of 100 responses.
        return if (discardRatio == 0f) {
            false
        } else if (discardRatio == 100f) {
            true
        } else random.nextInt(100) + 1 <= discardRatio
    }

    /**
     * 匹配path
     */
    private fun isMatchFilterUrl(urlPathToMatch: String?): Boolean {
        if (watchedPaths.isNullOrEmpty()) {
            return false
        }
        if (urlPathToMatch.isNullOrEmpty()) {
            return false
        }
        // Both sides get a trailing slash, so "/api/order" matches a watched "/api/order/";
        // matching is exact, so "/api/order/1" does not.
        val pathToMatch = addSuffix(urlPathToMatch)
        for (matchPath in watchedPaths!!) {
            if (addSuffix(matchPath) == pathToMatch) {
                return true
            }
        }
        return false
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read before proceed so the elapsed time covers the rest of the chain and the network
        // call.
        val start = System.nanoTime()
        /** 获取到request信息 */
        val request = chain.request()
        val path: String? = request?.url()?.url()?.path

        if (!isAlreadyStart || !isMatchFilterUrl(path))
            return chain.proceed(request)

        var domain: String? = request?.url()?.host()
        /** 对拦截器进行try/catch处理，处理异常类型 */
        val response: Response
        try {
            /** 继续执行下面的拦截器，返回response */
            response = chain.proceed(request)
        } catch (e: Exception) {
            // Later checks win, and exceptions outside these four types report an empty status.
            var status = ""
            if (e is InterruptedIOException) {
                status = "TimeoutException"
            }
            if (e is UnknownHostException) {
                status = "UnknownHostException"
            }
            if (e is SSLException) {
                status = "SSLException"
            }
            if (e is ConnectException) {
                status = "ConnectException"
            }
            // Without a host nothing is reported, but the exception still propagates.
            if (domain.isNullOrEmpty()) {
                throw e
            }
            val end = System.nanoTime()
            val ms = TimeUnit.NANOSECONDS.toMillis(end - start)
            // 发现一次异常，保存一次数据（默认模式, 回调响应）
            afterResponseDadaCollect?.onCollected(domain, path, status, ms)
            uploadJDHandlerHandler?.handle(domain, path, status, ms)
            throw e
        }

        /** 已经获取到了 response 计算出耗时 */
        if (domain.isNullOrEmpty()) {
            return response
        }

        val end = System.nanoTime()
        val ms = TimeUnit.NANOSECONDS.toMillis(end - start)
        // 在这里进行过滤，发现一次请求就保存一次数据（默认模式, 回调响应）
        val status = response?.code().toString()

        // Sampling applies only to this status; other statuses skip the discardRatio draw.
        if (Constant.Common.HTTP_200 == status && isDiscardData()) {
            return response
        }

        if (!TextUtils.isEmpty(status) && Constant.Common.HTTP_0 != status) {
            afterResponseDadaCollect?.onCollected(domain, path, status, ms)
            uploadJDHandlerHandler?.handle(domain, path, status, ms)
        }
        return response
    }

    fun setConfig(
        start: Boolean,
        paths: List<String>?,
        ratio: Float,
        afterCollect: MonitorManager.AfterResponseDadaCollect
    ) {
        // Overwrites values set by setJDConfig, but the upload handler set there is kept.
        isAlreadyStart = start
        watchedPaths = paths
        discardRatio = ratio
        afterResponseDadaCollect = afterCollect
    }

    fun setJDConfig(
        start: Boolean,
        paths: List<String>?,
        ratio: Float,
        responseDataUploadJDHandler: MonitorManager.ResponseDataUploadJDHandler?
    ) {
        // Overwrites setConfig's shared values, but keeps its afterResponseDadaCollect callback.
        isAlreadyStart = start
        watchedPaths = paths
        discardRatio = ratio
        uploadJDHandlerHandler = responseDataUploadJDHandler
    }
}
