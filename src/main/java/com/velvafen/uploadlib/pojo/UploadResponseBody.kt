package com.velvafen.uploadlib.pojo

import android.text.TextUtils

import com.alibaba.fastjson.JSONException

import app.file.JsonUtils

/**
 * handle the upload response body
 */
class UploadResponseBody {

    // 是否成功
    var status: String? = null
    var finalUploadUrl: String? = null
    var error: String? = null
    var code: Int? = null
    // 实际返回content
    var content: String? = null
    // 实际返回Url
    var url: String? = null
    var key: String? = null
    var errorCode: String? = null
    // 错误信息
    var errorMsg: String? = null

    //业务异常信息
    var msg: String? = null

    /**
     * 用于已知字段类型的反序列化，Json字符串转为相应的对象
     */
    fun <T> contentAsObject(clzz: Class<T>): T? {
        // Parse errors are printed and swallowed, so callers get null instead of an exception.
        try {
            return JsonUtils.parseJson(content, clzz)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Only the exact status "ok" counts as success; null or "fail" does not.
     */
    val isOk: Boolean
        get() = OK == status

    companion object {
        private const val OK = "ok"

        fun success(): UploadResponseBody {
            return UploadResponseBody().apply {
                this.status = OK
            }
        }

        /**
         * finalUploadUrl may be null here; the status is still ok.
         */
        fun success(finalUploadUrl: String?): UploadResponseBody {
            return UploadResponseBody().apply {
                this.status = OK
                this.finalUploadUrl = finalUploadUrl
            }
        }

        /**
         * Every failure factory sets status to "fail", which isOk reports as false.
         */
        fun failedCode(errorCode: String?): UploadResponseBody {
            return UploadResponseBody().apply {
                this.status = "fail"
                this.errorCode = errorCode
            }
        }

        fun failedMsg(errorMsg: String?): UploadResponseBody {
            return UploadResponseBody().apply {
                this.status = "fail"
                this.errorMsg = errorMsg
            }
        }

        fun failed(errorCode: String?, errorMsg: String?): UploadResponseBody {
            return UploadResponseBody().apply {
                this.status = "fail"
                this.errorCode = errorCode
                this.errorMsg = errorMsg
            }
        }
    }

    /**
     * True for both null and empty content.
     */
    fun theContentIsEmpty(): Boolean {
        return TextUtils.isEmpty(content)
    }
}
