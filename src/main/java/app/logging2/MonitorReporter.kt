/*
 * Holds two process-wide switches that decide where monitor events go. Each event is sent to the
 * JD business channel, the post-monitor channel, or both. Both switches start true and stay so
 * until DadaLogInitializer.configureMonitor sets them from config.
 */
package app.logging2

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.DadaLogMonitorManager
import com.velvafen.liblog.base.utils.JsonUtil

/**
 * 监控日志上报器：统一设置/读取监控开关，并根据开关执行上报。
 */
internal object MonitorReporter {
    private var postMonitorEnabled: Boolean = true
    private var jdBizEnabled: Boolean = true

    fun isJsonObject(s: String?): Boolean = try {
        JSON.parse(s) is JSONObject
    } catch (e: Exception) {
        false
    }

    /**
     * Anything that does not parse as a JSON object is wrapped, including arrays, plain text or
     * invalid JSON. For example, "[1,2]" becomes {"data":"[1,2]"}, while {"a":1} is returned
     * unchanged.
     */
    fun wrapAsJson(s: String?): String? {
        val json = s
        return if (!isJsonObject(json)) JSONObject().apply {
            put("data", json)
        }.toJSONString() else json
    }

    fun setPostMonitorEnabled(enabled: Boolean) {
        postMonitorEnabled = enabled
    }

    fun setJdBizEnabled(enabled: Boolean) {
        jdBizEnabled = enabled
    }

    fun getPostMonitorEnabled(): Boolean {
        return postMonitorEnabled
    }

    fun getJdBizEnabled(): Boolean {
        return jdBizEnabled
    }

    /**
     * Unlike reportMonitor, this sends the post-monitor channel the serialized string without
     * wrapAsJson. A null serialization becomes an empty string.
     */
    fun reportObject(monitorType: String, actionId: String, actionDataObj: Any?) {
        val dataString = JsonUtil.toJsonString(actionDataObj) ?: ""
        if (jdBizEnabled) {
            val monitorData = HashMap<String, String>()
            monitorData["actionData"] = dataString
            DadaLogMonitorManager.instance.reportJdBizMonitor("521", actionId, null, monitorData)
        }
        if (postMonitorEnabled) {
            DadaLogMonitorManager.instance.postMonitor(monitorType, actionId, dataString)
        }
    }

    @JvmStatic
    fun reportMonitor(monitorType: String, actionId: Int, actionDataString: String?) {
        // The two channels are checked independently, so one event can go to both.
        if (jdBizEnabled) {
            val monitorData = HashMap<String, String>()
            monitorData["actionData"] = actionDataString ?: ""
            DadaLogMonitorManager.instance.reportJdBizMonitor("521", actionId.toString(), null, monitorData)
        }
        if (postMonitorEnabled) {
            DadaLogMonitorManager.instance.postMonitor(monitorType, actionId.toString(), wrapAsJson(actionDataString))
        }
    }
}
