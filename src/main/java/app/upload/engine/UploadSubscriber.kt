package app.upload.engine

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 上传结果订阅者，同时接收 ProgressRequestBody 的写入进度。
 * Errors are handed to the callback before this subscriber (doOnError), so onError does nothing here.
 */
abstract class UploadSubscriber<T> : DisposableSubscriber<T>() {
    private var lastPercent = -1

    abstract fun onProgressPercent(progressPercent: Int)

    abstract fun onData(body: T)

    /**
     * Reports only when the whole percent changes.
     */
    fun onUploadProgress(bytesWritten: Long, contentLength: Long) {
        if (contentLength <= 0) return
        val percent = (bytesWritten * 100 / contentLength).toInt()
        if (percent != lastPercent) {
            lastPercent = percent
            onProgressPercent(percent)
        }
    }

    override fun onNext(t: T) {
        onData(t)
    }

    override fun onError(t: Throwable) {
    }

    override fun onComplete() {
    }
}
