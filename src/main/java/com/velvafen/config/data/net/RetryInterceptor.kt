/*
 * Repeats a request that gets a non-success response, making at most three attempts in all.
 */
package com.velvafen.config.data.net

import com.velvafen.config.utils.DevLog

import okhttp3.Interceptor
import okhttp3.Response

object RetryInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        var tryCount = 0
        val maxLimit = 3
        // With maxLimit 3, tryCount runs 0, 1, 2: the first call plus two retries. Each failed
        // response is closed before proceeding again, and the last response is returned even if it
        // failed.
        while (!response.isSuccessful && tryCount < maxLimit - 1) {
            DevLog.e("intercept", "Request is not successful - $tryCount")

            tryCount++

            // retry the request
            response.close()
            response = chain.proceed(request)
        }

        return response
    }
}
