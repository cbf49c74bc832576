package com.velvafen.liblog.base.thread

/**
 * 携带数据的Runnable
 */
abstract class CustomRunnable<T>(val data: T) : Runnable
