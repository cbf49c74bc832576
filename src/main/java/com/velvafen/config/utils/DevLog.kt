/*
 * Wraps Android's Log so that a message prints only when the shared config reports debug mode and
 * the message is non-null. Each level calls toString on the message before logging it.
 */
package com.velvafen.config.utils

import android.util.Log

import com.velvafen.config.ConfigManager

object DevLog {
    /**
     * Read once, when this object is first accessed, so a later change to ConfigManager's flag is
     * not seen here.
     */
    private val isDebug: Boolean = ConfigManager.instance.isDebug

    fun i(tag: String?, msg: Any?) {
        if (isDebug && msg != null) {
            Log.i(tag, msg.toString())
        }
    }

    fun d(tag: String?, msg: Any?) {
        if (isDebug && msg != null) {
            Log.d(tag, msg.toString())
        }
    }

    fun e(tag: String?, msg: Any?) {
        if (isDebug && msg != null) {
            Log.e(tag, msg.toString())
        }
    }

    fun w(tag: String?, msg: Any?) {
        if (isDebug && msg != null) {
            Log.w(tag, msg.toString())
        }
    }

    fun v(tag: String?, msg: Any?) {
        if (isDebug && msg != null) {
            Log.v(tag, msg.toString())
        }
    }
}
