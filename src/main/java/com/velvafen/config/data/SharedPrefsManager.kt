/*
 * Wraps the private preferences file named by PREFERENCES with typed getters and putters for
 * boolean, int and string values. Each newInstance call builds a fresh wrapper, but all of them
 * read and write the same file, so a value written through one wrapper is seen by the others.
 */
package com.velvafen.config.data

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsManager
/**
 * @param context 上下文
 */
private constructor(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }
    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }
    fun getString(key: String, defValue: String): String? {
        return preferences.getString(key, defValue)
    }
    // apply updates the in-memory values at once and writes to disk in the background, so a get
    // that follows sees the new value even before it is stored.
    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    companion object {

        private const val PREFERENCES = "sPrefs"

        @Synchronized
        fun newInstance(context: Context): SharedPrefsManager {
            return SharedPrefsManager(context)
        }
    }
}
