/*
 * A single-method fun interface, so Kotlin callers can pass a lambda that takes the new time.
 */
package com.velvafen.liblog.business.persistent

/**
 * 日志上传时间变化的回调
 */
fun interface LogUploadTimeChange {
    fun onChange(time: Long)
}
