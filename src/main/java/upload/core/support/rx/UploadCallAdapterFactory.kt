/*
 * Retrofit call-adapter factory that forwards every lookup to RxJava2's factory, created with the
 * upload I/O scheduler. As a result, Rx-returning service methods run their calls on that
 * scheduler. The private constructor leaves create() as the way to get one.
 */
package upload.core.support.rx

import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import upload.core.support.UploadScheduler

/**
 * Rx 调用适配：请求在 UploadScheduler 上执行
 */
class UploadCallAdapterFactory private constructor() : CallAdapter.Factory() {
    private val delegate = RxJava2CallAdapterFactory.createWithScheduler(UploadScheduler.getScheduler())

    /**
     * Returns null for non-Rx return types, letting Retrofit try its next factory.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? =
        delegate.get(returnType, annotations, retrofit)

    companion object {
        @JvmStatic
        fun create(): UploadCallAdapterFactory = UploadCallAdapterFactory()
    }
}
