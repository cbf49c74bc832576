/*
 * OkHttp interceptor that adds the common headers from PortalHeader to each request. It also adds
 * a Verification-Hash header, computed over the query string for GET or over the body for POST. A
 * single shared instance is exposed through getInstance, and ConfigApi.create installs it when no
 * other interceptors are given.
 */
package com.velvafen.config.data.net

import java.io.IOException
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.Buffer

class NetInterceptor : Interceptor {
    companion object {
        private val instance = NetInterceptor()

        @JvmStatic
        fun getInstance(): NetInterceptor {
            return instance
        }
    }

    /**
     * 请求体
     */
    private fun bodyToString(body: RequestBody): String? {
        // With no content type there is no charset to read the body with, so the body hashes as an
        // empty string.
        if (body.contentType() == null) return ""
        val buffer = Buffer()
        return try {
            body.writeTo(buffer)
            // Falls back to UTF-8 when the content type names no charset.
            val charset = body.contentType()!!.charset(Charset.forName("UTF-8"))
            charset?.let { buffer.readString(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 获得 URL 中 ? 后面的内容
     */
    private fun getQueryUrl(url: String): String {
        return if (url.contains("?")) {
            // Takes the text after the first question mark, so a URL ending in ?paramName=a yields
            // paramName=a.
            url.split("\\?".toRegex()).toTypedArray()[1]
        } else {
            ""
        }
    }

    private fun getVerificationHash(request: Request): String? {
        val method = request.method()
        var content: String? = ""
        // Methods other than GET and POST hash an empty content.
        if ("GET" == method) {
            val url = request.url().toString()
            content = getQueryUrl(url)
        } else if ("POST" == method) {
            content = bodyToString(request.body()!!)
        }
        return PortalHeader.getVerificationHash(content ?: "")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        for ((key, value) in PortalHeader.headerMap()) {
            // If OkHttp rejects a header value, an empty value is added in its place.
            try {
                builder.addHeader(key, value)
            } catch (e: Exception) {
                builder.addHeader(key, "")
            }
        }
        val uId = getVerificationHash(request)
        if (uId != null) {
            builder.addHeader("Verification-Hash", uId)
        }

        return chain.proceed(builder.build())
    }
}
