/*
 * Uploads stored send-success records in fixed-size batches and deletes each batch that the server
 * accepts. startSend loads the records dated before DateUtil.startTimeOfDay for the current time
 * and passes them to send. send slices the list, turns every record into an API-type item through
 * collectController, and posts the serialized list synchronously. A batch that fails stays stored
 * for a later run.
 */
package com.velvafen.liblog.business.upload.send

import com.velvafen.liblog.base.entity.db.SendSuccessRecord
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.CollectionUtil
import com.velvafen.liblog.base.utils.DateUtil
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.base.utils.MathUtil
import com.velvafen.liblog.business.LogManager

class ScheduleSendSuccessRecord(private var batchCount: Int, private var httpSender: HttpSender) {
    fun send(records: List<SendSuccessRecord>) {
        if (CollectionUtil.isEmpty(records)) {
            return
        }
        val sendTimes = MathUtil.calculateMultiple(records.size, batchCount)
        val collectController = LogManager.instance.collectController
        for (i in 0 until sendTimes) {
            // The end index is clamped to the list size. Example: with 25 records and batchCount
            // 10, the pass with i = 2 would end at 30, so its slice becomes 20 to 25.
            val list = records.subList(i * batchCount
                , if ((i * batchCount + batchCount) >= records.size) records.size
                else (i * batchCount + batchCount))
            if (!CollectionUtil.isEmpty(list)) {
                val itemList = list.asSequence().map { record ->
                    val recordJson = JsonUtil.toJsonObj(JsonUtil.toJsonString(record))
                    collectController.checkAndAssembleData(LogType.TYPE_API, "7700002"
                        , recordJson, null, null)
                }.toList()
                val msgBody = JsonUtil.toJsonString(itemList)
                PrintLog.printDebug { "第 $i 批发送与成功记录：$msgBody" }
                val resp = httpSender.postSync(msgBody)
                // A null or non-ok response only skips the deletion; unlike app logs, these
                // records keep no retry counter.
                if (null != resp && resp.isOk) {
                    LogManager.instance.storageController.deleteSendSuccessRecord(list)
                    PrintLog.printDebug { "第 $i 批发送与成功记录上报成功：$list" }
                }
            }
        }
    }

    fun startSend() {
        val records = LogManager.instance.storageController.findSendSuccessRecordBefore(
            DateUtil.startTimeOfDay(System.currentTimeMillis()))
        PrintLog.printDebug { "上报和成功记录：record.size = ${records.size}" }
        send(records)
    }
}
