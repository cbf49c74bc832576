/*
 * Sets up the library's monitor and log channels and gives callers one process-wide entry point to
 * them. init must run first. It configures the network layer and builds one Room database, which
 * the monitor manager and the own-log manager share. Depending on config flags, it then starts the
 * own-log manager and the JD log manager, and wires the failure callbacks of both back into the
 * monitor. Until init finishes, every public method except getResponseInterceptor returns early,
 * giving null where a value is expected. Log calls go to whichever of the two log channels are
 * enabled.
 */
package com.velvafen.liblog

import android.app.Application

import androidx.room.Room

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.PageNameWrapper
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.http.NetWorkManager
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.room.LogDatabase
import com.velvafen.liblog.base.room.migration.Migration1_2
import com.velvafen.liblog.business.ExceptionHandling
import com.velvafen.liblog.business.LogManager
import com.velvafen.liblog.config.DadaConfig
import com.velvafen.liblog.jd.JDLogFailedMonitor
import com.velvafen.liblog.jd.JDLogManager
import com.velvafen.liblog.monitor.MonitorManager
import com.velvafen.liblog.monitor.collect.interceptor.ResponseInterceptor
import com.velvafen.liblog.monitor.upload.MonitorHttpCallback

import java.util.HashMap

/**
默认初始化 DadaLogManager 的顺序按照下列顺序
1.[NetWorkManager.init][NetWorkManager.getInstance]
2.[MonitorManager.init]
3.[LogManager.init]
4.[JDLogManager.init]
 */
class DadaLogMonitorManager private constructor(){
    companion object {
        @JvmStatic
        val instance = DadaLogWrapper.INSTANCE
    }

    object DadaLogWrapper{
        val INSTANCE = DadaLogMonitorManager()
    }

    /**
     * Reading this before init assigns it throws, so the isInit guards in the public methods
     * protect every use.
     */
    private lateinit var monitorManager: MonitorManager
    private var logManager:LogManager? = null
    private var jdLogManager:JDLogManager? = null

    /**
     * Both flags default to true and are overwritten from the config in init. They are read only
     * behind the isInit guard.
     */
    private var openJDLog:Boolean = true
    private var openDadaLog:Boolean = true

    private var isInit:Boolean = false

    //region start INIT
    fun init(application:Application,dadaConfig: DadaConfig) {
        PrintLog.isDebug = dadaConfig.isDebug
        PrintLog.printDebug("DadaLogMonitorManager 开始初始化")
        NetWorkManager.instance.init(dadaConfig)

        // allowMainThreadQueries keeps Room from rejecting queries issued on the main thread, and
        // Migration1_2 carries an existing version-1 database forward.
        val logDatabase: LogDatabase =
            Room.databaseBuilder(application, LogDatabase::class.java, "dada_lib_log_db")
                .allowMainThreadQueries()
                .addMigrations(Migration1_2())
                .build()

        // The failure callbacks below read this property when they fire, so it is assigned before
        // either log manager can call them.
        monitorManager = MonitorManager.instance
        monitorManager.init(application,logDatabase,dadaConfig.monitorConfig)

        //2.初始化 LogManager
        openDadaLog = dadaConfig.openDadaLog
        if (openDadaLog){
            logManager = LogManager.instance
            // Called when business logging fails. With openInnerTechMonitor on, the failure is
            // re-reported through the monitor channels that monitorConfig enables.
            logManager?.init(application,logDatabase,dadaConfig.logConfig, object : ExceptionHandling {
                override fun handle(actionId: String, actionData: String?) {
                    if (dadaConfig.openInnerTechMonitor){ //是否上报自己的技术埋点
                        dadaConfig.monitorConfig?.apply {
                            if (openDaDaMonitorLog){
                                monitorManager.postMonitorAsync(
                                    "dada_app_monitor_track",
                                    actionId,
                                    actionData
                                )
                            }
                            if (openJdBizMonitorLog){
                                val bizId = dadaConfig.monitorConfig?.jdPerformanceConfig?.dadaAppMonitorTrackBizId
                                // isNullOrEmpty covers both a missing link in the config chain and
                                // an empty id. In either case only an error is printed.
                                if (bizId.isNullOrEmpty()){
                                    PrintLog.printError("MonitorManager JdPerformanceReporter 缺少bizId示例业务日志上报异常的技术埋点上报失败")
                                } else {
                                    val customData:HashMap<String,String> = HashMap()
                                    // The map holds non-null strings, so a null actionData is
                                    // stored as "".
                                    customData["actionData"] = actionData ?: ""
                                    monitorManager.reportJdBizMonitor(bizId,actionId,null,customData)
                                }
                            }
                        }
                    }
                }
            })
        }
        //3.初始化 JDLogManager
        openJDLog = dadaConfig.openJDLog
        if (openJDLog){
            jdLogManager = JDLogManager.instance
            // Failures of the JD log channel are routed the same way as above, with clickId as the
            // event name and errorMsg as the data.
            jdLogManager?.init(application,dadaConfig.jdLogConfig,dadaConfig.isDebug, object :
                JDLogFailedMonitor {
                override fun onFailed(clickId: String?, errorMsg: String?) {
                    if (dadaConfig.openInnerTechMonitor){ //是否上报自己的技术埋点
                        dadaConfig.monitorConfig?.apply {
                            if (openDaDaMonitorLog){
                                monitorManager.postMonitorAsync(
                                    "dada_app_monitor_track",clickId,errorMsg)
                            }
                            if (openJdBizMonitorLog){
                                val bizId = dadaConfig.monitorConfig?.jdPerformanceConfig?.dadaAppMonitorTrackBizId
                                if (bizId.isNullOrEmpty()){
                                    PrintLog.printError("MonitorManager JdPerformanceReporter 缺少bizId子午线日志上报异常的技术埋点上报失败")
                                } else {
                                    val customData:HashMap<String,String> = HashMap()
                                    customData["actionData"] = errorMsg ?: ""
                                    // A null clickId is sent as "", because the event name passed
                                    // here is non-null.
                                    monitorManager.reportJdBizMonitor(bizId,clickId ?: "",null,customData)
                                }
                            }
                        }
                    }
                }
            })
        }

        // This is set only after every step above returns. If any step throws, the guarded methods
        // stay no-ops.
        this.isInit = true
        PrintLog.printDebug("DadaLogMonitorManager 初始化成功")
    }
    //endregion

    //region start monitor
    fun postMonitor(monitorType:String, actionId:String?, actionData:String?, httpCallback: MonitorHttpCallback? = null){
        // Before init the event is dropped, not queued.
        if (!isInit) return
        monitorManager.postMonitorAsync(monitorType,actionId,actionData,httpCallback)
    }

    /**
     * 上报自定义的技术保障埋点
     */
    fun reportJdBizMonitor(bizId:String, eventName:String, page:String?, customData:HashMap<String,String>?){
        if (!isInit) return
        monitorManager.reportJdBizMonitor(bizId,eventName,page,customData)
    }
    //endregion

    //region start LOG
    fun sendRealTimeLog(type: LogType, actionId:String?, actionData: JSONObject?, curPageName:String? = null, refPageName:String? = null){
        if (!isInit) return
        // When both channels are enabled, the same event is sent to each of them.
        if (openDadaLog){
            logManager?.sendRealTimeLog(type,actionId,actionData,curPageName,refPageName)
        }
        if (openJDLog){
            jdLogManager?.sendRealTimeLog(type,actionId,actionData,curPageName,refPageName)
        }
    }

    fun setCurRefPageName(pageNameWrapper: PageNameWrapper?){
        if (!isInit) return
        if (openDadaLog){
            logManager?.setCurRefPageName(pageNameWrapper)
        }
        if (openJDLog){
            jdLogManager?.setCurPrePageName(pageNameWrapper)
        }
    }

    fun getCurRefPageName():PageNameWrapper?{
        if (!isInit) return null
        // When JD logging is on, its page names win. The own-log manager is asked only when JD
        // logging is off, and it yields null if it was never created.
        return if (openJDLog){
            jdLogManager?.getCurPrePageName()
        }else{
            logManager?.getCurRefPageName()
        }
    }

    /**
     * This is not guarded by isInit, so callers can fetch it before init, for example while
     * building an HTTP client.
     */
    fun getResponseInterceptor() = ResponseInterceptor.instance
    //endregion
}
