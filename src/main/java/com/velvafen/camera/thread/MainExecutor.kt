/*
 * Executor that posts each Runnable to the main thread's Looper.
 */
package com.velvafen.camera.thread

import android.os.Handler
import android.os.Looper

class MainExecutor: ThreadExecutor(Handler(Looper.getMainLooper())) {
    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
