/*
 * Builds one shared OkHttp client and Retrofit instance when the object is first accessed, and
 * hands out cached Retrofit service proxies. The init block chooses the client source in this
 * order: a full client from UploadManager.config, then a builder from config, then a default
 * builder with 10/30/20-second timeouts and HashHeaderInterceptor. In all three cases a
 * TimeoutInterceptor is added before building. UploadManager.config is read only once, so it must
 * be set before the first use of this object. getService keeps one proxy per interface in
 * serviceCache.
 */
package app.upload.engine

import android.net.Uri
import app.bootstrap.LogUtil2
import app.upload.converter.ApiConverterFactory
import app.upload.converter.UploadConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import upload.UploadManager
import upload.core.support.rx.UploadCallAdapterFactory

/**
 * 初始化SDK配置在此类中操作Retrofit
 */
object RetrofitClient {

    /**
     * okhttpClient允许用外部用户配置并共用client
     */

    private var okHttpClient: OkHttpClient?
    private var clientBuilder: OkHttpClient.Builder? = null
    /**
     * Built once in init on top of the final client, which includes the timeout interceptor.
     */
    private val retrofit: Retrofit
    /**
     * Keyed by interface class and only touched inside the synchronized getService.
     */
    private val serviceCache = HashMap<Class<*>, Any>()

    init {

        //客户端复写
        okHttpClient = if (UploadManager.config?.httpClient != null) {
            UploadManager.config?.httpClient
        } else {
            null
        }

        // A supplied client is not used as it is. It is copied through newBuilder so the timeout
        // interceptor can be added to the copy.
        if (okHttpClient == null) {
            clientBuilder = UploadManager.config?.clientBuilder
            if (clientBuilder == null) {
                clientBuilder = OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .addInterceptor(HashHeaderInterceptor())
                        .dispatcher(Dispatcher())
            }
        } else {
            clientBuilder = okHttpClient?.newBuilder()
        }
        // Added last, after any interceptors already on the chosen builder.
        clientBuilder = clientBuilder?.addInterceptor(TimeoutInterceptor())
        okHttpClient = clientBuilder?.build()
        LogUtil2.logChunked("UploadLib","okHttpClient= $okHttpClient")
        // Retrofit tries the factories in the order they were registered, so the RxJava2 adapter
        // and the Upload converter get the first chance at each type.
        retrofit = Retrofit.Builder()
                .baseUrl("https://api.upload.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(UploadCallAdapterFactory.create())
                .addConverterFactory(UploadConverterFactory.create())
                .addConverterFactory(ApiConverterFactory.create())
                .client(okHttpClient!!).build()
    }

    @JvmStatic
    fun appendQueryParams(url: String, queryParams: Map<String, String>?): String {
        // A null or empty map returns the URL unchanged and skips parsing.
        if (queryParams == null || queryParams.isEmpty()) {
            return url
        }
        val builder = Uri.parse(url).buildUpon()
        for (key in queryParams.keys) {
            builder.appendQueryParameter(key, queryParams[key])
        }
        return builder.build().toString()
    }

    /**
     * 获取服务接口实例，创建后缓存
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(serviceClass: Class<T>): T {
        // Repeated calls with the same class return the same proxy instance.
        return if (serviceCache.containsKey(serviceClass))
            serviceCache[serviceClass] as T
        else {
            val service = retrofit.create(serviceClass)
            serviceCache[serviceClass] = service as Any
            service
        }
    }
}
