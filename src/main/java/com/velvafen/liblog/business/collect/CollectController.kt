/*
 * Builds and length-checks log payloads, and tracks the current and referring page names from
 * activity lifecycle events. init stores the builder, the size limit and the optional custom PV
 * hook, then registers a lifecycle listener on the application. Until init sets a builder,
 * checkAndAssembleData can only return null. The listener updates curPageName and refPageName when
 * a page is created and sends a PV log on each resume. checkAndAssembleData falls back to those
 * same fields when a caller passes no page names.
 */
package com.velvafen.liblog.business.collect

import android.app.Activity
import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.PageNameWrapper
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.lifecircle.CustomActivityLifecycle
import com.velvafen.liblog.base.lifecircle.SimplePageLifecycle
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.base.utils.StringUtil
import com.velvafen.liblog.business.LogManager

/**
 * 采集控制器
 */
internal class CollectController {

    /**
     * This stays null until init runs, and while it is null every assembled log is null.
     */
    private var appLogBuilder: AppLogBuilderInterface? = null

    /**
     * This is the limit passed to StringUtil.dataLengthCheck for the serialized log; 5000 applies
     * only until init replaces it.
     */
    private var limitLength = 5000  //统一长度限制条件
    internal var customAutoSendPvImpl: CustomAutoSendPvInterface? = null

    /**
     * These are written by the lifecycle listener and used as the fallback page names for every
     * log type.
     */
    internal var curPageName: String? = null
    internal var refPageName: String? = null
    private val simplePageLifecycle = SimplePageLifecycleListener()

    /**
     * PV 组装日志时  refPageName 不需要传，采集系统内部维护
     * 同样PV curPageName 也不需要传，采集系统内部维护
     * SDK检查数据合规项
     */
    fun checkAndAssembleData(type: LogType, actionId: String?, actionData: JSONObject?, curPageName: String?, refPageName: String?): JSONObject? {
        PrintLog.printDebug { "checkAndAssembleData 组装数据, type=$type, actionId=$actionId, curPageName=${curPageName?:this.curPageName}, refPageName=${refPageName?:this.refPageName}, actionData=$actionData" }

        val logData: JSONObject? = appLogBuilder?.run {
            when (type) {
                // An explicit page name wins, and a null argument falls back to the tracked field,
                // so a PV sent with null names uses the names from the last lifecycle update.
                LogType.TYPE_PV -> createPvLog(curPageName ?: this@CollectController.curPageName, refPageName ?: this@CollectController.refPageName, actionData)
                LogType.TYPE_CLICK -> createClickLog(actionId, actionData, curPageName ?: this@CollectController.curPageName, refPageName ?: this@CollectController.refPageName)
                LogType.TYPE_EP -> createEpLog(actionId, actionData, curPageName ?: this@CollectController.curPageName, refPageName ?: this@CollectController.refPageName)
                LogType.TYPE_API -> createApiLog(actionId, actionData, curPageName ?: this@CollectController.curPageName, refPageName ?: this@CollectController.refPageName)
                else -> null
            }
        }

        //数据长度验证
        val checkResult = StringUtil.dataLengthCheck(JsonUtil.toJsonString(logData), limitLength)
        PrintLog.printDebug("checkAndAssembleData 数据验证通过=", checkResult)

        // A log that fails the length check is reported with its actionId and serialized length,
        // then dropped by returning null.
        if (!checkResult) {
            val hashMap = JSONObject()
            hashMap["actionId"] = actionId
            hashMap["dataLength"] = JsonUtil.toJsonString(logData)?.length ?: 0
            LogManager.exceptionHandling?.handle("1209001", JsonUtil.toJsonString(hashMap))
        }

        return if (checkResult) logData else null
    }

    /**
     * 初始化数据采集控制器
     *
     * @param application 当前应用
     * @param appLogBuilder 组装日志对象接口
     * @param autoSendPvInterface 自动组装日志对象接口，不传使用内部默认组装日志接口
     * @param limitLength 设置数据采集长度   默认 5K
     */
    fun init(application: Application, appLogBuilder: AppLogBuilderInterface?, autoSendPvInterface: CustomAutoSendPvInterface?, limitLength: Int) {
        PrintLog.printDebug("CollectController 初始化")
        this.appLogBuilder = appLogBuilder
        this.limitLength = limitLength
        customAutoSendPvImpl = autoSendPvInterface
        // Page tracking starts only at registration, so activities created before init are not
        // seen.
        application.registerActivityLifecycleCallbacks(CustomActivityLifecycle(simplePageLifecycle))
    }

    private inner class SimplePageLifecycleListener : SimplePageLifecycle {

        /**
         * With a custom hook, its wrapper replaces both names and a null wrapper keeps the old
         * ones. Without a hook the names shift along: after activities A and then B are created,
         * refPageName is A's simple class name and curPageName is B's.
         */
        private fun setPageName(activity: Activity, isCreate: Boolean) {
            if (customAutoSendPvImpl != null) {
                val pageNameWrapper: PageNameWrapper? = customAutoSendPvImpl?.setPageName(curPageName, refPageName, activity, isCreate)
                if (pageNameWrapper != null) {
                    refPageName = pageNameWrapper.prePageName
                    curPageName = pageNameWrapper.curPageName
                }
                PrintLog.printDebug { "用户自定义设置 curPageName=$curPageName, refPageName=$refPageName" }
            } else {
                refPageName = curPageName
                curPageName = activity.javaClass.simpleName
                PrintLog.printDebug { "SDK自动设置 curPageName=$curPageName, refPageName=$refPageName" }
            }

        }

        override fun onPageCreate(activity: Activity) {
            setPageName(activity, true)
        }

        override fun onPageResumed(activity: Activity, isTopPage: Boolean) {
            // When isTopPage is true the names set in onPageCreate are kept; otherwise they are
            // recomputed with isCreate set to false.
            if (!isTopPage) {
                setPageName(activity, false)
            }

            // A PV is sent on every resume, through the custom hook when one is set, otherwise as
            // a real-time log with no actionId or data.
            if (customAutoSendPvImpl != null) {
                PrintLog.printDebug { "用户自定义发送PV curPageName=$curPageName, refPageName=$refPageName" }
                customAutoSendPvImpl?.sendPvLogWhenResume(curPageName, refPageName, activity)
            } else {
                PrintLog.printDebug { "SDK自动发送PV curPageName=$curPageName, refPageName=$refPageName" }
                LogManager.instance.sendRealTimeLog(LogType.TYPE_PV, null, null, curPageName, refPageName);
            }
        }

    }
}
