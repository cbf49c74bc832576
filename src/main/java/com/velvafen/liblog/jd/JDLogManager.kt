/*
 * Single shared manager that sets up JDMA reporting, tracks the current and previous page, and
 * sends PV, click, API and exposure logs. init stores the host hooks, starts JDMA and registers
 * activity lifecycle callbacks. Page creates and resumes then update the page fields and trigger a
 * PV send on each resume. sendRealTimeLog dispatches by LogType to a private sender. Each sender
 * builds its parameter through JDLogAssembleInterface, or uses a default instance, and reports a
 * false result to the failure monitor. Until init succeeds, every gated call reports a failure and
 * sends nothing.
 */
package com.velvafen.liblog.jd

import android.app.Activity
import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.PageNameWrapper
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.lifecircle.CustomActivityLifecycle
import com.velvafen.liblog.base.lifecircle.SimplePageLifecycle
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.config.JDLogConfig
import com.weltetia.jdma.JDMA
import com.weltetia.jdma.JDMaInterface
import com.weltetia.jdma.minterface.ClickInterfaceParam
import com.weltetia.jdma.minterface.ExposureInterfaceParam
import com.weltetia.jdma.minterface.PvInterfaceParam

/**
 * description : 京东上报统计
 */
class JDLogManager private constructor() {

    /**
     * Set only by a successful init and passed to every JDMA send call.
     */
    private var application: Application? = null
    /**
     * Optional parameter builder; when it is null, every send uses a default-constructed parameter
     * object.
     */
    private var jdLogAssembleInterface: JDLogAssembleInterface? = null
    /**
     * When set, it replaces the built-in page naming and PV sending in simplePageLifecycle.
     */
    private var pvCollectInterface: PVCollectInterface? = null
    private var failedMonitor: JDLogFailedMonitor? = null

    /**
     * Holder for the one manager instance; the constructor is private, so callers reach it only
     * through here or the companion.
     */
    object JDLogWrapper {
        val INSTANCE = JDLogManager()
    }

    companion object {
        @JvmStatic
        val instance = JDLogWrapper.INSTANCE
    }

    /**
     * Becomes true only after init receives a non-null jdmaConfig. All senders and the page-name
     * getter and setter are gated on it through checkInit.
     */
    private var hasInit: Boolean = false

    /*--------------------------------------- 类型 & 页面变量 -----------------------------------------*/
    internal var currentPageClass: Class<*>? = null
    /**
     * Starts as an empty string, so with default naming the first created page gets an empty
     * prePageName.
     */
    internal var currentPageName: String? = ""
    internal var prePageName: String? = ""


    fun init(context: Application?, jdLogConfig: JDLogConfig?, debug: Boolean, monitor: JDLogFailedMonitor?) {
        // Assigned before the config check so that the missing-config failure below can still be
        // reported.
        this.failedMonitor = monitor
        // A null jdLogConfig also fails this safe-call check and falls through to the else branch.
        if (jdLogConfig?.jdmaConfig != null) {
            application = context
            pvCollectInterface = jdLogConfig.pvCollectInterface
            jdLogAssembleInterface = jdLogConfig.jdLogAssembleInterface
            // 启动超级明细
            JDMA.startWithConfig(context, jdLogConfig.jdmaConfig)
            JDMA.setShowLog(debug)
            // 注册页面生命周期监听
            application?.registerActivityLifecycleCallbacks(CustomActivityLifecycle(simplePageLifecycle))
            hasInit = true
        } else {
            failedMonitor?.onFailed("1209100", "jdmaConfig is null")
        }
    }

    /**
     * Reports code 1209100 on every call made before init succeeds, so each rejected send produces
     * its own failure callback.
     */
    private fun checkInit(): Boolean {
        if (hasInit.not()) {
            failedMonitor?.onFailed("1209100", "has not init");
        }
        return hasInit
    }

    /**
     * Returns a snapshot of the tracked page state, or null before init.
     */
    fun getCurPrePageName(): PageNameWrapper? {
        return if (checkInit()) {
            PageNameWrapper(currentPageClass, currentPageName, prePageName)
        } else {
            null
        }
    }

    fun setCurPrePageName(pageNameWrapper: PageNameWrapper?) {
        if (checkInit()) {
            // Null fields in the wrapper are skipped, so a caller can override a single value. A
            // null wrapper changes nothing.
            if (pageNameWrapper?.currentPageClass != null){
                currentPageClass = pageNameWrapper?.currentPageClass
            }
            if (pageNameWrapper?.curPageName != null) {
                currentPageName = pageNameWrapper?.curPageName
            }
            if (pageNameWrapper?.prePageName != null) {
                prePageName = pageNameWrapper?.prePageName
            }
        }
    }

    /**
     * 发送实时日志
     */
    fun sendRealTimeLog(
        type: LogType,
        actionId: String?,
        actionData: JSONObject?,
        curPageName: String? = null,
        prePageName: String? = null
    ) {
        PrintLog.printDebug { "sendRealTimeLog 组装数据, type=$type, actionId=$actionId, curPageName=${curPageName ?: this.currentPageName}, refPageName=${prePageName ?: this.prePageName}, actionData=$actionData" }
        // 上报
        when (type) {
            LogType.TYPE_CLICK -> {
                // A null name argument falls back to the tracked value, but an empty string is
                // passed through unchanged. currentPageClass is always the tracked one. For
                // example, sendRealTimeLog(TYPE_CLICK, "buy", data) while "Home" is tracked with
                // previous "List" builds the click log with Home and List.
                jdClickLog(actionId, actionData, currentPageClass, curPageName ?: this.currentPageName, prePageName ?: this.prePageName)
            }

            LogType.TYPE_API -> {
                jdApiLog(actionId, actionData, currentPageClass, curPageName ?: this.currentPageName, prePageName ?: this.prePageName)
            }

            LogType.TYPE_EP -> {
                jdEpLog(actionId, actionData, currentPageClass, curPageName ?: this.currentPageName, prePageName ?: this.prePageName)
            }

            LogType.TYPE_PV -> {
                // PV ignores actionId; only the data and page context reach createPvLog.
                jdPvLog(actionData, currentPageClass, curPageName ?: this.currentPageName, prePageName ?: this.prePageName)
            }

            else -> {}
        }
    }

    /*
     * 京东在页面生命周期回调
     */
    private val simplePageLifecycle = object : SimplePageLifecycle {

        override fun onPageCreate(activity: Activity) {
            //触发onCreate 回调
            setPageName(activity, true)
        }

        override fun onPageResumed(activity: Activity, isTopPage: Boolean) {
            //触发onResume 回调
            if (!isTopPage) {
                // When isTopPage is false, names are recomputed on resume with isCreate=false.
                // Otherwise the names set in onPageCreate are kept. A PV is sent on every resume
                // either way.
                setPageName(activity, false)
            }
            // A custom PVCollectInterface takes over the PV send entirely; the SDK's own TYPE_PV
            // send runs only when none is set.
            if (pvCollectInterface != null) {
                PrintLog.printDebug { "用户自定义发送PV curPageName = $currentPageName, prePageName = ${this@JDLogManager.prePageName}" }
                pvCollectInterface?.sendPvLogWhenResume(currentPageName, prePageName, activity)
            } else {
                PrintLog.printDebug { "SDK自动发送PV curPageName = $currentPageName, prePageName = ${this@JDLogManager.prePageName}" }
                sendRealTimeLog(LogType.TYPE_PV, null, null, currentPageName, prePageName)
            }
        }

        private fun setPageName(activity: Activity?, isCreate: Boolean) {
            if (pvCollectInterface != null) {
                // With a custom collector, a non-null returned wrapper replaces all three fields,
                // nulls included. A null return leaves the state untouched.
                val pageNameWrapper = pvCollectInterface?.setPageName(currentPageName, prePageName, activity, isCreate)
                if (pageNameWrapper != null) {
                    currentPageClass = pageNameWrapper.currentPageClass
                    currentPageName = pageNameWrapper.curPageName
                    prePageName = pageNameWrapper.prePageName
                }
                PrintLog.printDebug { "用户自定义设置 curPageName = $currentPageName, prePageName = $prePageName" }
            } else {
                // Default naming moves the old current name into prePageName and uses the
                // activity's simple class name. For example, going from MainActivity to
                // DetailActivity gives pre=MainActivity and cur=DetailActivity.
                currentPageClass = activity?.javaClass
                prePageName = currentPageName
                currentPageName = activity?.javaClass?.simpleName ?: ""
                PrintLog.printDebug { "SDK自动设置 curPageName = $currentPageName, prePageName = $prePageName" }
            }
        }
    }

    /*--------------------------------------- 京东超级明细 API -----------------------------------------*/
    private fun jdApiLog(clickId: String?, clickPar: JSONObject?, currentPageClass: Class<*>?, currentPageName: String?, prePageName: String?) {
        if (checkInit()) {
            val mApp = application
            val apiLog = jdLogAssembleInterface?.createApiLog(clickId, clickPar, currentPageClass, currentPageName, prePageName) ?: ClickInterfaceParam()
            // API logs have their own builder method but go through the same sendClickData call as
            // clicks.
            val result = JDMaInterface.sendClickData(mApp, null, apiLog)
            // A false result is reported with code 1209101 and the action id; nothing is retried.
            if (!result) {
                failedMonitor?.onFailed("1209101", "api upload failed - $clickId")
            }
        }
    }

    /*--------------------------------------- 京东超级明细 Click -----------------------------------------*/
    private fun jdClickLog(clickId: String?, clickPar: JSONObject?, currentPageClass: Class<*>?, currentPageName: String?, prePageName: String?) {
        if (checkInit()) {
            val mApp = application
            // Same fallback as the other senders: a missing builder or a null result sends an
            // empty ClickInterfaceParam.
            val clickInterfaceParam = jdLogAssembleInterface?.createClickLog(clickId, clickPar, currentPageClass, currentPageName, prePageName) ?: ClickInterfaceParam()
            val result = JDMaInterface.sendClickData(mApp, null, clickInterfaceParam)
            if (!result) {
                failedMonitor?.onFailed("1209101", "click upload failed - $clickId")
            }
        }
    }

    /*--------------------------------------- 京东超级明细 ep -----------------------------------------*/
    private fun jdEpLog(clickId: String?, clickPar: JSONObject?, currentPageClass: Class<*>?, currentPageName: String?, prePageName: String?) {
        if (checkInit()) {
            val mApp = application
            val exposureInterfaceParam = jdLogAssembleInterface?.createEpLog(clickId, clickPar, currentPageClass, currentPageName, prePageName) ?: ExposureInterfaceParam()
            // Exposure logs go through sendExposureData, and a false result is reported with the
            // action id.
            val result = JDMaInterface.sendExposureData(mApp, null, exposureInterfaceParam)
            if (!result) {
                failedMonitor?.onFailed("1209101", "ep upload failed - $clickId")
            }
        }
    }

    /*--------------------------------------- 京东超级明细 页面打开事件 -----------------------------------------*/

    private fun jdPvLog(clickPar: JSONObject?, currentPageClass: Class<*>?, curPageName: String?, prePageName: String?) {
        if (checkInit()) {
            val mApp = application
            // PV is built without an action id, so a failed sendPvData is reported with the page
            // name instead.
            val pvInterfaceParam = jdLogAssembleInterface?.createPvLog(clickPar, currentPageClass, curPageName, prePageName) ?: PvInterfaceParam()
            val result = JDMaInterface.sendPvData(mApp, null, pvInterfaceParam)
            if (!result) {
                failedMonitor?.onFailed("1209101", "pv upload failed - $curPageName")
            }
        }
    }
}
