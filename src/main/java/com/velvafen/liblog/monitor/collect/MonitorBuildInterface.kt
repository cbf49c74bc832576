/*
 * Declares the hook that turns a monitor type, action id and action data into a JSON record.
 */
package com.velvafen.liblog.monitor.collect

import com.alibaba.fastjson.JSONObject

interface MonitorBuildInterface {
    // 创建日志
    fun createMonitorLog(monitorType: String?, actionId: String?, actionData: String?): JSONObject?
}
