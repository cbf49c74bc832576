/*
 * Receives the outcome of one MonitorSender.postAsync upload; onFail and onErr also get back the
 * submitted JSON so the caller can keep it.
 */
package com.velvafen.liblog.monitor.upload

import com.alibaba.fastjson.JSONObject
import com.velvafen.liblog.base.http.DaDaResponseBody

interface MonitorHttpCallback {
    /**
     * 上传成功
     */
    fun onOk(responseBody: DaDaResponseBody)

    /**
     * 上传之后，与接口约定的失败
     */
    fun onFail(responseBody: DaDaResponseBody?, data: JSONObject)

    /**
     * 请求错误
     */
    fun onErr(errMsg: String?, data: JSONObject)
}
