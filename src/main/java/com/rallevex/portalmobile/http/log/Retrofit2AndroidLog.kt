package com.rallevex.portalmobile.http.log

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes the lines of the HTTP logging interceptor to the Android log under the given tag.
 */
class Retrofit2AndroidLog(private val tag: String) : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d(tag, message)
    }
}
