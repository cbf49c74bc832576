package com.velvafen.camera.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 单一线程池
 */
object SingleThreadTool {
    /**
     * 单线程执行器
     */
    val executor: Executor = Executors.newSingleThreadExecutor()
    /**
     * 异步转主线程执行
     */
    val mainHandler = Handler(Looper.getMainLooper())

}
