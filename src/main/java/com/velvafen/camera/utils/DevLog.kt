/*
 * Wraps android.util.Log behind a compile-time switch. With isDebug false, every call returns at
 * once. When it is enabled, a null message is dropped silently and any other message is logged
 * through toString().
 */
package com.velvafen.camera.utils

import android.util.Log

object DevLog {
    /**
     * This is a constant, so the five methods can only be enabled by editing this value.
     */
    private const val isDebug = false

    fun d(tag: String?, msg: Any?) {
        if (!isDebug) return
        if (msg == null) {
        } else {
            Log.d(tag, msg.toString())
        }
    }

    fun e(tag: String?, msg: Any?) {
        if (!isDebug) return
        if (msg == null) {
        } else {
            Log.e(tag, msg.toString())
        }
    }

    fun i(tag: String?, msg: Any?) {
        if (!isDebug) return
        if (msg == null) {
        } else {
            Log.i(tag, msg.toString())
        }
    }

    fun v(tag: String?, msg: Any?) {
        if (!isDebug) return
        if (msg == null) {
        } else {
            Log.v(tag, msg.toString())
        }
    }

    fun w(tag: String?, msg: Any?) {
        if (!isDebug) return
        if (msg == null) {
        } else {
            Log.w(tag, msg.toString())
        }
    }
}
