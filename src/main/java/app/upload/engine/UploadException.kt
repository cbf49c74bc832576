/*
 * Throwable carrying a string error code; toString omits extra.
 */
package app.upload.engine

/**
 * 上传异常，携带错误码
 */
class UploadException(val code: String, message: String?, private val extra: Any?) : Throwable(message) {

    override fun toString(): String {
        return "UploadException(code=$code, message=$message)"
    }
}
