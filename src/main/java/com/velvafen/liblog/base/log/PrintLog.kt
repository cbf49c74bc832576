/*
 * Writes debug and error messages to the Android log under one fixed tag, and only while isDebug
 * is true. The public overloads pass their text to the private ones that take a tag. The lambda
 * forms check isDebug before calling call, so no message text is built when logging is off. In the
 * overloads that take an object, obj is added after msg with one space between them.
 */
package com.velvafen.liblog.base.log

import android.util.Log

object PrintLog {

    private const val TAG = "DadaLogMonitorManager"
    var isDebug = false

    private fun printDebug(tag: String, msg: String) {
        if (isDebug) {
            Log.d(tag, msg)
        }
    }

    private fun printError(tag: String, msg: String) {
        if (isDebug) {
            Log.e(tag, msg)
        }
    }

    fun printDebug(msg: String) {
        printDebug(TAG, msg)
    }

    fun <T> printDebug(msg: String, obj: T) {
        if (isDebug) {
            printDebug("$msg $obj")
        }
    }

    fun printDebug(msg: String = "", call: () -> Any) {
        if (isDebug) {
            printDebug(msg, call())
        }
    }

    fun printError(msg: String) {
        printError(TAG, msg)
    }

    fun <T> printError(msg: String, obj: T) {
        if (isDebug) {
            printError("$msg $obj")
        }
    }

    fun printError(msg: String = "", call: () -> Any) {
        if (isDebug) {
            printError(msg, call())
        }
    }
}
