/*
 * Loads the list of companies and switches the active company, reporting results to a
 * CompanySwitchView. Both public methods follow one pattern: launch in the presenter's scope, call
 * the portal client on the IO dispatcher, turn any thrown error into a response body, then branch
 * on that body. Only ok bodies reach a callback's onSuccess, and only the last branch reaches
 * onFailed.
 */
package app.presenter

import android.util.Log
import portal.base.BasePresenter
import app.bootstrap.ToastHelper
import app.switcher.view.CompanySwitchView
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.entity.CompanyList
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.bodyObject.SwitchCompanyParamBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CompanyListPresenter(private val portalClient: PortalClient) : BasePresenter<CompanySwitchView>() {

    fun getCompanyList() {
        // Each call launches its own coroutine; nothing here cancels or de-duplicates an earlier
        // request that is still running.
        scope.launch {
            val callBack = CompanyListCallback(this@CompanyListPresenter)
            // Request runs on the IO dispatcher; any failure is turned into an error body
            val body = withContext(Dispatchers.IO) {
                try {
                    portalClient.getCompanyList()
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            // Tested before isOk, so an "error" status shows only the toast; neither callback
            // method runs and the view is not told of the failure.
            if (body.status == "error") {
                ToastHelper.showCenterToast(body.errorMsg)
            } else if (body.isOk) {
                callBack.onSuccess(body)
            } else if (body.errorCode == ApiException.TOKEN_INVALID) {
                // A token-invalid reply shows no toast and skips onFailed.
                TokenNoAccessToLoginActivity()
            } else {
                ToastHelper.showCenterToast(body.errorMsg)
                callBack.onFailed(body)
            }
        }
    }

    fun switchCompany(companyId: Int) {
        scope.launch {
            // The id is captured so the view learns which company the switch succeeded for, for
            // example switchCompanySuccess(7) after switchCompany(7).
            val callBack = SwitchCompanyCallback(this@CompanyListPresenter, companyId)
            // Request runs on the IO dispatcher; any failure is turned into an error body
            val body = withContext(Dispatchers.IO) {
                try {
                    portalClient.switchCompany(SwitchCompanyParamBody(companyId))
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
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

    class CompanyListCallback(private val presenter: CompanyListPresenter?) : PortalCallBack {

        override fun onSuccess(responseBody: ResponseBody) {
            val content = responseBody.getContentAsList(CompanyList::class.java)
            // An empty list goes to showEmpty instead of companyListSuccess.
            if (!content.isEmpty()) {
                // Nothing is delivered when the presenter or its view is null.
                presenter?.getView()?.companyListSuccess(content)
            } else {
                presenter?.getView()?.showEmpty()
            }
        }

        override fun onFailed(responseBody: ResponseBody) {
            // Reached only from the last branch, after the same errorMsg has already been shown as
            // a toast.
            presenter?.getView()?.companyListFail(responseBody.errorMsg)
        }
    }

    class SwitchCompanyCallback(private val presenter: CompanyListPresenter?, private val companyId: Int) : PortalCallBack {

        override fun onSuccess(responseBody: ResponseBody) {
            presenter?.getView()?.switchCompanySuccess(companyId)
        }

        override fun onFailed(responseBody: ResponseBody) {
            // As with the list callback, this runs only after the errorMsg toast, so the view
            // receives a message the user has already seen.
            presenter?.getView()?.switchCompanyFail(responseBody.errorMsg)
        }
    }
}
