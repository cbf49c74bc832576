/*
 * Generic response wrapper with a status flag, a typed payload and an error code and message.
 * Every field is nullable and starts as null.
 */
package com.velvafen.config.been

class BaseResult<T>  {
    /**
     * status:返回值状态标识
     * content:返回值
     * errorCode:错误码
     * errorMsg:错误信息
     */
    var status: String? = null
    var content: T?=null
    var errorCode: String? = null
    var errorMsg: String? = null

    /**
     * Any null field prints as the text null.
     */
    override fun toString(): String {
        return "BaseResult{" +
                "status='" + status + '\''.toString() +
                ", content=" + content +
                ", errorCode='" + errorCode + '\''.toString() +
                ", errorMsg='" + errorMsg + '\''.toString() +
                '}'.toString()
    }
}
