package com.velvafen.uploadlib.pojo

class UploadApiResponse<T> {
    companion object {
        const val OK = "ok"
        private const val UNKNOWN_ERROR = "unknown_error"

        @JvmStatic
        fun <T> unknownError(error: Throwable): UploadApiResponse<T> {
            val baseResult = UploadApiResponse<T>()
            baseResult.status = UNKNOWN_ERROR
            baseResult.errorMsg = error.message
            return baseResult
        }
    }

    var status: String? = null
    var content: T? = null
    var errorCode: String? = null
    var errorMsg: String? = null

    val isOk get() = OK == status

    override fun toString(): String {
        return "BaseResult{" +
                "status='" + status + '\''.toString() +
                ", content=" + content +
                ", errorCode='" + errorCode + '\''.toString() +
                ", errorMsg='" + errorMsg + '\''.toString() +
                '}'.toString()
    }
}
