/*
 * Rejection handler for a thread pool: while the executor is not shut down, it discards the oldest
 * queued task and resubmits the rejected one.
 */
package com.velvafen.liblog.base.thread

import com.velvafen.liblog.business.ExceptionHandling
import java.util.concurrent.ThreadPoolExecutor

/**
 * description：自定义线程池拒绝
 */
class CustomDiscardOldestPolicy(private val handling: ExceptionHandling? = null) :
    ThreadPoolExecutor.DiscardOldestPolicy() {

    override fun rejectedExecution(r: Runnable?, e: ThreadPoolExecutor) {
        if (!e.isShutdown) {
            e.queue.poll()
            e.execute(r)
        }
    }
}
