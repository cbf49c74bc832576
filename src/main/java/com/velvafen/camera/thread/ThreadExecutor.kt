/*
 * Executor that queues each Runnable on the given Handler's thread rather than running it inline.
 */
package com.velvafen.camera.thread

import android.os.Handler

import java.util.concurrent.Executor

open class ThreadExecutor(val handler: Handler) : Executor {
    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
