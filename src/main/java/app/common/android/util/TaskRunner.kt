/*
 * Runs each Task on a shared cached thread pool and delivers its result through one main-looper
 * Handler. runOnUiThread uses the same handler for actions that come from other threads.
 */
package app.common.android.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 后台线程执行任务，结果回到主线程。
 */
object TaskRunner {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so tasks don't wait in a queue
     * behind each other.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    abstract class Task<T> {
        abstract fun doInBackground(): T?

        /**
         * 主线程回调；后台出错时 result 为 null。
         */
        open fun onSuccess(result: T?) {}
    }

    @JvmStatic
    fun <T> execute(task: Task<T>) {
        executor.execute {
            val result = try {
                task.doInBackground()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            mainHandler.post { task.onSuccess(result) }
        }
    }

    @JvmStatic
    fun runOnUiThread(action: Runnable) {
        // On the main thread the action runs at once, before this call returns; on any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run()
        } else {
            mainHandler.post(action)
        }
    }
}
