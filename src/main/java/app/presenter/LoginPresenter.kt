/*
 * Requests a code for a phone number. getCode creates a loading dialog, then launches on the
 * presenter scope. It shows the dialog, sends the phone encoded by PhoneCodec to the portal client
 * on the IO dispatcher, and dismisses the dialog before branching on the response. On success it
 * passes the original, unencoded phone to the attached GetCodeView through getView(), which is
 * skipped when no view is attached.
 */
package app.presenter

import android.app.Activity
import android.util.Log
import portal.base.BasePresenter
import app.bootstrap.PhoneCodec
import app.bootstrap.ToastHelper
import app.dialog.LoadingDialog
import app.switcher.view.GetCodeView
import user.repository.UserRepository
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.bodyObject.QueryCodeBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPresenter(private val portalClient: PortalClient, userRepository: UserRepository) : BasePresenter<GetCodeView>() {

    fun getCode(activity: Activity, phone: String) {
        val builder = LoadingDialog.Builder(activity)
        builder.setMessage("加载中")
        val loadingDialog = builder.create()
        // The dialog is built before launch, but show and dismiss both run inside the coroutine,
        // so they bracket the IO request in that order.
        scope.launch {
            val callBack = object : PortalCallBack {
                override fun onFailed(responseBody: ResponseBody) {
                }

                override fun onSuccess(responseBody: ResponseBody) {
                    getView()?.getCodeSuccess(phone)
                }
            }
            loadingDialog?.show()
            // execute the api call off the main thread, converting any failure into an error body
            val responseBody = withContext(Dispatchers.IO) {
                try {
                    portalClient.getMobileCode(QueryCodeBody(PhoneCodec.PhoneCodecHelper.encode(phone)))
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    // Any throwable is logged and turned into a ResponseBody, so a failed request
                    // still reaches the dismiss call and the branching below.
                    ApiException.build(e).convertError()
                }
            }
            loadingDialog?.dismiss()
            // The checks run in order, so a status of "error" beats isOk and errorCode and only
            // shows a toast. A TOKEN_INVALID code constructs TokenNoAccessToLoginActivity instead
            // of showing a toast.
            if (responseBody.status == "error") {
                ToastHelper.showToast(responseBody.errorMsg)
            } else if (responseBody.isOk) {
                callBack.onSuccess(responseBody)
            } else if (responseBody.errorCode == ApiException.TOKEN_INVALID) {
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showToast(responseBody.errorMsg)
                callBack.onFailed(responseBody)
            }
        }
    }
}
