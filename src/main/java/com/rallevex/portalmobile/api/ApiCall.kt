/*
 * Wraps suspend network calls so a thrown exception comes back as an error ResponseBody, then
 * routes the result. Error-status bodies only show a toast. Ok bodies go to onSuccess. A
 * TOKEN_INVALID code clears the stored user and restarts at LoginActivity. Any other failure shows
 * a toast and calls onFailed. getCall and getCallWithLoading share this routing, and the latter
 * wraps the call with a loading dialog.
 */
package com.rallevex.portalmobile.api

import android.content.Intent
import android.util.Log
import app.core.base.stack.ActivityStackManager
import app.dialog.LoadingDialog
import app.portal.common.AppContext
import app.bootstrap.ToastHelper
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.ui.activity.LoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// token失效，需要回到登录页面重新登录
fun TokenNoAccessToLoginActivity() {
    // Resets PortalHeader's user with fixed values before the cached user detail is removed.
    PortalHeader.setUser(0L, "1", true)
    val sp = AppContext.getPreferences(ApiException.SPF_NAME_USER_REPOSITORY)
    // commit() writes synchronously; if the preferences are null, nothing is removed.
    sp?.edit()?.remove(ApiException.SPF_USER_DETAIL)?.commit()
    val activity = ActivityStackManager.getCurrentActivity()
    // With no current activity the session is still cleared, but no navigation happens.
    if (activity != null) {
        val intent = Intent(activity, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so the user cannot go back to pages
        // of the expired session.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }
}

suspend inline fun apiCall(crossinline netWorkCall: suspend CoroutineScope.() -> ResponseBody): ResponseBody {
    // The block runs on the IO dispatcher, so callers may invoke this from the main thread.
    return withContext(Dispatchers.IO) {
        try {
            netWorkCall.invoke(this)
        } catch (e: Throwable) {
            Log.e("ApiCaller", "request error", e)
            // Any Throwable becomes an error body, so apiCall itself does not throw.
            val exception = ApiException.build(e)
            exception.convertError()
        }
    }
}

/**
 * 只返回是否请求成功，不处理data数据
 */
suspend inline fun getCall(
    crossinline netWorkCall: suspend CoroutineScope.() -> ResponseBody,
    back: PortalCallBack
) {
    val result: ResponseBody = apiCall(netWorkCall)
    // Bodies marked STATUS_ERROR, as convertError produces, only show a toast and call neither
    // callback.
    if (result.status == ApiException.STATUS_ERROR) {
        ToastHelper.showCenterToast(result.errorMsg)
    } else {
        if (result.isOk()) {
            back.onSuccess(result)
        } else {
            // An invalid token sends the user to login without calling onFailed.
            if (result.errorCode == ApiException.TOKEN_INVALID) {
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showCenterToast(result.errorMsg)
                back.onFailed(result)
            }
        }
    }
}

/**
 * 需要展示loading
 */
suspend inline fun getCallWithLoading(
    crossinline netWorkCall: suspend CoroutineScope.() -> ResponseBody,
    back: PortalCallBack,
    loadingDialog: LoadingDialog?
) {
    loadingDialog?.show()
    val result: ResponseBody = apiCall(netWorkCall)
    // Runs after apiCall returns, which it does even on failure, so the dialog always closes.
    loadingDialog?.dismiss()
    if (result.status == ApiException.STATUS_ERROR) {
        ToastHelper.showCenterToast(result.errorMsg)
    } else {
        if (result.isOk()) {
            back.onSuccess(result)
        } else {
            if (result.errorCode == ApiException.TOKEN_INVALID) {
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showCenterToast(result.errorMsg)
                back.onFailed(result)
            }
        }
    }
}
