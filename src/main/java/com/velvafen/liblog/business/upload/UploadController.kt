/*
 * Wires one shared HttpSender into a real-time sender and three scheduled senders, then drives the
 * scheduled ones from a self-repeating loop on a private HandlerThread. init must run once, before
 * the other methods: it builds the senders, starts the thread and posts the first run with no
 * delay. Each run posts the next one, delayed by the configured interval plus a backoff that grows
 * while scheduled logs remain unsent. A successful real-time upload clears that backoff and
 * restarts the timer. Real-time sends are attempted only while a network is connected.
 */
package com.velvafen.liblog.business.upload

import android.os.Handler
import android.os.HandlerThread
import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.constant.Constant
import com.velvafen.liblog.base.entity.db.AppLogEntity
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.JsonUtil
import app.sysinfo.NetworkUtil2
import com.velvafen.liblog.business.LogManager
import com.velvafen.liblog.business.upload.send.HttpSender
import com.velvafen.liblog.business.upload.send.RealTimeLogSender
import com.velvafen.liblog.business.upload.send.ScheduleDiagnosisSender
import com.velvafen.liblog.business.upload.send.ScheduleLogSender
import com.velvafen.liblog.business.upload.send.ScheduleSendSuccessRecord
import com.velvafen.liblog.config.LogConfig

/**
 * 日志上传控制
 */
class UploadController {

    private var scheduleLogSender: ScheduleLogSender? = null
    private var scheduleDiagnosisSender: ScheduleDiagnosisSender? = null
    private var scheduleSendSuccessRecord: ScheduleSendSuccessRecord? = null
    private var realTimeLogSender: RealTimeLogSender? = null
    private lateinit var httpSender: HttpSender
    /**
     * Default delay between scheduled runs; init overwrites it with the configured interval.
     */
    private var scheduledInterval = 30 * 1000L
    private lateinit var scheduleLogStartTime: ScheduleLogStartTime
    private val handlerThread = HandlerThread("ScheduleSender")
    private lateinit var handler: Handler

    /**
     * One shared Runnable instance, so removeCallbacks can cancel exactly the pending scheduled
     * run before a new one is posted.
     */
    private val runnable = Runnable { sendScheduledLog() }

    /**
     * True only while sendScheduledLog is executing on the handler thread.
     */
    private var runningSchedule = false
    //上传时间间隔增量
    private var increase = 0L

    /**
     * Call once only: a second call would start the already started HandlerThread again, which
     * throws.
     */
    fun init(logConfig: LogConfig, requestBodyBuild: RequestBodyBuildInterface? = null, scheduleLogStartTime: ScheduleLogStartTime) {
        PrintLog.printDebug("UploadController 初始化")
        val url = logConfig.host + logConfig.path
        val actionDataKey = logConfig.actionDataKey
        httpSender = HttpSender(url, actionDataKey, requestBodyBuild)
        realTimeLogSender = RealTimeLogSender(logConfig.batchCount, httpSender, logConfig.logUploadCallBack,
            object : RealTimeSendResult {
                override fun onSuccess() {
                    // Posted to the handler thread so that increase is read and reset on the same
                    // thread as sendScheduledLog. When a backoff is active, the pending delayed
                    // run is cancelled and reposted at the plain interval, so scheduled uploads
                    // return to normal pacing once a real-time upload has succeeded.
                    handler.post {
                        if (increase > 0 && !runningSchedule) {
                            increase = 0
                            handler.removeCallbacks(runnable)
                            handler.postDelayed(runnable, scheduledInterval)
                        }
                    }
                    PrintLog.printDebug("reset increase")
                }
            })
        scheduleLogSender = ScheduleLogSender(logConfig.batchCount, logConfig.maxUpload, logConfig.actionIdKey, logConfig.actionDataKey, httpSender, logConfig.logUploadCallBack)
        scheduleDiagnosisSender = ScheduleDiagnosisSender(logConfig.batchCount, httpSender)
        scheduleSendSuccessRecord = ScheduleSendSuccessRecord(logConfig.batchCount, httpSender)
        scheduledInterval = logConfig.scheduleInterval
        this.scheduleLogStartTime = scheduleLogStartTime
        handlerThread.start()
        handler = Handler(handlerThread.looper)
        handler.post(runnable)
    }

    /**
     * Does nothing when offline, or before init while realTimeLogSender is still null; the log is
     * not kept for a later retry here.
     */
    fun sendRealTimeLog(logEntity: AppLogEntity) {
        if (checkNetWorkAvailable()) {
            realTimeLogSender?.sendLog(logEntity)
        }
    }

    fun sendRealTimeLog(logEntities: List<AppLogEntity>) {
        if (checkNetWorkAvailable()) {
            realTimeLogSender?.sendLog(logEntities)
        }
    }
    /**
     * Runs on the handler thread. Diagnosis data and success records are sent only after startSend
     * reports that the scheduled logs are complete, or when no scheduled sender exists.
     */
    private fun sendScheduledLog() {
        PrintLog.printDebug { "发送定时任务: ${scheduleLogStartTime.logStartTime}" }
        runningSchedule = true
        try {
            if (checkNetWorkAvailable()) {
                // A false result doubles the backoff: 0, then ONE_MINUTE, then 2, 4 and 8 times
                // ONE_MINUTE, and so on, capped at MAX_SCHEDULE_INTERVAL. Each new value is also
                // reported through the exception handler.
                if ((scheduleLogSender == null || scheduleLogSender!!.startSend(scheduleLogStartTime.logStartTime))) {
                    scheduleDiagnosisSender?.startSend()
                    scheduleSendSuccessRecord?.startSend()
                    increase = 0
                } else {
                    //定时日志未发送完成时，逐步增加时间间隔（最长10分钟）
                    this.increase = if (increase == 0L) Constant.Common.ONE_MINUTE else (this.increase * 2).coerceAtMost(Constant.Common.MAX_SCHEDULE_INTERVAL)
                    val map = JSONObject()
                    map["increase"] = increase
                    LogManager.exceptionHandling?.handle("1209013", JsonUtil.toJsonString(map))
                }
                PrintLog.printError { "increase =  ${this.increase / Constant.Common.ONE_MINUTE}" }
            }

        } catch (ex: Exception) {
            //异常时仍继续下一次定时任务
            PrintLog.printError { "定时任务异常: ${ex.message}" }
        } finally {
            // Reposting in finally keeps the loop alive after an exception and while offline; an
            // offline run leaves increase unchanged. Example: an interval of 30000 ms with an
            // increase of 120000 ms schedules the next run 150000 ms later.
            handler.postDelayed(runnable, scheduledInterval + this.increase)
            runningSchedule = false
        }
    }

    private fun checkNetWorkAvailable(): Boolean {
        return NetworkUtil2.isAnyNetworkConnected(NetworkUtil2.getConnectivityManager(LogManager.instance.application))
    }

    /**
     * Valid only after init, because httpSender is lateinit. All four senders were given this same
     * HttpSender, so the new builder applies to every request built afterwards.
     */
    fun setRequestBodyBuild(requestBodyBuild: RequestBodyBuildInterface) {
        httpSender.requestBodyBuild = requestBodyBuild
    }

}
