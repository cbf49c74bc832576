/*
 * Fetches server-defined alerts for a view location and shows each one as a dialog.
 * checkForDialogs launches a coroutine on the main dispatcher, and the routine fetches on IO
 * before coming back to main. It then picks a branch by status, isOk and error code. AlertCallback
 * turns a successful body into dialogs.
 */
package app.push.alert

import android.app.Activity
import android.util.Log
import app.bootstrap.ToastHelper
import app.dialog.PullAlertDialog
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.entity.PullAlertItem
import com.rallevex.portalmobile.entity.ResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PullAlertDialogHelper {

    /**
     * 拉取并展示服务端下发的弹窗。
     *
     * @param activity 宿主 Activity，为空时不请求。
     * @param viewLocation 弹框位置/场景标识，默认 "0"。
     */
    fun checkForDialogs(activity: Activity?, viewLocation: String = "0") {
        if (activity == null) return
        // MainScope runs the result handling on the main thread, where the toasts and dialogs are
        // shown. Each call makes a new scope that nothing cancels.
        MainScope().launch { checkForDialogsRoutine(viewLocation, activity) }
    }

    private suspend fun checkForDialogsRoutine(viewLocation: String, activity: Activity) {
        PortalApplication.instance?.appComponent?.portalClient ?: return
        val handler: PortalCallBack = AlertCallback(activity)
        // 在 IO 线程发起请求，任何异常都转换成错误响应
        val body = withContext(Dispatchers.IO) {
            try {
                PortalApplication.instance?.appComponent?.portalClient
                    ?.getPullAlert(viewLocation)!!
            } catch (e: Throwable) {
                Log.e("ApiCaller", "request error", e)
                ApiException.build(e).convertError()
            }
        }
        when {
            // A status of error only shows a toast. onFailed runs only for other non-ok bodies
            // whose code is not TOKEN_INVALID.
            body.status == "error" -> ToastHelper.showCenterToast(body.errorMsg)
            body.isOk -> handler.onSuccess(body)
            body.errorCode == ApiException.TOKEN_INVALID -> TokenNoAccessToLoginActivity()
            else -> { ToastHelper.showCenterToast(body.errorMsg); handler.onFailed(body) }
        }
    }

    private class AlertCallback(private val activity: Activity?) : PortalCallBack {
        override fun onSuccess(responseBody: ResponseBody) {
            if (activity == null) return
            val items = responseBody.getContentAsList(PullAlertItem::class.java)
            // Shows one dialog per item in list order, and an empty list shows none.
            for (item in items) {
                PullAlertDialog(activity, item).show()
            }
        }
        override fun onFailed(responseBody: ResponseBody) {}
    }
}
