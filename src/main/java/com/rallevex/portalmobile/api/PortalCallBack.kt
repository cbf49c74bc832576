/*
 * Receives routed results from getCall and getCallWithLoading. Neither method is called for
 * error-status bodies or an invalid token.
 */
package com.rallevex.portalmobile.api

import com.rallevex.portalmobile.entity.ResponseBody

interface PortalCallBack {
    fun onSuccess(responseBody: ResponseBody)

    /**
     * 非服务器请求错误，也非网络请求错误
     * 网络请求错误在服务器返回, 会在 網絡層 統一吐訊提示
     */
    fun onFailed(responseBody: ResponseBody)
}
