/*
 * Signs each outgoing request with a hash header computed from its encoded query string.
 */
package app.upload.engine

import java.math.BigInteger
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为请求添加签名头 Verification-Hash：请求参数串(query)的 MD5；已带该头的请求不变
 */
class HashHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(HASH_KEY) != null) return chain.proceed(request)
        // A request without a query hashes the empty string.
        val query = request.url().encodedQuery() ?: ""
        val digest = MessageDigest.getInstance("MD5").digest(query.toByteArray())
        // BigInteger with signum 1 reads the digest as a positive number, and %032X pads it to 32
        // uppercase hex digits, keeping leading zeros.
        val hash = String.format("%032X", BigInteger(1, digest))
        return chain.proceed(request.newBuilder().header(HASH_KEY, hash).build())
    }

    companion object {
        private const val HASH_KEY = "Verification-Hash"
    }
}
