/*
 * Stores and reads response-monitor rows through ResponseMonitorDao. Inserts and deletes are
 * queued onto one worker thread, so they run one at a time in submission order and return before
 * the database work is done. Queries run on the caller's thread. init must be called first;
 * otherwise each method fails on the uninitialized DAO, and that exception is caught and logged.
 */
package com.velvafen.liblog.monitor.persistence

import com.velvafen.liblog.base.entity.db.ResponseMonitorEntity
import com.velvafen.liblog.base.log.PrintLog
import com.velvafen.liblog.base.room.LogDatabase
import com.velvafen.liblog.base.room.ResponseMonitorDao
import com.velvafen.liblog.base.thread.CustomDiscardOldestPolicy
import com.velvafen.liblog.business.LogManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 存储相关业务
 */
class StorageController {
    private lateinit var responseMonitorDao: ResponseMonitorDao
    private var logDatabase: LogDatabase? = null // 数据库

    // 只创建单线程保证数据插入的顺序
    private val singleThreadPool = ThreadPoolExecutor(
        1,
        1,
        0,
        TimeUnit.SECONDS,
        LinkedBlockingQueue(128),
        CustomDiscardOldestPolicy(LogManager.Companion.exceptionHandling)
    )

    fun init(logDatabase: LogDatabase) {
        this.logDatabase = logDatabase
        responseMonitorDao = this.logDatabase!!.ResponseMonitorDao()
    }

    fun saveResponseData(
        domain: String?,
        uri: String?,
        status: String?,
        tookMs: Long
    ) {
        singleThreadPool.execute(Runnable {
            try {
                PrintLog.printDebug { "插入接口监控数据 domain: $domain -- uri: $uri -- status: $status -- ms: $tookMs -- createTime=" + System.currentTimeMillis() }
                // Checked inside the task, so invalid input is skipped without notice; a call
                // timed at 0 ms is dropped too.
                if (domain.isNullOrEmpty() || uri.isNullOrEmpty() || status.isNullOrEmpty() || tookMs <= 0) {
                    return@Runnable
                }
                val entity = ResponseMonitorEntity()
                entity.domain = domain
                entity.uri = uri
                entity.status = status
                entity.cost = tookMs
                val insert: Long = responseMonitorDao.insert(entity)
                PrintLog.printDebug { if (insert >= 0) "接口监控数据插入成功" else "接口监控数据插入失败" }
            } catch (e: Exception) {
                PrintLog.printError { "接口监控数据插入失败: message = " + e.message }
            }
        })
    }

    fun findResponseMonitorBefore(timeMill: Long, limit: Int): List<ResponseMonitorEntity> {
        try {
            val list = responseMonitorDao.selectByTime(timeMill, limit)
            // A null result and a failed query both yield an empty list, so callers cannot tell
            // them apart.
            return list ?: ArrayList()
        } catch (e: Exception) {
            PrintLog.printError { "接口监控数据查询失败: message = " + e.message }
        }
        return ArrayList()
    }

    fun deleteFromResponseMonitor(entities: List<ResponseMonitorEntity>) {
        // Queued behind any earlier inserts, so rows saved before this call are written before the
        // delete runs.
        singleThreadPool.execute(Runnable {
            try {
                val deleteByEntity = responseMonitorDao.deleteByEntity(entities)
                PrintLog.printDebug {
                    // Logged as success only when the deleted count equals the list size.
                    if (deleteByEntity == entities.size)
                        "接口监控数据删除成功"
                    else
                        "接口监控数据删除失败"
                }
            } catch (e: Exception) {
                PrintLog.printError { "接口监控数据删除失败: message = " + e.message }
            }
        })
    }
}
