/*
 * Uploads stored diagnosis logs in batches on the calling thread. It counts the logs older than
 * now, turns that count into a number of rounds using batchCount, and then fetches, posts and
 * deletes one batch per round. Each round moves a time cursor to the clientUnixTime of the first
 * log it fetched. Rows are deleted whether the post succeeds or fails, so a failed batch is
 * reported but not sent again.
 */
package com.velvafen.liblog.business.upload.send

import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.CollectionUtil
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.base.utils.MathUtil
import com.velvafen.liblog.business.LogManager

internal class ScheduleDiagnosisSender constructor(
    private var batchCount: Int,
    private var httpSender: HttpSender
) {

    fun startSend() {
        //获取条数
        val count = LogManager.instance.storageController.readDiagnosisLogCount(System.currentTimeMillis())
        // Nothing to send when nothing is stored or the count is negative.
        if (count <= 0) {
            return
        }
        //按批量大小计算上报次数
        val times = MathUtil.calculateMultiple(count, batchCount)
        PrintLog.printDebug("诊断日志：") { "totalDiagnosisLogCount=${count}, diagnosisUploadTimes=${times}" }
        send(System.currentTimeMillis(), times)
    }

    private fun send(beforeMill: Long, times: Int) {
        var time = beforeMill
        for (i in 0 until times) {
            val diagnosisLogs =
                LogManager.instance.storageController.findDiagnosisLogBefore(time, batchCount)
            PrintLog.printDebug { "第 $i 批诊断日志：$diagnosisLogs" }
            // An empty batch leaves the cursor unchanged and goes on to the next round.
            if (CollectionUtil.isEmpty(diagnosisLogs)) {
                continue
            }
            // If the first log has no clientUnixTime, the cursor falls back to the current time.
            time = diagnosisLogs.firstOrNull{ it -> true }?.clientUnixTime ?: System.currentTimeMillis()
            val mutableList =
                diagnosisLogs.asSequence().map { obj -> JsonUtil.toJsonObj(obj.jsonData!!) }.toList()
            val data = JsonUtil.toJsonString(mutableList)
            val response = httpSender.postSync(data)
            if (response != null && response.isOk) {
                LogManager.instance.storageController.deleteFromDiagnosisLog(
                    diagnosisLogs
                )
                PrintLog.printDebug { "第 $i 批诊断日志上报成功：$diagnosisLogs" }
            } else {
                // Failed batches are removed as well, and their payload is passed to
                // exceptionHandling under code 1209021.
                LogManager.instance.storageController.deleteFromDiagnosisLog(
                    diagnosisLogs!!
                )
                PrintLog.printDebug { "第 $i 批诊断日志上报失败：$diagnosisLogs" }
                LogManager.exceptionHandling?.handle("1209021", data)
            }
        }
    }

}
