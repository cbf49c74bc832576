/*
 * Adds the common PortalHeader headers to every outgoing OkHttp request, plus a
 * "Verification-Hash" header. That hash is built from the query string for GET requests, from the
 * body text for POST requests, and from an empty string for any other method. The headers are
 * copied onto a new builder of the original request, so the hash is computed from the request as
 * it arrived in the chain.
 */
package com.rallevex.portalmobile.http.interceptor

import com.rallevex.portalmobile.http.PortalHeader
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

/**
 * 网络拦截器
 */
class NetInterceptor : Interceptor {
    companion object {
        @JvmStatic
        val instance = NetInterceptor()
    }

    /**
     * 截取post 的json格式参数
     */
    private fun bodyToString(request: RequestBody?): String? {
        // A body that declares no content type yields an empty string before anything is written
        // out.
        val contentType = request!!.contentType() ?: return ""
        try {
            val buffer = Buffer()
            request.writeTo(buffer)
            // The content type's own charset is used, with UTF-8 as the fallback when it names
            // none.
            val charset = request.contentType()?.charset(Charset.forName("UTF-8"))

            if (charset != null) return buffer.readString(charset)
            return null
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Reached only when writing the body to the buffer fails, so the hash is then taken over
        // an empty string.
        return ""
    }

    private fun getQueryUrl(urls: String): String {
        return if (urls.contains("?")) {
            // Returns the text between the first and second '?'; for example, "host/p?a=1&b=2"
            // gives "a=1&b=2".
            val arr = urls.split("\\?".toRegex()).toTypedArray()
            arr[1]
        } else {
            ""
        }
    }


    private fun getVerificationHash(request: Request): String{
        var postMethod = request.method()
        // The method is matched by exact, case-sensitive string comparison; a null body text is
        // turned into an empty string before hashing.
        var bodyHash =
            if (postMethod.equals("GET")) {
                getQueryUrl(request.url().toString())
            } else if(postMethod.equals("POST")){
                bodyToString(request.body())
            } else {
                ""
            }
        return PortalHeader.getVerificationHash(bodyHash?:"")
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var original = chain.request()
        val builder = original.newBuilder()

        val headerMap = PortalHeader.headerMap()
        //设置请求头部
        for ((key, value) in headerMap) {
            // If a header name or value is rejected, the same key is added again with an empty
            // value, so the key is still sent.
            try {
                builder.addHeader(key, value)
            } catch (e: Exception) {
                builder.addHeader(key, "")
            }
        }
        builder.addHeader("Verification-Hash", getVerificationHash(original))
        return chain.proceed(builder.build())
    }

}
