/*
 * Sets up monitor uploads: init builds the url from host plus path, creates both senders, and can
 * start a background HandlerThread that runs the scheduled upload repeatedly. postAsync and
 * postSync delegate to MonitorSender and need init to have run first; otherwise the lateinit field
 * throws.
 */
package com.velvafen.liblog.monitor.upload

import android.os.Handler
import android.os.HandlerThread
import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.http.DaDaResponseBody
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.config.MonitorConfig
import com.velvafen.liblog.monitor.MonitorManager

class UploadController {

    /**
     * 发送数据器
     */
    private lateinit var monitorSender: MonitorSender

    private lateinit var monitorScheduleSender: MonitorScheduleSender

    /**
     * 是否已初始化线程
     */
    private var scheduleHasInit: Boolean = false

    /**
     * Default delay of 60 s from the end of one scheduled run to the start of the next; init
     * overwrites it.
     */
    private var scheduledInterval = 60 * 1000L

    /**
     * A HandlerThread can be started only once, so scheduleHasInit guards its start.
     */
    private val handlerThread = HandlerThread("MonitorSchedule")

    private var handler: Handler? = null

    private val runnable = object : Runnable {
        override fun run() {
            scheduleUpload()
        }
    }

    /**
     * 定时上报
     * 1. 上报接口监控数据
     */
   private fun scheduleUpload() {
        try {
            try {
                monitorScheduleSender.startSend()
            }catch (e : Exception){
                PrintLog.printError { "定时发送接口监控失败: ${e.message}" }
            }
        }finally {
            // Reposting in finally keeps the chain going even if startSend throws; the delay
            // counts from when the run finishes.
            handler?.postDelayed(runnable,scheduledInterval)
        }
    }


    private fun start(start: Boolean) {
        if (start) {
            if (!scheduleHasInit) {
                handlerThread.start()
                handler = Handler(handlerThread.looper)
                scheduleHasInit = true
            }
            // Posts the first run immediately; each later run is chained by scheduleUpload itself.
            handler?.post(runnable)
        } else {
            if (scheduleHasInit) {
                // This removes only a pending run; a run already executing still reposts itself
                // when it finishes.
                handler?.removeCallbacks(runnable)
            }
        }
    }

    /**
     * 初始化上报器
     * 1. 构造url
     * 2. 根据是否自动上传日志，开启定时任务
     */
    fun init(
        monitorConfig: MonitorConfig,
        responseDataHandler: MonitorManager.ResponseDataHandler
    ) {
        val url = monitorConfig.host + monitorConfig.path
        // The interval is set before start so that the first repost already uses the configured
        // value.
        scheduledInterval = monitorConfig.scheduledInterval
        monitorSender = MonitorSender(
            url
        )
        monitorScheduleSender = MonitorScheduleSender(responseDataHandler)
        start(monitorConfig.start)
    }

    /**
     * 异步发送监控数据
     */
    fun postAsync(monitorType: String, data: JSONObject, callback: MonitorHttpCallback?) {
        monitorSender.postAsync(monitorType, data, callback)
    }

    /**
     * 同步发送监控数据
     */
    fun postSync(monitorType: String, data: JSONObject): DaDaResponseBody {
        return monitorSender.postSync(monitorType, data)
    }
}
