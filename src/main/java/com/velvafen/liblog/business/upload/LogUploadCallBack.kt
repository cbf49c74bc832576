/*
 * Declares the three outcomes of one log upload, each also given the uploaded JSON: a
 * server-accepted body, a rejected or unparsable body, or a request error message.
 */
package com.velvafen.liblog.business.upload

import com.velvafen.liblog.base.http.DaDaResponseBody

interface LogUploadCallBack {

    /**
     * 日志上传成功
     */
    fun onSuccess(daResponseBody: DaDaResponseBody, jsonData: String?)

    /**
     * 日志上传返回失败
     */
    fun onFailed(daResponseBody: DaDaResponseBody?, jsonData: String?)

    /**
     *  日志上传失败，http请求错误
     */
    fun onError(msg: String?, jsonData: String?)
}
