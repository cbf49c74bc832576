/*
 * Handles the logout response: on success it shows a confirmation toast and hands control back to
 * UserCenterFragment.logoutSuccess, and failures are left to the caller.
 */
package com.rallevex.portalmobile.ui.fragment

import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.entity.ResponseBody
import app.bootstrap.ToastHelper

class LogoutCallback(private val fragment: UserCenterFragment) : PortalCallBack {

    override fun onSuccess(responseBody: ResponseBody) {
        ToastHelper.showToast("退出登录成功")
        fragment.logoutSuccess()
    }

    override fun onFailed(responseBody: ResponseBody) {}
}
