/*
 * Runs two independent monitoring paths behind one process-wide singleton. init reads two switches
 * from MonitorConfig. The local path wires a CollectController, whose collected response data is
 * saved through StorageController, and an UploadController, whose handler routes back through
 * postMonitorSync. The other path configures ResponseInterceptor and PerfMonitor. Each public post
 * or report method returns early unless its switch is on and its own initialisation finished, so
 * init must be called first. reportJdBizMonitor also merges base custom data and enforces a size
 * cap before sending.
 */
package com.velvafen.liblog.monitor

import android.app.Application

import com.alibaba.fastjson.JSONObject
import app.perf.PerfMonitor
import app.perf.model.ReportParam
import com.velvafen.liblog.base.http.DaDaResponseBody
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.room.LogDatabase
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.config.JdMonitorLogPkgType
import com.velvafen.liblog.config.JdPerformanceConfig
import com.velvafen.liblog.config.MonitorConfig
import com.velvafen.liblog.monitor.collect.CollectController
import com.velvafen.liblog.monitor.collect.interceptor.ResponseInterceptor
import com.velvafen.liblog.monitor.persistence.StorageController
import com.velvafen.liblog.monitor.upload.MonitorHttpCallback
import com.velvafen.liblog.monitor.upload.UploadController
import com.weltetia.sdk.baseinfo.BaseInfo

import java.nio.charset.StandardCharsets
import java.util.HashMap

import app.perf.monitor.info.CommonInfo

/**
 * The private constructor means the only instance is the one held by MonitorManagerWrapper.
 */
class MonitorManager private constructor() {

    companion object {
        @JvmStatic
        val instance = MonitorManagerWrapper.INSTANCE
    }

    /**
     * Returns the interceptor singleton; its reporting config is set only in
     * initJdPerformanceReporter.
     */
    fun getResponseInterceptor() = ResponseInterceptor.instance

    /**
     * As a Kotlin object, this wrapper is initialised once on first access, so INSTANCE is created
     * a single time even with concurrent callers.
     */
    object MonitorManagerWrapper {
        val INSTANCE = MonitorManager()
    }

    /**
     * Implemented in initDadaMonitor, where it forwards the raw string to postMonitorSync.
     */
    interface ResponseDataHandler {
        /**
         * 处理数据
         */
        fun handle(responseString: String?): DaDaResponseBody?
    }

    /**
     * Implemented in initDadaMonitor, where it persists each collected response through
     * storageController.
     */
    interface AfterResponseDadaCollect {
        fun onCollected(domain: String, uri: String?, status: String, tookMs: Long)
    }

    /**
     * 接口响应数据上报京东的回调
     */
    interface ResponseDataUploadJDHandler {
        /**
         * Implemented in initJdPerformanceReporter, where it turns response timings into a
         * reportJdBizMonitor call.
         */
        fun handle(domain: String?, uri: String?, status: String?, tookMs: Long)
    }

    interface JdBaseCustomDataCallback{
        /**
         * Supplied through jdPerformanceConfig.baseCustomDataCallback; its entries are merged into
         * every reportJdBizMonitor payload.
         */
        fun buildBaseCustomData():HashMap<String,String>?
    }

    /**
     * These lateinit controllers are assigned only in initDadaMonitor. Reading one before that
     * throws, which the post methods avoid by checking isInitial first.
     */
    private lateinit var uploadController: UploadController
    private lateinit var collectController: CollectController
    /**
     * Other classes in the module can read the storage controller, but only this class can replace
     * it.
     */
    internal lateinit var storageController: StorageController
        private set
    /**
     * Assigned only when openJdBizMonitorLog is true. reportJdBizMonitor reads it only after
     * checking that flag and isJdPerformanceReporterInit.
     */
    private lateinit var application: Application

    /**
     * 本地监控开关
     */
    private var openDaDaMonitorLog: Boolean = true
    /**
     * 京东 业务监控平台的开关
     */
    private var openJdBizMonitorLog: Boolean = false
    /**
     * Built once by getInitCommonInfo and reused afterwards.
     */
    private var initCommonInfo:CommonInfo?=null
    private var jdPerformanceConfig: JdPerformanceConfig ? =null

    /**
     * 本地日志构造 是否初始化成功
     */
    private var isInitial = false

    /**
     * 京东 日志 预警监控 是否初始化成功
     */
    private var isJdPerformanceReporterInit = false

    /**
     * 日志构造  是否初始化成功
     */
    private fun checkDaDaInit(): Boolean {
        return isInitial
    }

    /**
     * 京东 日志 预警监控 是否初始化成功
     */
    private fun checkJdPerformanceReporterInit(): Boolean {
        return isJdPerformanceReporterInit
    }

    /**
     * logSwitch 用于控制是否bizinchat 是否打开 1打开 0关闭
     */
    @Synchronized
    private fun getInitCommonInfo(appId:String,openLog:Boolean? = false, pkgType: JdMonitorLogPkgType):CommonInfo{
        // Once the cache is filled, later calls return it unchanged and ignore their arguments.
        if (initCommonInfo == null){
            initCommonInfo = CommonInfo().apply {
                this.appId = appId
                // pkgType ONLINE gives env "2"; every other package type gives "1".
                this.env = if (pkgType == JdMonitorLogPkgType.ONLINE) "2" else "1"
                this.pkgType = pkgType.value
                // A null or false openLog gives logSwitch 0; only true gives 1.
                logSwitch = if (openLog==true) 1 else 0
                manufacturer = BaseInfo.getDeviceManufacture()
                displayMetrics = BaseInfo.getDisplayMetrics()
            }
        }
        return  initCommonInfo  ?: CommonInfo()
    }

    private fun initDadaMonitor(logDatabase:LogDatabase,monitorConfig: MonitorConfig) {
        collectController = CollectController()
        // The callback reads storageController only when it fires, so the assignment a few lines
        // below is what it uses.
        collectController.init(monitorConfig, object : AfterResponseDadaCollect {
            override fun onCollected(domain: String, uri: String?, status: String, tookMs: Long) {
                storageController.saveResponseData(domain, uri, status, tookMs)
            }
        })

        storageController = StorageController()
        storageController.init(logDatabase)

        uploadController = UploadController()
        uploadController.init(monitorConfig, object : ResponseDataHandler {
            override fun handle(responseString: String?): DaDaResponseBody? {
                // Int.MAX_VALUE is passed as singleLengthLimit for interface-monitor uploads,
                // while other postMonitorSync callers default to -1.
                return postMonitorSync("dada_app_monitor_interface", null, responseString, Int.MAX_VALUE)
            }
        })
        // Set only after all three controllers exist, so the post methods never touch a missing
        // controller.
        isInitial = true
        PrintLog.printDebug("MonitorManager Acme监控日志初始化成功")
    }

    private fun initJdPerformanceReporter(application: Application,monitorConfig: MonitorConfig?){
        // run stores the config's jdPerformanceConfig in the field, even when it is null, and
        // returns it. let then continues only when it is non-null; otherwise
        // isJdPerformanceReporterInit stays false.
        monitorConfig?.run {
            this@MonitorManager.jdPerformanceConfig = jdPerformanceConfig
            jdPerformanceConfig
        }?.let {
            ResponseInterceptor.instance.setJDConfig(monitorConfig.start,monitorConfig.watchedPaths,monitorConfig.discardDataRatio,  object : ResponseDataUploadJDHandler {
                override fun handle(domain: String?, uri: String?, status: String?, tookMs: Long) {
                    // Reports only while the switch is on and the config carries a non-empty
                    // interface bizId; in every other case this logs an error instead.
                    if (openJdBizMonitorLog && it.dadaAppMonitorInterfaceBizId.isNotEmpty()){
                        val map= HashMap<String,String>().apply {
                            put("uri",uri?:"")
                            put("domain",domain?:"")
                            put("status",status?:"")
                            put("cost",tookMs.toString())
                        }
                        reportJdBizMonitor(it.dadaAppMonitorInterfaceBizId, "dada_api_monitor","" , map)
                    }else{
                        PrintLog.printError("MonitorManager JdPerformanceReporter 缺少bizId接口监控日志上报失败")
                    }
                }
            })
            // The suppliers and the level are set before PerfMonitor.init, and the init flag is
            // raised only after init returns.
            PerfMonitor.setValueSupplier(it.accountCallback)
            PerfMonitor.setPairSupplier(it.extInfoProxy)
            PerfMonitor.setEnabledSupplier(it.processSwitchCallback)
            PerfMonitor.setLevel(it.pkgType.value)
            PerfMonitor.init(application, getInitCommonInfo(it.appId, it.openLog,it.pkgType))
            isJdPerformanceReporterInit = true
            PrintLog.printDebug("MonitorManager JdPerformanceReporter 烛龙业务监控日志初始化成功")
        }
    }

    /**
     * 监控日志初始化: Application
     */
    fun init(context: Application, logDatabase: LogDatabase, monitorConfig: MonitorConfig?) {
        PrintLog.printDebug("MonitorManager 开始初始化")
        // With a null config, neither switch changes and nothing is initialised. Both init flags
        // stay false, so every post and report method returns early.
        if (monitorConfig == null) return
        openDaDaMonitorLog = monitorConfig.openDaDaMonitorLog
        openJdBizMonitorLog = monitorConfig.openJdBizMonitorLog
        if (openDaDaMonitorLog){ //本地监控日志初始化
            initDadaMonitor(logDatabase,monitorConfig)
        }
        if (openJdBizMonitorLog){ //烛龙业务日志初始化
            application = context
            initJdPerformanceReporter(context,monitorConfig)
        }
    }

    /**
     * 异步上报监控日志
     */
    fun postMonitorAsync(monitorType: String, actionId: String?, actionData: String?, callback: MonitorHttpCallback? = null) {
        PrintLog.printDebug("postMonitorAsync 开始发送数据")
        // Drops the event silently when local monitoring is off or not yet initialised.
        if (!openDaDaMonitorLog || !checkDaDaInit()) return
        val monitorModel = collectController.checkAndAssembleData(monitorType, actionId, actionData)
        val realMonitorType = monitorModel.monitorType
        // Nothing is sent when checkAndAssembleData produces no data model.
        if (monitorModel.dataModel != null)
            uploadController.postAsync(realMonitorType, monitorModel.dataModel!!, callback)
    }

    /**
     * 同步上报监控日志
     */
    fun postMonitorSync(monitorType: String, actionId: String?, actionData: String?, singleLengthLimit: Int = -1): DaDaResponseBody? {
        PrintLog.printDebug("postMonitorAsync 开始同步发送数据")
        // Unlike the async variant, this reports the disabled or uninitialised state to the caller
        // as a failed body, and returns null when there is no data model.
        if (!openDaDaMonitorLog || !checkDaDaInit()) return DaDaResponseBody.failed("monitor not init or open")
        val monitorModel = collectController.checkAndAssembleData(monitorType, actionId, actionData, singleLengthLimit)
        val realMonitorType = monitorModel.monitorType
        if (monitorModel.dataModel != null)
            return uploadController.postSync(realMonitorType, monitorModel.dataModel!!)
        return null
    }

    /**
     * 上报京东 预警监控
     */
    fun reportJdBizMonitor(bizId: String, eventName:String, pageName:String?, customData: HashMap<String, String>?){
        if (!openJdBizMonitorLog || !checkJdPerformanceReporterInit()) return
        // When customData is non-null, the base entries are put into that same map object and
        // overwrite any equal keys. When customData is null, the callback's map is used as the
        // payload.
        var clonedCustomData = customData
        PrintLog.printDebug("MonitorManager JdPerformanceReporter 开始发送数据 bizId=${bizId},eventName=${eventName},pageName=${pageName},customData=${customData}")
        //用户自定义的内容（通过baseCustomDataCallback回调）

        jdPerformanceConfig?.run {
            baseCustomDataCallback?.run {
                buildBaseCustomData()?.let {
                    if (clonedCustomData != null)
                        clonedCustomData?.putAll(it)
                    else
                        clonedCustomData = it
                }
            }
        }

        //数据大小限制 超过上限改为发送超限监控
        val dataSize = JsonUtil.toJsonString(clonedCustomData)?.run {
            this.toByteArray(StandardCharsets.UTF_8)
        }?.size ?: 0
        val dataLimitSize = jdPerformanceConfig?.dataLimitSize ?: 10*1024

        // The limit is the configured dataLimitSize capped at 10240 bytes. A config of 4096 allows
        // 4096 bytes, while 20480 still allows only 10240.
        if (dataSize <= if (dataLimitSize <= 10*1024) dataLimitSize else 10*1024) { //不超过上限，最大 10K

            PrintLog.printDebug("MonitorManager JdPerformanceReporter bizId=${bizId},eventName=${eventName} 数据大小验证通过 dataSize=${dataSize}")
            PerfMonitor.reportCustom(application, ReportParam().apply {
                this.bizId = bizId
                this.eventName = eventName
                this.page = pageName
            }, clonedCustomData)
        }else {
            PrintLog.printDebug("MonitorManager JdPerformanceReporter bizId=${bizId},eventName=${eventName} 数据大小验证不通过 dataSize=${dataSize}")
            //超过上限 只上报数据大小信息
            val actionData = JSONObject().apply {
                this["actionId"] = eventName
                this["monitorType"] = bizId
                this["dataSize"] = dataSize
            }
            // The summary goes under the config's track bizId with a fixed event name, not under
            // the caller's bizId.
            PerfMonitor.reportCustom(application, ReportParam().apply {
                this.bizId = jdPerformanceConfig?.dadaAppMonitorTrackBizId
                this.eventName = "1209030"
            }, HashMap<String, String>().apply {
                put("actionData", JsonUtil.toJsonString(actionData) ?: "")
            })
        }
    }
}
