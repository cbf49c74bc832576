package app.portal

import android.util.Log
import portal.base.BasePresenter
import app.bootstrap.ToastHelper
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.entity.UpgradeInformation
import com.rallevex.portalmobile.entity.event.MessageCountEvent
import com.rallevex.portalmobile.api.getCall
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainPresenter(client: PortalClient) : BasePresenter<UpgradeView>() {

    private val portalClient = client

    fun checkUpgrade() {
        // The scope is MainScope, so the callbacks run on the main thread and detach cancels a
        // pending check.
        scope.launch {
            val callback = object : PortalCallBack {
                override fun onFailed(responseBody: ResponseBody) {}

                override fun onSuccess(responseBody: ResponseBody) {
                    val info = responseBody.getContentAs(UpgradeInformation::class.java)
                    // Only show the dialog when an upgrade is announced and all its fields are present
                    if (info?.notice == "1" && info.appVersion != null
                        && info.downloadUrl != null && info.upgradeNote != null
                        && info.forceUpgrade != null
                    ) {
                        // The dialog is skipped when the view is detached or already collected.
                        getView()?.showUpgradeDialog(
                            info.appVersion!!,
                            info.downloadUrl!!,
                            info.upgradeNote!!,
                            info.forceUpgrade!!
                        )
                    }
                }
            }
            // A thrown request is turned into an error response, so the branches below still
            // handle it.
            val response = withContext(Dispatchers.IO) {
                try {
                    portalClient.getAppUpgrade()
                }catch (t: Throwable){
                    Log.e("ApiCaller", "request error", t)
                    ApiException.build(t).convertError()
                }
            }
            when {
                // Order matters: an error status is only toasted, and onFailed is not called for
                // it.
                response.status == "error" -> ToastHelper.showCenterToast(response.errorMsg)
                response.isOk -> callback.onSuccess(response)
                // A 302 code skips both the toast and onFailed.
                response.errorCode == ApiException.TOKEN_INVALID -> TokenNoAccessToLoginActivity()
                else -> {
                    ToastHelper.showCenterToast(response.errorMsg)
                    callback.onFailed(response)
                }
            }
        }
    }

    /**
     * Fetches the unread count from the portal server and posts it for the message tab's badge;
     * past 99 the badge shows "99+".
     */
    fun refreshUnreadCount() {
        scope.launch {
            getCall({ portalClient.getUnreadMessageCount() }, object : PortalCallBack {
                override fun onFailed(responseBody: ResponseBody) {}

                override fun onSuccess(responseBody: ResponseBody) {
                    val count = responseBody.content?.trim()?.toIntOrNull() ?: 0
                    EventBus.getDefault().post(MessageCountEvent(count, count > 99))
                }
            })
        }
    }
}
