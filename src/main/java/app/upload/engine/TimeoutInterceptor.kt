/*
 * Reads a Timeout annotation from the Retrofit method behind each request and applies its values
 * to this call only.
 */
package app.upload.engine

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation
import upload.core.timeout.Timeout

/**
 * 按接口方法上的 @Timeout 设置本次请求的连接、读、写超时；没有注解的请求用 client 的设置
 */
class TimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Requests not made by Retrofit lack the Invocation tag and pass through unchanged, as do
        // methods without the annotation.
        val timeout = chain.request().tag(Invocation::class.java)?.method()?.getAnnotation(Timeout::class.java)
            ?: return chain.proceed(chain.request())
        val unit: TimeUnit = timeout.timeUnit
        return chain.withConnectTimeout(timeout.connectTimeout, unit)
            .withReadTimeout(timeout.readTimeout, unit)
            .withWriteTimeout(timeout.writeTimeout, unit)
            .proceed(chain.request())
    }
}
