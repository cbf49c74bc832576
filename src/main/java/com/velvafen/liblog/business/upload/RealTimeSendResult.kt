/*
 * A plain interface, not a fun interface, so Kotlin callers implement it with an object
 * expression.
 */
package com.velvafen.liblog.business.upload

/**
 * 实时日志发送成功的回调
 */
interface RealTimeSendResult {
    fun onSuccess()
}
