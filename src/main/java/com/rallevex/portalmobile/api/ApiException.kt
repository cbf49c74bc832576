/*
 * Maps exceptions from network calls to an error code and a user-facing message. It turns that
 * pair into a ResponseBody with error status, so callers get a body instead of an exception.
 */
package com.rallevex.portalmobile.api

import com.alibaba.fastjson.JSONException
import com.rallevex.portalmobile.entity.ResponseBody
import org.apache.http.conn.ConnectTimeoutException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络请求错误异常
 */
class ApiException(
    private val errorCode: String,
    override val message: String,
    private val causeError: Throwable? = null
) : RuntimeException(message, causeError) {
    companion object {
        /**
         * convertError copies this into ResponseBody.status, and ApiCall compares against it.
         */
        const val STATUS_ERROR = "error"
        const val TOKEN_INVALID = "302"

        private const val CODE_NET_ERROR = "4000"
        private const val CODE_TIMEOUT = "4080"
        private const val CODE_JSON_PARSE_ERROR = "4010"
        private const val CODE_SERVER_ERROR = "5000"

        /**
         * Preference file and key cleared when the token becomes invalid.
         */
        const val SPF_USER_DETAIL = "detail"
        const val SPF_NAME_USER_REPOSITORY = "spf_user_repository"

        fun build(e: Throwable): ApiException {
            // Timeout and UnknownHostException cases come before IOException because they are
            // IOException subclasses. If IOException came first, they would get the generic
            // network message.
            return when (e) {
                is HttpException -> ApiException(
                    CODE_NET_ERROR,
                    "网络异常(${e.code()}, ${e.message()})"
                )
                is UnknownHostException -> ApiException(
                    CODE_NET_ERROR,
                    "网络连接失败，请检查后再试"
                )
                is ConnectTimeoutException, is SocketTimeoutException -> ApiException(
                    CODE_TIMEOUT,
                    "请求超时，请稍后再试"
                )
                is IOException -> ApiException(CODE_NET_ERROR, "网络异常(${e.message})")
                is JSONException -> ApiException(CODE_JSON_PARSE_ERROR, "数据解析错误，请稍后再试")
                else -> ApiException(CODE_SERVER_ERROR, "系统错误(${e.message})")
            }
        }
    }

    /**
     * build never passes causeError, so this is null for instances made there.
     */
    override val cause: Throwable?
        get() = causeError

    fun convertError(): ResponseBody {
        val body = ResponseBody()
        body.status = STATUS_ERROR
        body.errorCode = errorCode
        body.errorMsg = message
        return body
    }
}
