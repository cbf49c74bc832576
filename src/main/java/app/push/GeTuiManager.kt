/*
 * Initializes the GeTui push SDK and reports this device's push token to the backend.
 * bindPortalPushService starts a coroutine that calls bindPushRoutine. The routine sends the
 * token, a tag built from login state and environment, and the device model through pushClient. It
 * then routes the response to a toast, BindPushCallback or the token-invalid handler.
 */
package app.push

import android.util.Log
import com.igexin.sdk.PushManager
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.PortalHeader
import app.bootstrap.LogUtil2
import app.bootstrap.ToastHelper
import app.portal.common.AppContext
import app.portal.common.DeviceInfo
import app.portal.di.NetworkModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 个推推送 SDK 的初始化与推送服务绑定。
 */
class GeTuiManager private constructor() {

    companion object {

        /** 初始化个推 SDK。 */
        fun initPush() {
            PushManager.getInstance().initialize(AppContext.getContext())
        }

        /**
         * 后台上报设备推送标识给业务后端。
         */
        fun bindPortalPushService(token: String?) {
            // Each call makes a fresh scope that is tied to no lifecycle, so closing a screen does
            // not cancel the request.
            CoroutineScope(Dispatchers.IO).launch {
                bindPushRoutine(token)
            }
        }

        /** 构建推送 tag：dev_/qa_/online_ + userId；未登录时返回空串。 */
        fun buildPushTag(): String {
            val container = PortalApplication.instance?.appComponent
            // Goes on only when isLoggedIn() returns true. A missing container or repository makes
            // the chain null, and null != false holds, so the tag is empty.
            if (container?.userRepository?.isLoggedIn()?.not() != false) return ""
            return when {
                // Production is checked before QA, so if both flags are set the tag starts with
                // online_. With userId 42 and only the QA flag set, the tag is qa_42.
                NetworkModule.isProduction ->
                    "online_${PortalHeader.userId}"
                NetworkModule.isQa ->
                    "qa_${PortalHeader.userId}"
                else ->
                    "dev_${PortalHeader.userId}"
            }
        }

        private suspend fun bindPushRoutine(token: String?) {
            PortalApplication.instance?.appComponent?.pushClient ?: return
            val handler: PortalCallBack = BindPushCallback()
            // 在 IO 线程发起请求，任何异常都转换成错误响应
            val body = withContext(Dispatchers.IO) {
                try {
                    PortalApplication.instance?.appComponent?.pushClient
                        ?.bindPushSerVice(5, buildPushTag(), token ?: "", DeviceInfo.model)!!
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            when {
                // Order matters here. A status of error only shows a toast and never reaches
                // onFailed, and TOKEN_INVALID is tested only after isOk has failed.
                body.status == "error" -> ToastHelper.showCenterToast(body.errorMsg)
                body.isOk -> handler.onSuccess(body)
                body.errorCode == ApiException.TOKEN_INVALID -> TokenNoAccessToLoginActivity()
                else -> { ToastHelper.showCenterToast(body.errorMsg); handler.onFailed(body) }
            }
        }

        private class BindPushCallback : PortalCallBack {
            override fun onSuccess(responseBody: ResponseBody) {
                if (LogUtil2.isDebugEnabled) ToastHelper.showCenterToast("洪流推送绑定成功")
            }
            override fun onFailed(responseBody: ResponseBody) {}
        }
    }
}
