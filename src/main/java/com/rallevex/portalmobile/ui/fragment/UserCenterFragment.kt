/*
 * Profile screen showing the user's name and masked phone number, an about entry and a logout
 * action. Dependency injection first supplies the client and repository, then onActivityCreated
 * binds the clicks and fills in the views. Logout runs from a confirm dialog into a coroutine that
 * calls the server on the IO dispatcher. Any thrown error becomes an error ResponseBody, and the
 * code branches on its status and error code. Success routes through LogoutCallback back to
 * logoutSuccess, which clears the stored user and opens LoginActivity in a fresh task.
 */
package com.rallevex.portalmobile.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.base.BaseFragment
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.http.bodyObject.LogoutBody
import com.rallevex.portalmobile.ui.activity.AboutPortalActivity
import com.rallevex.portalmobile.ui.activity.LoginActivity
import app.portal.ViewIds
import app.portal.di.AppComponent
import app.ui.toolbar.helper.StatusBarUtils as StatusBarHelper
import app.bootstrap.ToastHelper
import app.dialog.ConfirmDialog
import user.repository.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 个人中心
 */
class UserCenterFragment : BaseFragment() {

    /**
     * Stays null if the component is null, in which case logout returns without doing anything.
     */
    private var portalClient: PortalClient? = null
    private var userRepository: UserRepository? = null
    var hasAdded = false

    override fun contentView(): Int = R.layout.fragment_user_center

    override fun initFragmentComponent(component: AppComponent?) {
        portalClient = component?.portalClient
        userRepository = component?.userRepository
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        StatusBarHelper.setLightStatusBar(activity)
        initClicks()
        initView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initClicks() {
        requireView().findViewById<LinearLayout>(ViewIds.logoutRow).setOnClickListener {
            // The click can arrive after the fragment is detached, when requireContext() would
            // throw.
            if (context != null) {
                val dialog = ConfirmDialog(requireContext())
                dialog.setMessageText("确认退出当前账号？")
                dialog.setCancelButton("取消") { dialog.dismiss() }
                dialog.setConfirmButton("确认") {
                    dialog.dismiss()
                    logout()
                }
                dialog.show()
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.aboutRow).setOnClickListener { AboutPortalActivity.start(activity) }
    }

    private fun initView() {
        requireView().findViewById<TextView>(ViewIds.nameView).text = userRepository?.user?.chineseName ?: ""
        var phone = userRepository?.user?.phone
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three and the last digits from index 7, for example 13812345678
            // becomes 138****5678; it needs at least seven characters.
            phone = phone?.substring(0, 3) + "****" + phone?.substring(7, phone.length)
        }

        requireView().findViewById<TextView>(ViewIds.phoneView).text = phone ?: ""
    }

    private fun logout() {
        scope.launch {
            if (portalClient == null) {
                return@launch
            }

            val callback = LogoutCallback(this@UserCenterFragment)
            // The catch turns any exception into an error body, so the branches below always get a
            // ResponseBody and the coroutine does not fail.
            val body: ResponseBody = withContext(Dispatchers.IO) {
                try {
                    portalClient!!.logout(
                            LogoutBody(
                                    PortalHeader.accessToken
                            )
                    )
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }
            // A body with status "error" is checked before isOk, so its message is shown and the
            // callback is never called.
            if (body.status == "error") {
                ToastHelper.showToast(body.errorMsg)
            } else if (body.isOk()) {
                callback.onSuccess(body)
            } else if (body.errorCode == ApiException.TOKEN_INVALID) {
                // Token no longer accepted: back to the login screen
                TokenNoAccessToLoginActivity()
            } else {
                // Covers every other failure: the user sees the server message and onFailed is
                // notified.
                ToastHelper.showToast(body.errorMsg)
                callback.onFailed(body)
            }
        }
    }

    internal fun logoutSuccess() {
        userRepository?.clear()
        scope.launch {
            // The activity may be gone after the 500 ms wait, so it is checked again before
            // starting the login screen.
            delay(500)
            if (activity != null) {
                val intent = Intent(activity, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK empties the existing back stack, so Back cannot return
                // to the logged-in screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                requireActivity().startActivity(intent)
            }
        }
    }
}
