/*
 * Loads the role list and switches the active role through PortalClient, reporting results to an
 * attached RoleSwitchView. Both methods follow the same pattern: launch on the presenter scope,
 * run the request on the IO dispatcher with any throwable logged and converted into a
 * ResponseBody, then branch on that body. A status of "error" only shows a toast. An isOk body
 * goes to onSuccess, and a TOKEN_INVALID code constructs TokenNoAccessToLoginActivity. Anything
 * else shows a toast and then goes to onFailed. View calls use getView()?, so they are skipped
 * when no view is attached.
 */
package app.presenter

import android.util.Log
import portal.base.BasePresenter
import app.bootstrap.ToastHelper
import app.switcher.view.RoleSwitchView
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.entity.RoleList
import com.rallevex.portalmobile.http.bodyObject.SwitchRoleParamBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SwitchRolePresenter(private val portalClient: PortalClient) : BasePresenter<RoleSwitchView>() {

    fun getRoleList() {
        scope.launch {
            val callBack = object : PortalCallBack {
                override fun onFailed(responseBody: ResponseBody) {
                    getView()?.roleListFail(responseBody.errorMsg)
                }

                override fun onSuccess(responseBody: ResponseBody) {
                    // The response content is parsed as a list of RoleList entries before being
                    // handed to the view.
                    val data = responseBody.getContentAsList(RoleList::class.java)
                    getView()?.roleListSuccess(data)
                }
            }
            // execute the api call off the main thread, converting any failure into an error body
            val responseBody = withContext(Dispatchers.IO) {
                try {
                    portalClient.getRoleList()
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            // A body with status "error" stops here with only a toast, so roleListFail never sees
            // it. roleListFail only receives non-ok bodies whose code is not TOKEN_INVALID, after
            // their message has already been shown as a toast.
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

    fun switchRole(roleId: Int) {
        scope.launch {
            val callBack = object : PortalCallBack {
                override fun onFailed(responseBody: ResponseBody) {
                    getView()?.switchRoleFail(responseBody.errorMsg)
                }

                override fun onSuccess(responseBody: ResponseBody) {
                    getView()?.switchRoleSuccess()
                }
            }
            // This uses the same IO wrapping as getRoleList, so the branches below get a body
            // whether the request threw or not.
            val responseBody = withContext(Dispatchers.IO) {
                try {
                    // The role id is wrapped in SwitchRoleParamBody as the request payload.
                    portalClient.switchRole(SwitchRoleParamBody(roleId))
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            if (responseBody.status == "error") {
                ToastHelper.showToast(responseBody.errorMsg)
            } else if (responseBody.isOk) {
                callBack.onSuccess(responseBody)
            } else if (responseBody.errorCode == ApiException.TOKEN_INVALID) {
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showToast(responseBody.errorMsg)
                // switchRoleFail receives the same message that the toast on the line above has
                // just shown.
                callBack.onFailed(responseBody)
            }
        }
    }
}
