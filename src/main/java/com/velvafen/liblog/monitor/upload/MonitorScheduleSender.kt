/*
 * Uploads stored response-monitor records in batches through the supplied handler. Each batch is
 * fetched by a creation-time cutoff, and the cutoff then moves to the createTime of the batch's
 * first record. Batches whose records are all older than the age limit are deleted without being
 * sent. A batch that uploads successfully is deleted, while a failed batch stays stored for a
 * later scheduled run.
 */
package com.velvafen.liblog.monitor.upload

import com.velvafen.liblog.base.constant.Constant
import com.velvafen.liblog.base.entity.db.ResponseMonitorEntity
import com.velvafen.liblog.base.http.DaDaResponseBody
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.monitor.MonitorManager

class MonitorScheduleSender(var responseDataHandler: MonitorManager.ResponseDataHandler) {


    /**
     * Keeps records whose age (now minus createTime) is at most invalidTime ms; with 1,200,000, a
     * record created 25 minutes ago is dropped. Returns null only when the input list is null.
     */
    private fun filterInvalidData(
        invalidTime: Long,
        responseMonitorList: List<ResponseMonitorEntity>?
    ): List<ResponseMonitorEntity>? {
        PrintLog.printDebug{ "过滤接口监控数据 responseMonitorList = $responseMonitorList" }
        return responseMonitorList?.filter { System.currentTimeMillis() - it.createTime <= invalidTime }
            ?.toList()
    }


    /**
     * Loops until a lookup returns null or empty and then returns true, so it has no false result.
     * Exceptions from storage or the handler propagate to the caller.
     */
    fun startSend(): Boolean {
        val storageController = MonitorManager.instance.storageController
        var nextCreateTime: Long = System.currentTimeMillis()
        while (true) {
            val responseMonitorList = storageController.findResponseMonitorBefore(nextCreateTime, Constant.Common.RESPONSE_MONITOR_MAX_DATA_COUNT)
            if (responseMonitorList == null || responseMonitorList.isEmpty()) {
                PrintLog.printError( "接口监控数据为空，退出循环")
                return true
            }
            // 1,200,000 ms is 20 minutes; if no record in the batch is that fresh, the whole batch
            // is deleted unsent.
            val validList = filterInvalidData(1200000, responseMonitorList)
            if(validList == null || validList.isEmpty()){
                storageController.deleteFromResponseMonitor(responseMonitorList)
            }else{
                PrintLog.printDebug{ "开始发送接口监控数据 responseMonitorList.size = ${responseMonitorList.size}   validList.size = ${validList.size}" }
                PrintLog.printDebug{ "开始发送接口监控数据 validList = $validList" }
                // Only the fresh records are serialized and sent, but on success the full batch,
                // stale records included, is deleted.
                val responseBody: DaDaResponseBody? = responseDataHandler.handle(JsonUtil.toJsonString(validList))
                if (responseBody != null && responseBody.isOk) {
                    storageController.deleteFromResponseMonitor(responseMonitorList)
                    PrintLog.printDebug( "接口监控数据上报成功")
                } else if(responseBody!=null){
                    PrintLog.printError{ "接口监控数上报失败 code = ${responseBody.errorCode}  message = ${responseBody.errorMsg}" }
                }else{
                    PrintLog.printError("网络出现问题，接口监控数上报失败")
                }
            }
            // The empty-batch case already returned above, so the fallback to the current time is
            // not reached from that path.
            nextCreateTime =
                responseMonitorList.asSequence().map { it.createTime }.firstOrNull()
                    ?: System.currentTimeMillis()
        }
    }
}
