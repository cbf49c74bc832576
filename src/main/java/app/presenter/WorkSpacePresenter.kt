/*
 * Loads the company, role and system lists from the portal client and passes them to the attached
 * view. Each load launches a coroutine in the presenter's scope, runs the request on the IO
 * dispatcher, and turns any thrown error into an error body. Back in the coroutine, a body with
 * status "error" only shows a toast, and an ok body goes to a local callback's onSuccess.
 * Otherwise an invalid-token code constructs TokenNoAccessToLoginActivity, and any other code
 * shows a toast and calls onFailed. View calls use getView()?, so they are skipped when no view is
 * attached.
 */
package app.presenter

import android.util.Log
import androidx.fragment.app.FragmentActivity
import portal.base.BasePresenter
import app.bootstrap.LogUtil2
import app.bootstrap.ToastHelper
import app.dialog.LoadingDialog
import app.portal.common.ExtraStore
import app.switcher.view.CompanyRoleSystemView
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.entity.CompanyList
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.entity.RoleList
import com.rallevex.portalmobile.entity.SystemList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkSpacePresenter(
    private val portalClient: PortalClient
) : BasePresenter<CompanyRoleSystemView>() {

    fun loadCompanyList() {
        scope.launch {
            val onResponse = object : PortalCallBack {
                override fun onSuccess(responseBody: ResponseBody) {
                    // Only entries whose activated is exactly true are kept, so a null activated
                    // counts as inactive; for example true, false and null leave one entry.
                    val list = responseBody.getContentAsList(CompanyList::class.java)
                        .filter { it.activated == true }
                    run {
                        when (list.isEmpty()) {
                            // For an empty result the view is not called at all; only
                            // ExtraStore.secondaryExtra is reset.
                            true -> {
                                // No activated company: clear the stored extra
                                ExtraStore.secondaryExtra = ""
                            }
                            else -> {
                                // The filtered list is cast to MutableList before it is handed to
                                // the view.
                                getView()?.companyListSuccess(list as MutableList<CompanyList>)
                            }
                        }
                    }

                }

                override fun onFailed(responseBody: ResponseBody) {
                    getView()?.companyListFail(responseBody.errorMsg)
                }
            }
            // Request off the main thread; any failure becomes an error body
            val responseBody = withContext(Dispatchers.IO) {
                // Catching Throwable here means the request itself never ends the coroutine with
                // an exception, so the when below always receives a body.
                try {
                    portalClient.getCompanyList()
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            when {
                // Order matters: status "error" is tested before isOk, so such a body shows a
                // toast and neither callback method runs.
                responseBody.status == "error" -> {
                    ToastHelper.showCenterToast(responseBody.errorMsg)
                }
                responseBody.isOk() -> onResponse.onSuccess(responseBody)
                else -> {
                    // An invalid token shows no toast and does not call onFailed; only
                    // TokenNoAccessToLoginActivity is constructed.
                    if (responseBody.errorCode == ApiException.TOKEN_INVALID) {
                        TokenNoAccessToLoginActivity()
                    } else {
                        ToastHelper.showCenterToast(responseBody.errorMsg)
                        onResponse.onFailed(responseBody)
                    }
                }
            }

        }
    }

    /**
     * Unlike the company and system loads, the role list is not filtered, and an empty list is
     * passed to roleListSuccess unchanged.
     */
    fun loadRoleList() {
        // Debug markers: this one logs the start, and the one in onSuccess logs a successful end.
        LogUtil2.logDebugChunked("jdoe", "get-role-list")
        scope.launch {
            val onResponse = object : PortalCallBack {
                override fun onSuccess(responseBody: ResponseBody) {
                    LogUtil2.logDebugChunked("jdoe", "get-role-list-end")
                    val list = responseBody.getContentAsList(RoleList::class.java)
                    getView()?.roleListSuccess(list)
                }

                override fun onFailed(responseBody: ResponseBody) {
                    getView()?.roleListFail(responseBody.errorMsg)
                }
            }
            val responseBody = withContext(Dispatchers.IO) {
                try {
                    portalClient.getRoleList()
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            when {
                responseBody.status == "error" -> {
                    ToastHelper.showCenterToast(responseBody.errorMsg)
                }
                responseBody.isOk() -> onResponse.onSuccess(responseBody)
                else -> {
                    if (responseBody.errorCode == ApiException.TOKEN_INVALID) {
                        TokenNoAccessToLoginActivity()
                    } else {
                        ToastHelper.showCenterToast(responseBody.errorMsg)
                        onResponse.onFailed(responseBody)
                    }
                }
            }
        }
    }

    fun loadSystemList(activity: FragmentActivity) {
        scope.launch {
            val onResponse = object : PortalCallBack {
                override fun onSuccess(responseBody: ResponseBody) {
                    // Only systems with appShow set are kept; if none remain, showEmpty is called
                    // instead of systemListSuccess.
                    val list = responseBody.getContentAsList(SystemList::class.java).filter {
                        it.appShow
                    }
                    when (list.isEmpty()) {
                        true -> {
                            getView()?.showEmpty()
                        }
                        else -> {
                            getView()?.systemListSuccess(list as MutableList<SystemList>)
                        }
                    }

                }

                override fun onFailed(responseBody: ResponseBody) {
                    getView()?.systemListFail(responseBody.errorMsg)
                }
            }
            // Show a loading dialog for the duration of the request
            val responseBody = LoadingDialog.Builder(activity).run {
                setMessage("加载中")
                create()
            }?.apply {
                show()
            }.let { dialog ->
                withContext(Dispatchers.IO) {
                    try {
                        portalClient.getSystemList()
                    } catch (e: Throwable) {
                        Log.e("ApiCaller", "request error", e)
                        ApiException.build(e).convertError()
                    }
                }.also {
                    // Dismissal runs in also after withContext returns, and request errors are
                    // converted to bodies, so the dialog closes for both successful and failed
                    // requests.
                    dialog?.dismiss()
                }
            }
            when {
                responseBody.status == "error" -> {
                    ToastHelper.showCenterToast(responseBody.errorMsg)
                }
                responseBody.isOk() -> onResponse.onSuccess(responseBody)
                else -> {
                    if (responseBody.errorCode == ApiException.TOKEN_INVALID) {
                        TokenNoAccessToLoginActivity()
                    } else {
                        ToastHelper.showCenterToast(responseBody.errorMsg)
                        onResponse.onFailed(responseBody)
                    }
                }
            }

        }
    }
}
