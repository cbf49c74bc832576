package upload.core.timeout

import java.util.concurrent.TimeUnit

/**
 * 单个上传接口的超时设置，由 TimeoutInterceptor 读取
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Timeout(val timeUnit: TimeUnit, val connectTimeout: Int, val readTimeout: Int, val writeTimeout: Int)
