/*
 * Keeps up to 200 config strings in memory and evicts the least recently used; null keys and null
 * values are ignored.
 */
package com.velvafen.config.utils

import android.util.LruCache

/**
 * 配置的内存缓存，null key 不缓存
 */
class LruCacheUtils {
    private val cache = LruCache<String, String>(200)

    fun getFromMemory(key: String?): String? {
        return if (key == null) null else cache.get(key)
    }

    fun addToMemory(key: String?, value: String?) {
        if (key != null && value != null) cache.put(key, value)
    }

    fun removeMemory(key: String?) {
        if (key != null) cache.remove(key)
    }
}
