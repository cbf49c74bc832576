/*
 * Fetches app upgrade information from the portal client and routes the reply to an UpgradeView.
 * checkUpgrade launches a coroutine in the presenter's scope, makes the request on the IO
 * dispatcher, then takes one of four branches on the returned body. Only an ok body reaches
 * AboutUpgradeCallback, which shows either an upgrade dialog or a fixed toast.
 */
package app.presenter

import android.util.Log
import portal.base.BasePresenter
import app.bootstrap.ToastHelper
import app.portal.UpgradeView
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.entity.UpgradeInformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AboutPresenter(private val portalClient: PortalClient) : BasePresenter<UpgradeView>() {


    fun checkUpgrade() {
        scope.launch {
            val callBack = AboutUpgradeCallback(this@AboutPresenter)
            // Request runs on the IO dispatcher; any failure is turned into an error body
            val body = withContext(Dispatchers.IO) {
                try {
                    portalClient.getAppUpgrade()
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            // Checked before isOk, so a body with status "error" only toasts its errorMsg and
            // never reaches onFailed; a token-invalid body shows no toast.
            if (body.status == "error") {
                ToastHelper.showCenterToast(body.errorMsg)
            } else if (body.isOk) {
                callBack.onSuccess(body)
            } else if (body.errorCode == ApiException.TOKEN_INVALID) {
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showCenterToast(body.errorMsg)
                callBack.onFailed(body)
            }
        }
    }

    class AboutUpgradeCallback(private val presenter: AboutPresenter?) : PortalCallBack {

        override fun onSuccess(responseBody: ResponseBody) {
            val upgradeInformation = responseBody.getContentAs(UpgradeInformation::class.java)
            // Content that is missing, or whose notice is anything other than exactly "1" (for
            // example "0"), gets the fixed toast instead of a dialog.
            if (upgradeInformation != null && "1" == upgradeInformation.notice) {
                // If notice is "1" but any of these four fields is null, neither a dialog nor a
                // toast appears; the !! calls below cannot throw because all four were just
                // checked.
                if (upgradeInformation.appVersion != null && upgradeInformation.downloadUrl != null
                    && upgradeInformation.upgradeNote != null && upgradeInformation.forceUpgrade != null) {
                    presenter?.getView()?.showUpgradeDialog(
                        upgradeInformation.appVersion!!, upgradeInformation.downloadUrl!!,
                        upgradeInformation.upgradeNote!!, upgradeInformation.forceUpgrade!!
                    )
                }
            } else ToastHelper.showCenterToast("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c")
        }

        override fun onFailed(responseBody: ResponseBody) {

        }
    }
}
