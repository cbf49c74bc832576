/*
 * Reads, fetches, stores and deletes named configuration values, using a local database, an
 * in-memory cache and a network API held by the superclass. init must run before anything else,
 * because it sets the database and the API. Until then, lookups that miss the cache return null or
 * their default, and background operations silently do nothing. The synchronous getters block the
 * caller with runBlocking on the IO dispatcher. delete, getAllConfig and both updateConfig
 * overloads instead launch work in normalScope and report back through ConfigCallback or the
 * errorMsg listener.
 */
package com.velvafen.config

import android.app.Application
import android.text.TextUtils
import com.velvafen.config.been.ConfigResult
import com.velvafen.config.callback.ConfigCallback
import com.velvafen.config.data.db.AppDatabase
import com.velvafen.config.data.net.ConfigApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Interceptor

class ConfigManager : BaseConfig() {

    companion object {
        private const val TAG = "AppConfig"

        /**
         * The lazy singleton is built once under a lock, so every caller shares the same cache,
         * database and API that init sets.
         */
        @JvmStatic
        val instance: ConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ConfigManager() }
    }

    /**
     * 1. 普通模式，如果表中不存在则返回defaultValue，存在则返回库中的值
     */
    fun getConfigByDb(name: String?, defaultValue: String?): String? {
        // The memory cache is checked first, and a hit skips both the database read and the
        // timeout.
        var configValue = lruCache.getFromMemory(name)
        if (configValue == null) {
            configValue = runBlocking {
                withContext(Dispatchers.IO) {
                    try {
                        // A timeout throws a cancellation exception, which the catch below turns
                        // into null and so into defaultValue, so a slow read never blocks the
                        // caller longer than timeOut.
                        withTimeout(timeOut) {
                            // Before init, db is null, so the lookup yields null and the caller
                            // gets defaultValue.
                            val configDao = db?.configDao() ?: return@withTimeout null
                            val bean = configDao.findByName(name)
                            bean?.paramValue
                        }
                    } catch (e: Exception) {
                        errorMsg?.onErrorMsg("getConfigByDb--$name", e.toString())
                        null
                    }
                }
            }
            // Null here means no row, no database yet, or a row with no value, and each of these
            // falls back to defaultValue.
            // Only a value read from the table is stored, so the next call for this name is
            // answered from memory without reading the table.
            if (configValue == null) {
                configValue = defaultValue
            } else {
                lruCache.addToMemory(name, configValue)
            }
        }
        return configValue
    }

    /**
     * 删除某一个配置
     */
    fun delete(paramName: String) {
        // This runs in the background, so the caller returns before the row is removed, and
        // failures are reported to errorMsg rather than to the caller.
        normalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val configDao = db?.configDao() ?: return@withContext
                    configDao.deleteByName(paramName)
                } catch (e: Exception) {
                    errorMsg?.onErrorMsg("delete--$paramName", e.toString())
                }
            }
        }
    }

    /**
     * 获取所有配置，存储到db中去
     * @param callBack 结果回调
     */
    fun getAllConfig(callBack: ConfigCallback?) {
        normalScope.launch {
            try {
                val configApi = api ?: return@launch
                // A null response ends the call without invoking either callback.
                val result = configApi.updatedConfigs(getVersionId()) ?: return@launch
                // Success needs status "ok", non-null content and a save status of "ok". Every
                // other outcome reaches onFail with the response's errorCode and errorMsg, so a
                // failed save after an "ok" response still reports the server's fields.
                if ((result.status == "ok") && result.content != null) {
                    val status = saveConfigToDB(result.content!!)
                    if (status == "ok") {
                        callBack?.onSuccess()
                        return@launch
                    }
                }
                callBack?.onFail("errorCode:${result.errorCode}" + "--" + "errorMsg:${result.errorMsg}")
            } catch (e: Exception) {
                callBack?.onFail("$e")
            }
        }
    }

    /**
     * @param paramName 获取配置名称
     * @return ResultBean
     */
    fun getConfig(paramName: String): ConfigResult.ResultBean? {
        // This blocks the caller until the IO read finishes. Unlike getConfigByDb, it applies no
        // timeout and never consults the memory cache.
        return runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    val configDao = db?.configDao() ?: return@withContext null
                    configDao.findByName(paramName)
                } catch (e: Exception) {
                    errorMsg?.onErrorMsg("getConfig--$paramName", e.toString())
                    null
                }
            }
        }
    }

    /**
     * 2. 直接访问网络配置，访问失败后返回默认值
     *
     * @param name 获取配置名称
     * @param defaultValue 默认值
     * @return 配置值
     */
    fun getConfigByNet(name: String, defaultValue: String?): String? {
        val value = runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    val configApi = api ?: return@withContext null
                    // Status "ok" returns the content's value, or null if there is no content. Any
                    // other status returns defaultValue. A null response falls through to the null
                    // below.
                    configApi.getConfigFromNet(name)?.let {
                        if (it.status == "ok") {
                            return@withContext it.content?.paramValue
                        } else {
                            return@withContext defaultValue
                        }
                    }
                    null
                } catch (e: Exception) {
                    errorMsg?.onErrorMsg("getConfigByNet--$name", e.toString())
                    defaultValue
                }
            }
        }
        // Null and empty strings both map to defaultValue, so an "ok" response carrying "" counts
        // as missing.
        return if (TextUtils.isEmpty(value)) {
            defaultValue
        } else {
            value
        }
    }

    /**
     * Each call replaces the database and API instances that all other methods read.
     */
    fun init(ctx: Application, interceptor: List<Interceptor>?, apiHost: String) {
        mContext = ctx
        db = AppDatabase.getInstance(ctx)
        api = ConfigApi.create(interceptor, apiHost)
    }

    /**
     * 是否是debug模式
     */
    fun isDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    /**
     * 保存配置到db，如果已经存在，则按照逻辑判断进行更新或者删除
     */
    suspend fun saveConfig(item: ConfigResult.ResultBean) {
        withContext(Dispatchers.IO) {
            val configDao = db?.configDao() ?: return@withContext
            // The lookup by name decides between inserting and updateOrDel, so a name stored for
            // the first time is saved exactly as sent.
            val bean = configDao.findByName(item.paramName)
            if (bean == null) {
                configDao.save(item)
            } else {
                updateOrDel(configDao, item)
            }
        }
    }

    fun setAppName(app_name: String) {
        this.app_name = app_name
    }

    fun setCityId(cityId: String) {
        city_id = cityId
    }

    /**
     * 设置方法超时时间
     */
    fun setMethodTimeOut(timeOut: Long) {
        // getConfigByDb passes this to withTimeout, which takes it as milliseconds.
        this.timeOut = timeOut
    }

    /**
     * 通过参数更新配置
     * @param item 配置内容
     */
    fun updateConfig(item: ConfigResult.ResultBean) {
        normalScope.launch {
            try {
                // saveConfig can throw from the DAO, and with no callback on this overload the
                // error goes only to errorMsg.
                saveConfig(item)
            } catch (e: Exception) {
                errorMsg?.onErrorMsg("updateConfig--${item.paramName}", e.toString())
            }
        }
    }

    /**
     * 根据name更新配置
     * @param name 配置名称
     * @param callBack 回调
     */
    fun updateConfig(name: String, callBack: ConfigCallback?) {
        normalScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val configApi = api ?: return@withContext
                    val result = configApi.getConfigFromNet(name) ?: return@withContext
                    // Status "ok" triggers onSuccess even when content is null and nothing was
                    // saved, while a null response returns without either callback.
                    if (result.status == "ok") {
                        result.content?.let { saveConfig(it) }
                        callBack?.onSuccess()
                    } else {
                        callBack?.onFail(result.errorMsg)
                    }
                } catch (e: Exception) {
                    callBack?.onFail("$e")
                }
            }
        }
    }
}
