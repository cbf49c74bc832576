/*
 * Fills the JD log config that DadaLogInitializer hands to the library when its JD log switch is
 * on. configure attaches a JDMA config built from DeviceInfoProvider and fixed app values. It also
 * attaches PvCollector for page names and LogAssembler for the per-event field map. The library
 * calls these callbacks at logging time, so header values such as user id and token are read as
 * each log is built, not at configuration.
 */
package app.logging2

import com.velvafen.liblog.base.entity.LocateLatLng
import com.velvafen.liblog.base.entity.PageNameWrapper
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.config.JDLogConfig
import com.velvafen.liblog.jd.PVCollectInterface
import com.velvafen.liblog.jd.SimpleJDLogAssemble
import com.alibaba.fastjson.JSONObject
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.http.PortalHeader
import com.weltetia.jdma.JDMAConfig
import com.weltetia.jdma.minterface.JDMABaseInfo
import com.weltetia.sdk.baseinfo.BaseInfo
import com.weltetia.sdk.uuid.UUID
import android.app.Activity

internal object LogConfigurator {
    fun configure(appJdLogConfig: JDLogConfig) {
        // The uid is read synchronously at configure time, so PortalApplication.instance must
        // already be set. The version name and codes are fixed strings, not read from the package.
        appJdLogConfig.jdmaConfig = JDMAConfig.JDMAConfigBuilder()
            .JDMABaseInfo(DeviceInfoProvider())
            .siteId("YOUR_SITE_ID") //分配的siteId
            .appDevice("ANDROID")
            .channel("home")
            .appVersionName("1.8.4")
            .appVersionCode("51")
            .appBuildId("51")
            .projectId("1")
            .uid(UUID.readDeviceUUIDBySync(PortalApplication.instance, true))
            .build()

        appJdLogConfig.pvCollectInterface = PvCollector()
        appJdLogConfig.jdLogAssembleInterface = LogAssembler()
    }

    private class PvCollector : PVCollectInterface {
        /**
         * 更新日志中类似"ref_page_name","page_name"这种字段需要更新的请返回
         *
         * @param activity app中的实例
         */
        override fun setPageName(curPageName: String?, prePageName: String?, activity: Activity?, isCreate: Boolean): PageNameWrapper {
            // Delegates so that page-name wrapping is shared with DadaLogInitializer. The argument
            // order maps curPageName to pageCode and prePageName to pageKey.
            return DadaLogInitializer.createPageNameWrapper(curPageName, prePageName, activity)
        }

        override fun sendPvLogWhenResume(curPageName: String?, prePageName: String?, activity: Activity?) {
        }
    }

    class DeviceInfoProvider : JDMABaseInfo {
        override fun getDeviceModel(): String {
            return BaseInfo.getDeviceModel()
        }

        override fun getDeviceBrand(): String {
            return BaseInfo.getDeviceBrand()
        }

        override fun getOsVersionInt(): Int {
            return BaseInfo.getAndroidSDKVersion()
        }

        override fun getOsVersionName(): String {
            return BaseInfo.getAndroidVersion()
        }

        override fun getSimOperator(): String {
            return BaseInfo.getSimOperator()
        }

        override fun getScreenSize(): String {
            // Height comes first: a screen 1080 wide and 2400 tall gives "2400*1080".
            return BaseInfo.getScreenHeight().toString() + "*" + BaseInfo.getScreenWidth()
        }

        override fun getAndroidId(): String {
            return BaseInfo.getAndroidId()
        }
    }

    private class LogAssembler : SimpleJDLogAssemble() {
        /**
         * TYPE_CLICK and any log type not listed share the "click" label. Only the data-type
         * string differs between branches; all other fields are built the same way.
         */
        override fun generatorCustomMap(logType: LogType, clickId: String?, clickPar: JSONObject?, curPageName: String?, prePageName: String?): HashMap<String, String> {
            // 基础参数透传
            return when (logType) {
                LogType.TYPE_PV -> buildLogMap("pv", clickId, clickPar, curPageName, prePageName)
                LogType.TYPE_CLICK -> buildLogMap("click", clickId, clickPar, curPageName, prePageName)
                LogType.TYPE_API -> buildLogMap("api", clickId, clickPar, curPageName, prePageName)
                LogType.TYPE_EP -> buildLogMap("ep", clickId, clickPar, curPageName, prePageName)
                else -> buildLogMap("click", clickId, clickPar, curPageName, prePageName)
            }
        }

        private fun buildLogMap(logDataType: String?, actionId: String?, clickPar: JSONObject?, curPageName: String?, prePageName: String?): HashMap<String, String> {
            val logMap = HashMap<String, String?>()
            logMap["std_param"] = buildStdParam()
            logMap["log_data_type"] = logDataType
            logMap["app_name"] = "a-portal"
            // User id and token come from the current request headers and are null when absent.
            logMap["user_id"] = PortalHeader.headerMap()["user-id"]
            logMap["user_token"] = PortalHeader.headerMap()["user-token"]
            // Uses the same device UUID source as the JDMA uid in configure, read again for every
            // log.
            logMap["uuid"] = UUID.readDeviceUUIDBySync(PortalApplication.instance, true)
            logMap["platform"] = "android"
            logMap["channel_id"] = "home"
            logMap["ref_page_name"] = prePageName
            logMap["page_name"] = curPageName
            // action_time and locate_time come from two separate clock reads, so they can differ
            // by a millisecond.
            logMap["action_time"] = System.currentTimeMillis().toString()
            logMap["locate_time"] = System.currentTimeMillis().toString()
            logMap["action_id"] = actionId
            return logMap as HashMap<String, String>
        }

        private fun buildStdParam(): String? {
            val std_param = JSONObject()
            return JsonUtil.toJsonString(std_param)
        }

        /**
         * 后台返回的用户的pin，用于对用户唯一识别
         */
        override fun completePin(): String? {
            return PortalHeader.headerMap()["user-id"]
        }

        /**
         * 经纬度固定上报为 0
         */
        override fun completeLatLg(): LocateLatLng {
            return LocateLatLng(0.0, 0.0)
        }
    }
}
