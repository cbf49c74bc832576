/*
 * Stores log records in the LogDatabase's three tables (real-time app logs, diagnosis logs and
 * daily send/success tallies) and reads them back for upload. init must run before any other call,
 * because it fills every lateinit field: the three DAOs and one single-thread executor per table.
 * Writes are queued on their table's executor, so writes to one table run one at a time in
 * submission order. Counts and finds run directly on the caller's thread. Insert and delete
 * failures on the log tables go to LogManager.exceptionHandling, and deletes and upload-failure
 * updates pass a log time to uploadTimeChange.
 */
package com.velvafen.liblog.business.persistent

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.entity.db.AppLogEntity
import com.velvafen.liblog.base.entity.db.DiagnosisEntity
import com.velvafen.liblog.base.entity.db.SendSuccessRecord
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.room.DiagnosisLogDao
import com.velvafen.liblog.base.room.LogDatabase
import com.velvafen.liblog.base.room.RealTimeLogDao
import com.velvafen.liblog.base.room.SendSuccessRecordDao
import com.velvafen.liblog.base.utils.CollectionUtil
import com.velvafen.liblog.base.utils.DateUtil
import com.velvafen.liblog.base.utils.JsonUtil
import com.velvafen.liblog.base.utils.StringUtil
import com.velvafen.liblog.business.LogManager
import com.velvafen.liblog.config.LogConfig
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class StorageController {

    /**
     * One executor per table, so a slow write to one table does not hold up writes to the others.
     * Each is created in init with one thread and an unbounded queue.
     */
    private lateinit var tableAppLogWriteExecutor: ThreadPoolExecutor
    private lateinit var tableDiagnosisWriteExecutor: ThreadPoolExecutor
    private lateinit var tableSendSuccessWriteExecutor: ThreadPoolExecutor
    private lateinit var logConfig: LogConfig
    private lateinit var logDatabase: LogDatabase
    private lateinit var realTimeLogDao: RealTimeLogDao
    private lateinit var diagnosisLogDao: DiagnosisLogDao
    private lateinit var sendSuccessRecordDao: SendSuccessRecordDao
    /**
     * Receives the clientUnixTime of logs whose upload has finished or failed. It is always called
     * from the app-log executor thread.
     */
    private lateinit var uploadTimeChange: LogUploadTimeChange

    /**
     * Must be called once before any other method. Calling another method first throws
     * UninitializedPropertyAccessException on the first lateinit field it reads.
     */
    fun init(
        logDatabase: LogDatabase, logConfig: LogConfig,
        uploadTimeChange: LogUploadTimeChange
    ) {
        PrintLog.printDebug("StorageController 初始化")
        this.logDatabase = logDatabase
        realTimeLogDao = logDatabase.realTimeLogDao()
        diagnosisLogDao = logDatabase.diagnosisLogDao()
        sendSuccessRecordDao = logDatabase.sendSuccessRecordDao()
        // Core and max size 1 keep a single worker, so queued tasks never run at the same time.
        // With an unbounded LinkedBlockingQueue, tasks wait in the queue instead of being rejected
        // while the executor is running.
        tableAppLogWriteExecutor = ThreadPoolExecutor(
            1, 1, 0,
            TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(),
            ThreadPoolExecutor.DiscardOldestPolicy()
        )
        tableDiagnosisWriteExecutor = ThreadPoolExecutor(
            1, 1, 0,
            TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(),
            ThreadPoolExecutor.DiscardOldestPolicy()
        )
        tableSendSuccessWriteExecutor = ThreadPoolExecutor(
            1, 1, 0,
            TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(),
            ThreadPoolExecutor.DiscardOldestPolicy()
        )
        this.logConfig = logConfig
        this.uploadTimeChange = uploadTimeChange
    }

    ///
    /// table
    ///

    /**
     * 查询指定的时间戳之前的Realtime数量
     */
    fun readAppLogCount(timeMill: Long): Int {
        // Any DAO exception becomes 0, so callers cannot tell a failed query from an empty table.
        return try {
            realTimeLogDao.getTotalCountBefore(timeMill)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 查询指定的时间戳之前的诊断日志数量
     */
    fun readDiagnosisLogCount(timeMill: Long): Int {
        return try {
            diagnosisLogDao.getTotalCountBefore(timeMill)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returns the entity before the row is written. The insert happens later on the app-log
     * executor, so a count or find made right after this call may not include it yet.
     */
    fun saveIntoAppLog(dataModel: JSONObject): AppLogEntity? {
        val entity = AppLogEntity()
        val jsonString = JsonUtil.toJsonString(dataModel)
        // If serialization yields null, nothing is queued and the failure is reported with the
        // still-empty entity.
        if (jsonString == null) {
            LogManager.exceptionHandling?.handle(
                "1209002",
                JsonUtil.toJsonString(entity)
            )
            return null
        }
        entity.jsonData = jsonString
        entity.uploadCount = 0
        // The logId is assigned on the caller's thread, so the returned entity already carries the
        // id that later deleteFromAppLogByLogId calls match on.
        entity.logId = StringUtil.generateLogId(logConfig.androidId)
        tableAppLogWriteExecutor.execute {
            try {
                PrintLog.printDebug("插入数据：", entity)
                val insert = realTimeLogDao.insert(entity)
                // A non-positive insert result counts as a failure. It is reported with the same
                // code as a thrown exception.
                if (insert <= 0) {
                    LogManager.exceptionHandling?.handle(
                        "1209002", JsonUtil.toJsonString(entity)
                    )
                }
            } catch (e: Exception) {
                LogManager.exceptionHandling?.handle(
                    "1209002", JsonUtil.toJsonString(entity)
                )
            }
        }
        return entity
    }

    /**
     * The batch counts as successful only when the DAO reports exactly as many deleted rows as
     * entities passed. Deleting 5 entities with 4 rows removed is reported as a failure.
     */
    fun deleteFromAppLog(appLogEntities: List<AppLogEntity>) {
        tableAppLogWriteExecutor.execute {
            try {
                PrintLog.printDebug("根据Id删除数据：", appLogEntities)
                val delete = realTimeLogDao.deleteByEntity(appLogEntities)
                PrintLog.printDebug("") {
                    if (delete == appLogEntities.size) "根据Id删除数据成功" else "根据Id删除数据失败"
                }
                if (delete != appLogEntities.size) {
                    LogManager.exceptionHandling?.handle(
                        "1209012", JsonUtil.toJsonString(appLogEntities)
                    )
                }
            } catch (e: Exception) {
                LogManager.exceptionHandling?.handle(
                    "1209012", JsonUtil.toJsonString(appLogEntities)
                )
            }
        }
    }


    /**
     * Matches the row by logId, not by primary key, so it works with entities built from
     * saveIntoAppLog's return value.
     */
    fun deleteFromAppLogByLogId(logEntity: AppLogEntity) {
        tableAppLogWriteExecutor.execute {
            try {
                PrintLog.printDebug("删除数据 ByLogId：", logEntity)
                val delete = realTimeLogDao.deleteByLogId(logEntity.logId)
                // 更新上报完成的时间为这条日志的记录时间
                uploadTimeChange.onChange(logEntity.clientUnixTime)
                if (delete != 1) {
                    LogManager.exceptionHandling?.handle(
                        "1209005", JsonUtil.toJsonString(
                            logEntity
                        )
                    )
                }
                PrintLog.printDebug{ if (delete == 1) "删除成功" else "删除失败"}
            } catch (e: Exception) {
                LogManager.exceptionHandling?.handle(
                    "1209005", JsonUtil.toJsonString(
                        logEntity
                    )
                )
            }
        }
    }

    /**
     * Deletes by the list of logIds and reports a failure unless every id removed one row.
     */
    fun deleteFromAppLogByLogIdList(logEntities: List<AppLogEntity>) {
        tableAppLogWriteExecutor.execute {
            try {
                PrintLog.printDebug("删除数据 ByLogIdList：", logEntities)
                val delete = realTimeLogDao.deleteByLogIdList(
                    logEntities.map { it.logId }.toList()
                )
                // 更新上报完成的时间为这个批次的最后一条的记录时间
                uploadTimeChange.onChange(
                    logEntities.asSequence()
                        .map { it.clientUnixTime }
                        .maxOrNull() ?: System.currentTimeMillis()
                )
                if (delete != logEntities.size) {
                    LogManager.exceptionHandling?.handle(
                        "1209005", JsonUtil.toJsonString(
                            logEntities
                        )
                    )
                }
                PrintLog.printDebug{ if (delete == logEntities.size) "删除成功" else "删除失败"}
            } catch (e: Exception) {
                LogManager.exceptionHandling?.handle(
                    "1209005", JsonUtil.toJsonString(
                        logEntities
                    )
                )
            }
        }
    }

    /**
     * 查询指定时间戳之前的实时日志，最多limit条
     */
    fun findAppLogBeforeTime(timeMill: Long, limit: Int): List<AppLogEntity>{
        return try {
            // A null result from the DAO is turned into an empty list, so callers never receive
            // null.
            realTimeLogDao.selectByTime(timeMill, limit) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }


    ///
    /// DiagnosisEntity
    ///

    fun deleteFromDiagnosisLog(diagnosisEntities: List<DiagnosisEntity>) {
        tableDiagnosisWriteExecutor.execute {
            try {
                val delete = diagnosisLogDao.deleteByEntity(diagnosisEntities)
                if (delete != diagnosisEntities.size) {
                    LogManager.exceptionHandling?.handle(
                        "1209022", JsonUtil.toJsonString(
                            diagnosisEntities
                        )
                    )
                }
                PrintLog.printDebug { if (delete == diagnosisEntities.size) "诊断日志删除成功" else "诊断日志删除失败" }
            } catch (e: Exception) {
                LogManager.exceptionHandling?.handle(
                    "1209022", JsonUtil.toJsonString(
                        diagnosisEntities
                    )
                )
            }
        }
    }

    /**
     * Stores the raw monitor string as the diagnosis jsonData without parsing it. A fresh logId is
     * generated on the caller's thread before the insert is queued.
     */
    fun saveMonitorIntoDiagnosis(monitorData: String) {
        PrintLog.printDebug{ "'监控'转换诊断日志：$monitorData"}
        val entity = DiagnosisEntity()
        entity.jsonData = monitorData
        entity.logId = StringUtil.generateLogId(logConfig.androidId)
        tableDiagnosisWriteExecutor.execute {
            try {
                PrintLog.printDebug{ "保存'监控'到诊断日志表：$entity"}
                val insert = diagnosisLogDao.insert(entity)
                if (insert <= 0) {
                    LogManager.exceptionHandling?.handle(
                        "1209020", JsonUtil.toJsonString(
                            entity
                        )
                    )
                }
                PrintLog.printDebug{ if (insert > 0) "诊断日志保存成功" else "诊断日志保存失败" }
            } catch (e: Exception) {
                LogManager.exceptionHandling?.handle(
                    "1209020", JsonUtil.toJsonString(
                        entity
                    )
                )
            }
        }
    }

    /**
     * Copies app-log rows into the diagnosis table and does not remove them from the app-log
     * table. An empty or null list returns before anything is queued.
     */
    fun saveLogIntoDiagnosis(
        appLogEntities: MutableList<AppLogEntity>,
        actionIdKey: String,
        actionDataKey: String
    ) {
        PrintLog.printDebug("日志转换诊断日志：", appLogEntities)
        if (CollectionUtil.isEmpty(appLogEntities)) {
            return
        }
        val diagnosisEntities = ArrayList<DiagnosisEntity>()
        for (appLogEntity in appLogEntities) {
            val entity = DiagnosisEntity()
            // Each row's JSON is restructured by extractLogData before it is stored.
            entity.jsonData = extractLogData(appLogEntity, actionIdKey, actionDataKey)
            // The diagnosis row reuses the app log's logId instead of generating a new one, so the
            // two rows share an id.
            entity.logId = appLogEntity.logId
            diagnosisEntities.add(entity)
        }
        tableDiagnosisWriteExecutor.execute {
            try {
                PrintLog.printDebug("保存'日志'到诊断日志表：", diagnosisEntities)
                val insertLongList = diagnosisLogDao.insert(diagnosisEntities)
                // Success is judged by the number of ids the DAO returns compared with the number
                // of entities built.
                if (insertLongList.size != diagnosisEntities.size) {
                    LogManager.exceptionHandling?.handle(
                        "1209020", JsonUtil.toJsonString(
                            diagnosisEntities
                        )
                    )
                }
                PrintLog.printDebug { if (insertLongList.size == diagnosisEntities.size) "诊断日志保存成功" else "诊断日志保存失败" }
            } catch (e: Exception) {
                LogManager.exceptionHandling?.handle(
                    "1209020", JsonUtil.toJsonString(
                        diagnosisEntities
                    )
                )
            }
        }
    }

    fun findDiagnosisLogBefore(timeMill: Long, limit: Int): List<DiagnosisEntity> {
        return try {
            diagnosisLogDao.selectByTime(timeMill, limit) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }


    ///
    /// 发送，成功记录
    ///

    /**
     * 更新发送成功条数
     *
     * @param timeMill 上报时间戳
     */
    fun upsertSendSuccessRecord(
        sendIncrease: Int,
        successIncrease: Int,
        timeMill: Long = System.currentTimeMillis(),
    ) {
        tableSendSuccessWriteExecutor.execute {
            try {
                PrintLog.printDebug{
                    "插入或者更新数据：sendIncrease=$sendIncrease, "+
                            "successIncrease=$successIncrease, timeMill=$timeMill"
                }
                var sendSuccessRecord: SendSuccessRecord?
                // 获取时间戳对应的天，格式为 yyyy-MM-dd
                val day = DateUtil.getDay(timeMill, "yyyy-MM-dd")
                sendSuccessRecord = sendSuccessRecordDao.selectByDay(day)
                if (sendSuccessRecord != null) { // 更新操作
                    // Adds to the stored totals. An existing row with send=10 and success=8
                    // becomes 13 and 10 after a call with sendIncrease=3 and successIncrease=2.
                    sendSuccessRecord.send += sendIncrease
                    sendSuccessRecord.success += successIncrease
                    val update = sendSuccessRecordDao.update(sendSuccessRecord)
                    PrintLog.printError {
                        if (update > 0) "记录更新成功" else "记录更新失败"
                    }
                } else {
                    // 插入操作
                    sendSuccessRecord = SendSuccessRecord().apply {
                        send = sendIncrease
                        success = successIncrease
                        logId = StringUtil.generateLogId(logConfig.androidId)
                        this.day = day
                    }
                    val insert = sendSuccessRecordDao.insert(sendSuccessRecord)
                    PrintLog.printError{if (insert >= 0) "记录插入成功" else "记录插入失败"}
                }
                PrintLog.printDebug{ "插入或者更新数据后 sendSuccessRecord = $sendSuccessRecord"}
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 查询timeMill之前的发送和成功记录
     */
    fun findSendSuccessRecordBefore(timeMill: Long): List<SendSuccessRecord> {
        return try {
            // A null result from the DAO becomes an empty list, and so does any exception.
            return sendSuccessRecordDao.selectDayBefore(timeMill) ?: ArrayList()
        } catch (e: Exception) {
            return ArrayList()
        }
    }


    /**
     * The delete count is only logged. Exceptions and partial deletes are not reported to
     * exceptionHandling.
     */
    fun deleteSendSuccessRecord(sendSuccessRecords: List<SendSuccessRecord>) {
        tableSendSuccessWriteExecutor.execute {
            try {
                PrintLog.printDebug("根据Id删除SendSuccessRecord数据：", sendSuccessRecords)
                val delete = sendSuccessRecordDao.delete(sendSuccessRecords)
                PrintLog.printDebug {
                    if (delete == sendSuccessRecords.size) "发送和成功记录删除成功" else "发送和成功记录删除失败"
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Queued on the app-log executor, so it runs after any earlier insert or delete of the same
     * rows. Failures are neither reported nor retried.
     */
    fun updateAppLog(appLogEntities: MutableList<AppLogEntity>) {
        tableAppLogWriteExecutor.execute {
            try {
                PrintLog.printDebug("更新数据：", appLogEntities)
                val update = realTimeLogDao.updateUploadCountByEntity(appLogEntities)
                PrintLog.printDebug{if (update == appLogEntities.size) "更新数据成功" else "更新数据失败"}
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 实时上报失败时更新uploadCount，并更新上报完成日志的时间
     */
    fun updateCurrentUploadLogTime(
        appLogEntity: AppLogEntity
    ) {
        // The upload-count update and the time change run in order on the app-log executor. An
        // exception in the update skips the onChange call.
        tableAppLogWriteExecutor.execute {
            try {
                // Passes the fixed value 1 with the entity's logId. A result other than 1 is only
                // logged.
                val upUploadCount = realTimeLogDao.updateUploadCountByLogId(
                    1, appLogEntity.logId
                )
                PrintLog.printDebug{ if (upUploadCount == 1) "实时上报失败更新uploadCount成功" else "实时上报失败更新uploadCount失败"}
                uploadTimeChange.onChange(appLogEntity.clientUnixTime)
                PrintLog.printDebug{ "更新上报完成日志的时间：${appLogEntity.clientUnixTime}"}
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Parses the stored jsonData and moves the original action id into a nested object under
     * actionDataKey, together with uploadCount and logId. The top-level action id is then
     * overwritten with a fixed code. With actionIdKey "a" and actionDataKey "d", {"a":"x"} becomes
     * {"a":"7700001","d":{"a":"x","uploadCount":2,"logId":…}}.
     */
    private fun extractLogData(logEntity: AppLogEntity?, actionIdKey: String, actionDataKey: String): String? {
        PrintLog.printDebug(
            "转换诊断日志：开始提取log数据，actionIdKey=" + actionIdKey + ", actionDataKey=" +
                    actionDataKey + ", logEntity=", logEntity
        )
        val jsonObject = JsonUtil.toJsonObj(logEntity?.jsonData)
        // When the JSON cannot be parsed, no changes are made and the null object is handed
        // straight to serialization.
        if (jsonObject != null) {
            val actionId = jsonObject[actionIdKey]
            jsonObject[actionIdKey] = "7700001"
            val dataModel = JSONObject()
            dataModel[actionIdKey] = actionId
            // A null entity gives 0 here and a null logId.
            dataModel["uploadCount"] = logEntity?.uploadCount ?: 0
            dataModel["logId"] = logEntity?.logId
            // Any existing value under actionDataKey is replaced by the nested object.
            jsonObject[actionDataKey] = dataModel
        }
        PrintLog.printDebug("提取后：", jsonObject)
        return JsonUtil.toJsonString(jsonObject)
    }

}
