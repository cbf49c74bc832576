/*
 * Uploads stored app logs over HTTP in batches and decides what happens to each batch. startSend
 * reads a stored log count for the bound timeMill + 1 and uses MathUtil to turn it into a number
 * of passes. It then calls upload, which on each pass fetches up to batchCount logs, posts them
 * through httpSender, and deletes them or raises their retry counters. Logs whose counter reaches
 * maxUpload are saved to diagnosis storage under actionIdKey and actionDataKey, then removed. All
 * storage access goes through LogManager.instance.storageController.
 */
package com.velvafen.liblog.business.upload.send

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.constant.Constant
import com.velvafen.liblog.base.entity.db.AppLogEntity
import com.velvafen.liblog.base.http.DaDaResponseBody
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.CollectionUtil
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.base.utils.MathUtil
import com.velvafen.liblog.business.LogManager
import com.velvafen.liblog.business.upload.LogUploadCallBack

/**
 * 定制化发射器
 */
class ScheduleLogSender(private var batchCount: Int, private val maxUpload: Int = 10
    , private var actionIdKey: String, private var actionDataKey: String
    , private var httpSender: HttpSender, private val uploadCallBack: LogUploadCallBack? = null) {

    /**
    @Parameters:
        timeMill: 上传早于这个时间的日志。
    @Return:
        未因网络连续失败 3 次而中止时返回 true.
    **/
    private fun upload(timeMill: Long, times: Int): Boolean {
        // Counts only failures flagged as network failures. A successful batch resets it to zero,
        // while a failure without the network flag leaves it unchanged.
        var failedCount = 0
        // Query bound for each fetch. After every non-empty batch it moves to the clientUnixTime
        // of the last fetched log.
        var tempMill = timeMill
        var index = 0
        while (index < times) {
            // A null or empty batch skips both branches, so that pass only advances the index.
            val logs: List<AppLogEntity>? = LogManager.instance.storageController.findAppLogBeforeTime(tempMill, batchCount)
            PrintLog.printDebug { "第 $index 批日志：$logs" }
            if (!CollectionUtil.isEmpty(logs)) {
                tempMill = logs!!.last().clientUnixTime
                val logData: String = httpSender.assembleData(logs, 1)
                val resp: DaDaResponseBody? = httpSender.postSync(logData)
                if (null != resp && resp.isOk) {
                    LogManager.instance.storageController.deleteFromAppLog(logs)
                    PrintLog.printDebug { "第 $index 批日志上报成功：$logs" }
                    LogManager.instance.storageController.upsertSendSuccessRecord(0, logs.count())
                    uploadCallBack?.onSuccess(resp, logData)
                    failedCount = 0
                } else {
                    val exceptionMsgJson = JSONObject()
                    exceptionMsgJson["source"] = logData
                    exceptionMsgJson["errorCode"] = resp?.errorCode
                    exceptionMsgJson["errorMsg"] = resp?.errorMsg
                    exceptionMsgJson["times"] = times
                    exceptionMsgJson["index"] = index
                    LogManager.exceptionHandling?.handle("1209010", JsonUtil.toJsonString(exceptionMsgJson))

                    val deletionList = ArrayList<AppLogEntity>()
                    val needUploadAgainList = ArrayList<AppLogEntity>()
                    for (log in logs) {
                        // The counter is changed on the entity in place, and the change is only
                        // persisted by updateAppLog or dropped by the deletion below. Example with
                        // maxUpload 10: a log at 9 becomes 10 and goes to the deletion list
                        // instead of being retried.
                        log.uploadCount++
                        if (log.uploadCount >= maxUpload) {
                            deletionList.add(log)
                        } else {
                            needUploadAgainList.add(log)
                        }
                    }
                    PrintLog.printDebug { "上报失败：需要删除的log size = ${deletionList.size}" }
                    if (!CollectionUtil.isEmpty(deletionList)) {
                        LogManager.exceptionHandling?.handle("1209011"
                            , JsonUtil.toJsonString(deletionList))
                        // The expired logs are written to diagnosis storage first and only then
                        // removed from the app log store.
                        LogManager.instance.storageController.saveLogIntoDiagnosis(deletionList, actionIdKey, actionDataKey)
                        LogManager.instance.storageController.deleteFromAppLog(deletionList)
                    }

                    PrintLog.printDebug { "上报失败：需要更新的log size = ${needUploadAgainList.size}" }
                    if (!CollectionUtil.isEmpty(needUploadAgainList)) {
                        LogManager.instance.storageController.updateAppLog(needUploadAgainList)
                    }
                    // Runs for every failed batch, including when resp is null.
                    uploadCallBack?.onFailed(resp, logData)
                    if (resp?.netWorkFailed == true) {
                        failedCount++
                    }
                    PrintLog.printError{"netWorkError = ${resp?.netWorkFailed} failedCount = $failedCount"}
                }
            }
            // Ends the loop early once network failures reach the constant with no success in
            // between.
            val shouldBreak: Boolean = failedCount == Constant.Common.CONSECUTIVE_FAILURES_TIME
            if (shouldBreak) {
                break
            }
            index++
        }
        // Example: with times 1 and one network failure, failedCount is 1 and 1 > 1 is false, so
        // the result is false even though the constant was not reached.
        return failedCount < Constant.Common.CONSECUTIVE_FAILURES_TIME && times > failedCount
    }

    fun startSend(timeMill: Long): Boolean {
        // 分批次发送。
        val totalRealTimeLogCount: Int = LogManager.instance.storageController.readAppLogCount(timeMill + 1)
        val logUploadTimes: Int = MathUtil.calculateMultiple(totalRealTimeLogCount, batchCount)
        // A pass count of zero or less sends nothing and counts as success.
        if (logUploadTimes <= 0) {
            return true
        }
        PrintLog.printDebug { "日志：totalRealTimeLogCount=$totalRealTimeLogCount, logUploadTimes=$logUploadTimes" }
        // Uses the same timeMill + 1 bound as the count query, so counting and fetching start from
        // the same point.
        return upload(timeMill + 1, logUploadTimes)
    }
}
