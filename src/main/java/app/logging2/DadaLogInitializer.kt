/*
 * Sets up the logging and monitoring library. configureMonitor turns two database switches into
 * MonitorReporter flags and fills monitorConfig. init then fills jdLogConfig through
 * LogConfigurator when its switch is on, builds an OkHttp client and hands all three config
 * objects to DadaLogMonitorManager. The nested callbacks and lambdas are given to the library and
 * read headers or device info each time they are called, so they report current values rather than
 * values captured at init. MonitorLogBuilder shapes each monitor record, either as a
 * tags-and-metrics object for the track key or as a wrapped JSON object otherwise.
 */
package app.logging2

import android.app.Activity
import android.app.Application
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.velvafen.config.ConfigManager
import com.velvafen.liblog.DadaLogMonitorManager
import com.velvafen.liblog.base.entity.PageNameWrapper
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.config.DadaConfig
import com.velvafen.liblog.config.JDLogConfig
import com.velvafen.liblog.config.JdMonitorLogPkgType
import com.velvafen.liblog.config.JdPerformanceConfig
import com.velvafen.liblog.config.LogConfig
import com.velvafen.liblog.config.MonitorConfig
import com.velvafen.liblog.monitor.MonitorManager
import com.velvafen.liblog.monitor.collect.MonitorBuildInterface
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.http.dns.DadaDns
import com.rallevex.portalmobile.http.interceptor.NetInterceptor
import app.perf.callback.PairSupplier
import app.portal.common.DeviceInfo
import app.portal.di.NetworkModule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object DadaLogInitializer {
    private lateinit var dadaLogMonitorManager: DadaLogMonitorManager
    /**
     * These are public vars, and whatever they hold when init runs is what DadaConfig receives;
     * jdLogConfig is filled in place by LogConfigurator.
     */
    var logConfig = LogConfig()
    var monitorConfig = MonitorConfig()
    var jdLogConfig = JDLogConfig()

    fun configureMonitor() {
        // A missing key falls back to "1", so both monitor channels stay on unless the config sets
        // some other value.
        MonitorReporter.setPostMonitorEnabled(ConfigManager.instance.getConfigByDb("a_portal_dada_monitor_log_switch", "1") == "1")
        MonitorReporter.setJdBizEnabled(ConfigManager.instance.getConfigByDb("a_portal_jd_biz_monitor_log_switch", "1") == "1")
        // The performance config exists only when JD business monitoring is on, and is null
        // otherwise. Its "521" is the same id MonitorReporter passes to reportJdBizMonitor.
        val jdPerformanceConfig = if (MonitorReporter.getJdBizEnabled())
            JdPerformanceConfig(
                "178",
                "523",
                "521",
                false,
                10240, getPkgType(), BaseCustomDataCallback(), { getUserId() }, DeviceIdProvider(), { isEnabled() }
            ) else null
        // Reads the flags back from MonitorReporter so that the library config and the reporter
        // agree on which channels are on.
        with(monitorConfig) {
            openDaDaMonitorLog = MonitorReporter.getPostMonitorEnabled()
            openJdBizMonitorLog = MonitorReporter.getJdBizEnabled()
            this.jdPerformanceConfig = jdPerformanceConfig
            host = getMonitorHost()
            path = "v1/dada/logging"
            limitLength = 5000
            monitorBuildInterface = MonitorLogBuilder()
        }
    }

    fun init(application: Application) {
        // Must run first, because it fills monitorConfig and the reporter flags before
        // monitorConfig is copied into DadaConfig below.
        configureMonitor()

        // One value both decides whether jdLogConfig is filled and sets dadaConfig.openJDLog, so
        // the library is told the JD log is on only when its config was filled.
        val openJDLog = ConfigManager.instance.getConfigByDb("a_p_jd_ziwu_line", "1") == "1";
        if (openJDLog)
            LogConfigurator.configure(jdLogConfig)
        // Application interceptors run in the order they are added: NetInterceptor first, then the
        // library's response interceptor. Connections give up after 5 seconds, and host lookup
        // goes through DadaDns.
        val okHttpClientBuilder = OkHttpClient.Builder().addInterceptor(NetInterceptor.instance)

            .connectTimeout(5, TimeUnit.SECONDS)
            .dns(DadaDns())
            .addInterceptor(DadaLogMonitorManager.instance.getResponseInterceptor())

        val dadaConfig = DadaConfig()
        dadaConfig.logConfig = logConfig
        dadaConfig.monitorConfig = monitorConfig
        dadaConfig.jdLogConfig = jdLogConfig
        dadaConfig.okHttpClient = okHttpClientBuilder.build()
        dadaConfig.isDebug = false
        dadaConfig.openInnerTechMonitor = false
        dadaConfig.openJDLog = openJDLog
        dadaConfig.openDadaLog = false
        // This is the only place the lateinit manager field is set; reading it before init throws.
        dadaLogMonitorManager = DadaLogMonitorManager.instance
        dadaLogMonitorManager.init(application, dadaConfig)
    }

    private class MonitorLogBuilder : MonitorBuildInterface {
        override fun createMonitorLog(monitorType: String?, actionId: String?, actionData: String?): JSONObject {
            // Track-key records get full tags. For example, actionId "a1" with data "x" yields
            // {"tags":{…,"time":…},"metrics":[{"id":"a1","data":"x"}]}. Header values missing from
            // PortalHeader become null tags.
            return if (monitorType == TrackConfig.trackKey) {
                val tags = HashMap<String, String?>()
                tags["name"] = "app_log"
                tags["app"] = "a-portal"
                tags["userId"] = PortalHeader.headerMap()["user-id"]
                tags["cityId"] = "0"
                tags["cityCode"] = ""
                tags["appVersion"] = PortalHeader.headerMap()["app-version"]
                tags["osVersion"] = PortalHeader.headerMap()["os-version"]
                tags["model"] = PortalHeader.headerMap()["model"]
                tags["channel"] = "home"
                buildMonitorJson(actionId, actionData, tags)
            } else JsonUtil.toJsonObj(MonitorReporter.wrapAsJson(actionData)) // the API samples come as a JSON array
        }
    }

    /**
     * PvCollector.setPageName calls this with the current page name as pageCode, and the wrapper's
     * prePageName gets that same pageCode. curPageName comes from the Activity's simple class
     * name, so a null activity leaves both class fields null.
     */
    fun createPageNameWrapper(pageCode: String?, pageKey: String?, activity: Activity?): PageNameWrapper {
        return PageNameWrapper(null, pageCode, pageKey).apply {
            prePageName = pageCode
            currentPageClass = activity?.javaClass
            curPageName = activity?.javaClass?.simpleName
        }
    }

    fun getMonitorHost(): String {
        // The app's log host for this build (dev prefs in debug), which nothing else reads.
        return NetworkModule.logBaseUrl
    }

    fun getPkgType(): JdMonitorLogPkgType {
        return JdMonitorLogPkgType.ONLINE
    }

    /**
     * The library calls this per record, so actionTime is the epoch-millisecond time of each call,
     * not of init.
     */
    class BaseCustomDataCallback : MonitorManager.JdBaseCustomDataCallback {
        override fun buildBaseCustomData(): HashMap<String, String> {
            val customData = HashMap<String, String>()
            customData["channel"] = "home"
            customData["actionTime"] = System.currentTimeMillis().toString()
            return customData
        }
    }

    private fun buildMonitorJson(action: String?, actionData: String?, tags: HashMap<String, String?>): JSONObject {
        val metrics = JSONArray()
        val metric = JSONObject()
        metric["id"] = action
        metric["data"] = actionData
        metrics.add(metric)
        val tagsJSONObject = JSONObject()
        // Null header values are copied as null entries. The time entry is added afterwards, so no
        // tag can overwrite it.
        tagsJSONObject.putAll(tags as Map<out String, Any>)
        tagsJSONObject["time"] = dateFormat.format(Date())
        val monitorJSONObject = JSONObject()
        monitorJSONObject["tags"] = tagsJSONObject
        monitorJSONObject["metrics"] = metrics
        return monitorJSONObject
    }

    /**
     * Passed as a lambda, so the user id is read from the headers at each call and is null when
     * the header is absent.
     */
    fun getUserId(): String? {
        return PortalHeader.headerMap()["user-id"]
    }

    fun isEnabled(): Boolean {
        return true
    }

    /**
     * Gives JdPerformanceConfig the device model as the first value and a fixed "0" as the second.
     */
    class DeviceIdProvider : PairSupplier {
        override fun getFirst(): String {
            return DeviceInfo.model
        }

        override fun getSecond(): String {
            return "0"
        }
    }

    /**
     * Initialized when the object is first used, which is before buildMonitorJson can run. The Z
     * pattern appends the zone offset, such as +0800.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.CHINA)
}
