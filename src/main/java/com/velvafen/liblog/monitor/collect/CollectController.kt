/*
 * Builds a monitor record through the configured MonitorBuildInterface and checks the size of its
 * JSON. An oversized record is replaced by a small record of a fixed track type that describes the
 * overflow. init must run first, because it supplies the builder and the size limit and pushes the
 * network-monitoring settings into the shared ResponseInterceptor instance.
 */
package com.velvafen.liblog.monitor.collect

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.MonitorDataType
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.base.utils.StringUtil
import com.velvafen.liblog.config.MonitorConfig
import com.velvafen.liblog.monitor.MonitorManager
import com.velvafen.liblog.monitor.collect.interceptor.ResponseInterceptor

class CollectController {
    private var monitorBuildInterface: MonitorBuildInterface? = null
    /**
     * Stays at 5000 until init replaces it with monitorConfig.limitLength; it is also the limit
     * applied to the replacement record.
     */
    private var limitLength: Int = 5000 // 数据大小限制

    /**
     * 校验并组装数据，对每条数据进行单条数据的大小检验
     */
    fun checkAndAssembleData(
        monitorType: String,
        actionId: String?,
        actionData: String?,
        singleLengthLimit: Int = -1 /*单条埋点的数据大小限制*/
    ): MonitorDataType {
        PrintLog.printDebug { "monitor checkAndAssembleData 组装数据, monitorType=$monitorType, actionId=$actionId, actionData=$actionData" }
        // Stays null when init has not been called, since the builder is only set there.
        var monitorLog =
            monitorBuildInterface?.createMonitorLog(monitorType, actionId, actionData)
        // A non-negative singleLengthLimit overrides the shared limit: with the default -1 and
        // limitLength 5000 the JSON is checked against 5000, while passing 0 checks it against 0.
        var dataLengthCheck = StringUtil.dataLengthCheck(
            JsonUtil.toJsonString(monitorLog),
            if (singleLengthLimit >= 0) singleLengthLimit else limitLength
        )

        PrintLog.printDebug("monitor checkAndAssembleData 数据验证通过=", dataLengthCheck)
        if (!dataLengthCheck) {
            // 当数据大小校验不通过，则自动插入一条日志进去
            val jsonMapTrack: JSONObject = JSONObject()
            jsonMapTrack["actionId"] = actionId
            // Records the rejected record's JSON length, or 0 when the serializer returns null.
            jsonMapTrack["dataLength"] = JsonUtil.toJsonString(monitorLog)?.length ?: 0
            jsonMapTrack["monitorType"] = monitorType
            monitorLog =
                monitorBuildInterface?.createMonitorLog(
                    "dada_app_monitor_track",
                    "1209030",
                    JsonUtil.toJsonString(jsonMapTrack)
                )
            // The replacement is checked against limitLength, not singleLengthLimit; if it still
            // fails, the record becomes null but the returned type stays the fixed track type.
            if (!StringUtil.dataLengthCheck(JsonUtil.toJsonString(monitorLog), limitLength)) {
                monitorLog = null
            }
            return MonitorDataType(monitorLog, "dada_app_monitor_track")
        }
        return MonitorDataType(monitorLog, monitorType)
    }

    fun init(
        monitorConfig: MonitorConfig,
        afterCollect: MonitorManager.AfterResponseDadaCollect,
    ) {
        this.monitorBuildInterface = monitorConfig.monitorBuildInterface
        this.limitLength = monitorConfig.limitLength
        ResponseInterceptor.instance.setConfig(
            monitorConfig.start,
            monitorConfig.watchedPaths,
            monitorConfig.discardDataRatio,
            afterCollect
        )
    }
}
