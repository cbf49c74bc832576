/*
 * Result of an HTTP call: status is the string ok or fail, and the companion factories build each
 * variant, so callers can test isOk instead of comparing strings.
 */
package com.velvafen.liblog.base.http

class DaDaResponseBody {

    /**
     * A fresh instance counts as failed until success() or a caller sets status to ok.
     */
    var status = FAILED

    var errorCode: String? = null

    var errorMsg: String? = null

    var content: String? = null

    /**
     * Set from the factories' netFailed flag, separately from errorCode and errorMsg.
     */
    var netWorkFailed = false

    val isOk: Boolean
        get() = OK == status

    companion object {

        private const val OK = "ok"
        private const val FAILED = "fail"

        fun failed(errorCode: String?, errorMsg: String?, netFailed: Boolean = false): DaDaResponseBody {
            val body = DaDaResponseBody()
            body.status = FAILED
            body.errorCode = errorCode
            body.errorMsg = errorMsg
            body.netWorkFailed = netFailed
            return body
        }

        /**
         * With only a message, errorCode stays null; failedCode mirrors this and leaves errorMsg
         * null.
         */
        fun failed(errorMsg: String?, netFailed: Boolean = false): DaDaResponseBody {
            val body = DaDaResponseBody()
            body.status = FAILED
            body.errorMsg = errorMsg
            body.netWorkFailed = netFailed
            return body
        }

        fun failedCode(errorCode: String?, netFailed: Boolean = false): DaDaResponseBody {
            val body = DaDaResponseBody()
            body.status = FAILED
            body.errorCode = errorCode
            body.netWorkFailed = netFailed
            return body
        }

        fun success() : DaDaResponseBody{
            val body = DaDaResponseBody()
            body.status = OK
            return body
        }
    }

}
