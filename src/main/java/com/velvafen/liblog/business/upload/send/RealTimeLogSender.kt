/*
 * Uploads app logs right away on one background worker, so each upload runs as its own task after
 * the ones queued before it. A single log or a list cut into batchCount-sized slices becomes a
 * task that builds the request with httpSender.assembleData and posts it synchronously with
 * postSync. On success the sent rows are deleted from app-log storage and the sent count is added
 * to the success record. On failure the rows stay, the upload time is updated and an error is
 * reported. The optional callbacks hear about either result.
 */
package com.velvafen.liblog.business.upload.send

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.db.AppLogEntity
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.thread.CustomDiscardOldestPolicy
import com.velvafen.liblog.base.thread.CustomRunnable
import com.velvafen.liblog.base.utils.CollectionUtil
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.base.utils.MathUtil
import com.velvafen.liblog.business.LogManager
import com.velvafen.liblog.business.upload.LogUploadCallBack
import com.velvafen.liblog.business.upload.RealTimeSendResult
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal class RealTimeLogSender(
    private val batchCount: Int,
    private var httpSender: HttpSender,
    private val uploadCallBack: LogUploadCallBack? = null,
    private val realTimeSend: RealTimeSendResult? = null
) {

    /**
     * One core and one max thread, so tasks never run at once; at most 128 wait in the queue, and
     * overflow goes to CustomDiscardOldestPolicy. The field is nullable, so every execute call is
     * skipped while it is null.
     */
    private var singleThreadPool: ThreadPoolExecutor? = ThreadPoolExecutor(
        1,
        1,
        0,
        TimeUnit.SECONDS,
        LinkedBlockingQueue(128),
        CustomDiscardOldestPolicy(LogManager.exceptionHandling)
    )

    /**
     * Builds the task for one log; the entity is also passed to CustomRunnable as its data.
     */
    private fun createTask(logEntity: AppLogEntity): Runnable {
        return object : CustomRunnable<AppLogEntity>(data = logEntity) {
            override fun run() {
                val logs = listOf(logEntity)
                val assembleData = httpSender.assembleData(logs, 1)
                val postSync = httpSender.postSync(assembleData)
                if (postSync != null && postSync.isOk) {
                    // The row is deleted only after the server confirms, so a failed post leaves
                    // it stored for a later attempt.
                    LogManager.instance.storageController.deleteFromAppLogByLogId(logEntity)
                    PrintLog.printDebug("发送成功：", logEntity)
                    //说明发送成功，把发送的日志个数记录一下
                    LogManager.instance.storageController.upsertSendSuccessRecord(
                        0,
                        logs.size
                    )
                    realTimeSend?.onSuccess()
                    uploadCallBack?.onSuccess(postSync, assembleData)
                } else {
                    // Failure covers both a null response and one that is not OK; in the null case
                    // errorCode and errorMsg are put as null.
                    LogManager.instance.storageController.updateCurrentUploadLogTime(logEntity)
                    // fastjson's JSONObject is a map, so the request body and error details are
                    // gathered as key/value pairs and serialized for the report.
                    val param: MutableMap<String?, Any?> = JSONObject()
                    param["source"] = assembleData
                    param["errorCode"] = postSync?.errorCode
                    param["errorMsg"] = postSync?.errorMsg
                    LogManager.exceptionHandling?.handle(
                        "1209004",
                        JsonUtil.toJsonString(param)
                    )
                    PrintLog.printDebug("发送失败：", logEntity)
                    uploadCallBack?.onFailed(postSync, assembleData)
                }
            }
        }
    }


    /**
     * Batch version of the task: the whole slice goes in one request and is deleted or kept as a
     * group. Only the single-log task calls realTimeSend.
     */
    private fun createTask(logEntities: List<AppLogEntity>): Runnable {
        return object : CustomRunnable<List<AppLogEntity>>(data = logEntities) {
            override fun run() {
                // An empty slice does nothing, with no request and no callback.
                if (logEntities.isNotEmpty()) {
                    val assembleData = httpSender.assembleData(logEntities, 1)
                    val postSync = httpSender.postSync(assembleData)
                    if (postSync != null && postSync.isOk) {
                        LogManager.instance.storageController.deleteFromAppLogByLogIdList(
                            logEntities
                        )
                        //说明发送成功，把发送的日志个数记录一下
                        LogManager.instance.storageController.upsertSendSuccessRecord(
                            0,
                            logEntities.size
                        )
                        uploadCallBack?.onSuccess(postSync, assembleData)
                    } else {
                        // On failure only the first entity of the batch gets its upload time
                        // updated, and the report carries the serialized entities.
                        LogManager.instance.storageController.updateCurrentUploadLogTime(
                            logEntities[0]
                        )
                        LogManager.exceptionHandling?.handle(
                            "1209004",
                            JsonUtil.toJsonString(logEntities)
                        )
                        uploadCallBack?.onFailed(postSync, assembleData)
                    }
                }
            }
        }
    }


    fun sendLog(logEntity: AppLogEntity) {
        PrintLog.printDebug("发送数据: ", logEntity)
        singleThreadPool?.execute(createTask(logEntity))
    }

    /**
     * Cuts the list into consecutive windows of batchCount and queues one task per window; an
     * empty list queues nothing.
     */
    fun sendLog(logEntities: List<AppLogEntity>) {
        if (CollectionUtil.isEmpty(logEntities)) {
            return
        }
        val times: Int = MathUtil.calculateMultiple(logEntities.size, batchCount)
        for (i in 0 until times) {
            // The end index is clipped to the list size. Example: 25 logs with batchCount 10 gives
            // window 2 as [20, 30), which is clipped to [20, 25).
            val data =
                logEntities.subList(
                    i * batchCount,
                    if (i * batchCount + batchCount > logEntities.size) logEntities.size else i * batchCount + batchCount
                )
            // Skips any window that comes out empty when the computed count gives more windows
            // than the list fills.
            if (CollectionUtil.isEmpty(data)) {
                continue
            }
            singleThreadPool?.execute(createTask(data))
        }
    }

}
