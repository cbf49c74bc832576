/*
 * Supplies an RxJava error handler that drops any Throwable and emits one success response with an
 * empty string.
 */
package upload

import com.velvafen.uploadlib.pojo.UploadResponseBody

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.reactivestreams.Publisher

object SuccessOnErrorFallback : Function<Throwable, Publisher<UploadResponseBody>> {
    override fun apply(it: Throwable): Flowable<UploadResponseBody> = Flowable.just(
        UploadResponseBody.success("")
    )
}
