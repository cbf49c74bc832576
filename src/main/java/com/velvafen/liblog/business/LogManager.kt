/*
 * Singleton entry point for the logging library: init wires a collector, a storage layer and an
 * uploader from a LogConfig, and the public calls go through them. A real-time log is assembled by
 * the collector, written to storage, and the stored entity is then handed to the uploader. The
 * storage layer reports upload times through a callback into currentUploadLogTime, which the
 * uploader reads back through its own supplier lambda. Until init succeeds with a non-null config,
 * each method guarded by checkInit does nothing, and getCurRefPageName returns null.
 */
package com.velvafen.liblog.business

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.PageNameWrapper
import com.velvafen.liblog.base.entity.db.AppLogEntity
import com.velvafen.liblog.base.enumerate.LogType
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.room.LogDatabase
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.business.collect.CollectController
import com.velvafen.liblog.business.collect.CustomAutoSendPvInterface
import com.velvafen.liblog.business.persistent.LogUploadTimeChange
import com.velvafen.liblog.business.persistent.StorageController
import com.velvafen.liblog.business.upload.RequestBodyBuildInterface
import com.velvafen.liblog.business.upload.ScheduleLogStartTime
import com.velvafen.liblog.business.upload.UploadController
import com.velvafen.liblog.config.LogConfig

/**
 * description： 数据存储管理器
 */
class LogManager private constructor() {

    /**
     * Set only at the end of init, after all three controllers exist, so checkInit never lets a
     * call reach an unassigned lateinit controller.
     */
    private var isInitial: Boolean = false
    internal lateinit var collectController: CollectController
        private set
    internal lateinit var storageController: StorageController
        private set
    private lateinit var uploadController: UploadController

    /*      自定义配置      */
    lateinit var application: Application
    private var logConfig: LogConfig? = null

    /**
     * Written by the storage callback and read by the uploader's supplier, so both controllers see
     * one shared value; it starts at construction time.
     */
    internal var currentUploadLogTime: Long = System.currentTimeMillis()

    /**
     * Calls upsertSendSuccessRecord(1, 0) before saving the model; the saved entity may be null,
     * and sendData then skips it.
     */
    private fun persistData(dataModel: JSONObject): AppLogEntity? {
        storageController.upsertSendSuccessRecord(1, 0)
        return storageController.saveIntoAppLog(dataModel)
    }

    private fun sendData(logEntity: AppLogEntity?) {
        logEntity?.run {
            uploadController.sendRealTimeLog(logEntity)
        }
    }

    /**
     * 将监控数据存入诊断记录
     */
    fun saveIntoDiagnosis(monitorType: String, monitorData: JSONObject?) {
        if (checkInit()) {
            val monitorModel = collectController.checkAndAssembleData(
                LogType.TYPE_API, monitorType, monitorData, null, null
            )
            JsonUtil.toJsonString(monitorModel)?.run {
                storageController.saveMonitorIntoDiagnosis(this)
            }
        }
    }

    fun setRequestBodyBuildInterface(requestBodyBuild: RequestBodyBuildInterface) {
        if (checkInit()) {
            uploadController.setRequestBodyBuild(requestBodyBuild)
        }
    }

    fun setAutoSendPvInterface(autoSendPv: CustomAutoSendPvInterface) {
        if (checkInit()) {
            collectController.customAutoSendPvImpl = autoSendPv
        }
    }

    /**
     * A null logConfig returns before anything is assigned, leaving isInitial false. Controllers
     * are built in the order collector, storage, uploader, and isInitial is set last; calling init
     * again replaces all three.
     */
    fun init(
        application: Application,
        logDatabase: LogDatabase,
        logConfig: LogConfig?,
        handling: ExceptionHandling? = null
    ) {
        PrintLog.printDebug("LogManager 开始初始化")
        if (logConfig == null) {
            return
        }

        this.logConfig = logConfig
        this.application = application
        exceptionHandling = handling

        collectController = CollectController()
        collectController.init(
            application,
            logConfig.logBuilder,
            logConfig.autoSendPvInterface,
            logConfig.limitLength
        )

        storageController = StorageController()
        storageController.init(logDatabase, logConfig) {
            currentUploadLogTime = it
        }

        uploadController = UploadController()
        uploadController.init(
            logConfig, logConfig.requestBodyBuild
        ) { currentUploadLogTime }

        isInitial = true
        PrintLog.printDebug("LogManager 初始化成功")
    }

    /**
     * 先持久化再实时发送
     */
    fun sendRealTimeLog(
        type: LogType, actionId: String?, actionData: JSONObject?,
        curPageName: String?, refPageName: String?
    ) {
        PrintLog.printDebug("sendRealTimeLog 开始发送数据")
        if (checkInit()) {
            collectController.checkAndAssembleData(
                type, actionId, actionData, curPageName, refPageName
            )?.run {
                // Only a non-null assembled model is persisted, and only a non-null stored entity
                // is sent in real time.
                sendData(persistData(this))
            }
        }
    }

    private fun checkInit(): Boolean {
        return isInitial
    }

    fun getCurRefPageName(): PageNameWrapper? {
        if (checkInit()) {
            val curPageName = collectController.curPageName
            val refPageName = collectController.refPageName
            return PageNameWrapper(null, curPageName, refPageName)
        }
        return null
    }

    fun setCurRefPageName(pageNameWrapper: PageNameWrapper?) {
        if (checkInit()) {
            // Only non-null names overwrite; the wrapper's prePageName becomes the collector's
            // refPageName, and a null wrapper changes nothing.
            if (pageNameWrapper?.curPageName != null) {
                collectController.curPageName = pageNameWrapper.curPageName
            }
            if (pageNameWrapper?.prePageName != null) {
                collectController.refPageName = pageNameWrapper.prePageName
            }
        }
    }

    object LogManagerWrapper {
        /**
         * Created when LogManagerWrapper is first loaded, giving the single instance exposed
         * through the companion's instance property.
         */
        val INSTANCE = LogManager()
    }

    companion object {
        @JvmStatic
        val instance: LogManager = LogManagerWrapper.INSTANCE

        /**
         * Held in the companion, so it is shared statically and replaced by each init call that
         * gets past the null-config check.
         */
        internal var exceptionHandling: ExceptionHandling? = null
    }
}
