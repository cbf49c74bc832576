/*
 * Wraps one private SharedPreferences file, named by PREFERENCES, behind typed boolean and int
 * getters and setters. Every newInstance call builds a new wrapper, but all of them open the same
 * file, so a value written through one is read back by the others.
 */
package com.velvafen.camera.manager

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsManager private constructor(context: Context) {

    private val preferences: SharedPreferences

    private val context: Context
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so the
     * caller gets no success or failure result.
     */
    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    companion object {
        private const val PREFERENCES = "sPrefs"

        /**
         * Returns a new wrapper on every call; nothing is cached here.
         */
        @Synchronized
        fun newInstance(context: Context): SharedPrefsManager {
            return SharedPrefsManager(context)
        }
    }

    init {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        this.context = context
    }


}
