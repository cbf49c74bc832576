/*
 * Stores configuration entries in a local database, keeps a partial copy of their values in an
 * in-memory LRU cache, and keeps a version number in shared preferences. saveConfigToDB takes a
 * server result and may clear the table first. It raises the stored version, then loads every row
 * into a map keyed by name. Each incoming item is sorted into an insert, an update or a delete,
 * and the three batches are applied in that order. Reads block the calling thread while they run
 * on the IO dispatcher. db and mContext must be set before use.
 */
package com.velvafen.config

import android.content.Context
import androidx.collection.ArrayMap
import com.velvafen.config.been.ConfigResult
import com.velvafen.config.callback.ConfigErrorMsg
import com.velvafen.config.data.SharedPrefsManager
import com.velvafen.config.data.db.AppDatabase
import com.velvafen.config.data.db.ConfigDao
import com.velvafen.config.data.net.ConfigApi
import com.velvafen.config.scope.NormalScope
import com.velvafen.config.utils.DevLog
import com.velvafen.config.utils.LruCacheUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

abstract class BaseConfig {
    private val FLAG_CLEAR = 1
    private val VERSIONID = "versionId"
    var isDebug: Boolean = false
    var mContext: Context? = null
    lateinit var app_name: String //公用配置参数
    var city_id = "0" //城市id

    var errorMsg: ConfigErrorMsg? = null
    var db: AppDatabase? = null //数据库
    var api: ConfigApi? = null

    var lruCache: LruCacheUtils = LruCacheUtils()
    var timeOut: Long = 1300L

    val normalScope = NormalScope()
    /**
     * Lazy runs once, so mContext must be set before the first read; if it is still null then,
     * prefs stays null for good.
     */
    val prefs: SharedPrefsManager? by lazy {
        mContext?.let { SharedPrefsManager.newInstance(it) }
    }

    /**
     * Every access runs a full query again. The result is null when db or its dao is null, and an
     * empty map when the query throws.
     */
    private val listKey: ArrayMap<String?, ConfigResult.ResultBean?>?
        get() = runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    db?.configDao()?.findAll()?.toMap()
                } catch (e: Exception) {
                    ArrayMap()
                }
            }
        }

    /**
     * Keys are paramName, so a later bean with the same name replaces an earlier one. A null bean
     * is stored under a null key.
     */
    internal fun List<ConfigResult.ResultBean?>.toMap(): ArrayMap<String?, ConfigResult.ResultBean?> {
        return ArrayMap<String?, ConfigResult.ResultBean?>().apply {
            this@toMap.forEach { bean ->
                this[bean?.paramName] = bean
            }
        }
    }

    /**
     * Only refreshes names that are already cached with a non-empty value. For example, if "a" is
     * cached as "x", it becomes the new value; an uncached name is left out of memory.
     */
    private fun updateCache(dataItem: ConfigResult.ResultBean) {
        val value = lruCache.getFromMemory(dataItem.paramName)
        if (value != null && value.isNotEmpty()) {
            lruCache.addToMemory(dataItem.paramName, dataItem.paramValue)
        }
    }

    /**
     * 读取数据库中的全部配置
     */
    fun getConfigs(): List<ConfigResult.ResultBean>? {
        return runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    db?.configDao()?.findAll()
                } catch (e: Exception) {
                    arrayListOf()
                }
            }
        }
    }

    /**
     * An empty or unreadable table reports version 0, whatever number prefs still hold.
     */
    fun getVersionId(): Int {
        if (getConfigs().isNullOrEmpty()) {
            return 0
        }
        return prefs?.getInt(VERSIONID, 0) ?: return 0
    }

    suspend fun saveConfigToDB(result: ConfigResult): String {
        return try {
            DevLog.e("ConfigSize", result.result?.size.toString())
            val configDao = db?.configDao()
            // Runs before listKey is read, so after a clear every incoming item is treated as new.
            if (FLAG_CLEAR == result.clearFlag && configDao != null) {
                configDao.deleteAll()
            }
            // The version only moves upward, and it is written before any row changes.
            if (result.versionId > (prefs?.getInt(VERSIONID, 0) ?: 0)) {
                prefs?.putInt(VERSIONID, result.versionId)
            }

            //取出所有数据库数据
            val oldValues = listKey

            val newList = ArrayList<ConfigResult.ResultBean>()
            val ids = ArrayList<Int>()
            val updateList = ArrayList<ConfigResult.ResultBean>()

            //存入变更的数据
            result.result?.forEach { dataItem ->
                val oldItem = oldValues?.get(dataItem.paramName)
                if (oldItem == null) {
                    //新项 存入
                    newList.add(dataItem)
                    updateCache(dataItem)
                } else {
                    //已存在 需要更新 或被删除
                    if (dataItem.delFlag == 1) {
                        ids.add(oldItem.id)
                        lruCache.removeMemory(dataItem.paramName)
                    } else {
                        // Keeps the stored row, including its id, and replaces only the value.
                        oldItem.paramValue = dataItem.paramValue
                        updateList.add(oldItem)
                        updateCache(oldItem)
                    }
                }
            }

            if (newList.isNotEmpty() && configDao != null) {
                configDao.saveAll(newList)
            }

            if (updateList.isNotEmpty() && configDao != null) {
                configDao.update(updateList)
            }

            if (ids.isNotEmpty() && configDao != null) {
                configDao.deleteByIds(ids)
            }
            "ok"
        } catch (e: Exception) {
            e.printStackTrace()
            "fail"
        }
    }

    /**
     * 更新or删除 配置
     */
    suspend fun updateOrDel(configDao: ConfigDao?, dataItem: ConfigResult.ResultBean) {
        // Works by name, one item at a time, and skips the lookup that saveConfigToDB does.
        if (dataItem.delFlag != 1) {
            configDao?.updateByName(dataItem.paramName, dataItem.paramValue)
            updateCache(dataItem)
        } else {
            configDao?.deleteByName(dataItem.paramName)
            lruCache.removeMemory(dataItem.paramName)
        }
    }
}
