/*
 * Gives upload requests RxJava's shared, cached I/O scheduler.
 */
package upload.core.support

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * 上传请求使用的线程调度器
 */
object UploadScheduler {
    @JvmStatic
    fun getScheduler(): Scheduler = Schedulers.io()
}
