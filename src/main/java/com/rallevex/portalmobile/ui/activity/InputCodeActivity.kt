/*
 * Handles the code-entry step of phone login. start() passes a formatted phone number, which
 * onCreate reads and shows. onCreate also hooks the code view so that a complete code calls login,
 * and it starts a one-time 60-second countdown driven by a Handler that reposts itself every
 * second. login sends the unformatted phone and the code on the IO dispatcher, turns any thrown
 * error into a response through ApiException, and branches on the result. On success it saves the
 * user and token and opens MainActivity as a fresh task. onDestroy drops pending countdown
 * messages.
 */
package com.rallevex.portalmobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.PortalClient
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.base.BaseCustomActivity
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.entity.UserDetail
import com.rallevex.portalmobile.http.bodyObject.LoginParamBody
import com.rallevex.portalmobile.view.VerificationCodeView
import app.portal.ViewIds
import app.portal.di.AppComponent
import app.bootstrap.KeyboardHelper
import app.bootstrap.PhoneCodec
import app.bootstrap.ToastHelper
import user.repository.UserRepository
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InputCodeActivity : BaseCustomActivity() {
    private var handler: Handler? = null
    var portalClient: PortalClient? = null
    var userRepository: UserRepository? = null
    /**
     * Holds the phone in the form passed to start(); login unformats it with PhoneCodec. It is
     * empty when the extra is missing.
     */
    var formatPhone: String = ""
    /**
     * Counts down once per tick and is never reset, so the countdown runs only once for each
     * activity instance.
     */
    private var seconds = 60

    companion object {

        @JvmStatic
        fun start(activity: Activity, formatPhone: String) {
            val intent = Intent(activity, InputCodeActivity::class.java)
            // This key must match the one onCreate reads.
            intent.putExtra("key_format_phone", formatPhone)
            activity.startActivity(intent)
        }
    }

    override fun contentView(): Int {
        return R.layout.activity_input_code
    }

    override fun initActivityComponent(appComponent: AppComponent?) {
        portalClient = appComponent?.portalClient
        userRepository = appComponent?.userRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formatPhone = getIntentExtras().getString("key_format_phone", "")
        findViewById<ImageView>(ViewIds.ivClose).setOnClickListener {
            finish()
        }
        // Fills the phone into the string resource, and Html.fromHtml renders any markup the
        // resource contains.
        findViewById<TextView>(ViewIds.tvCodeToPhone).text = Html.fromHtml(String.format(Locale.CHINA, getString(R.string.code_to_phone), formatPhone))
        findViewById<VerificationCodeView>(ViewIds.verificationCodeView).setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
            override fun onTextChange(view: View?, code: String?) {
            }

            override fun onComplete(view: View?, code: String?) {
                // onComplete can deliver a null code, which is ignored; onTextChange does nothing.
                if (code != null) {
                    login(code)
                }
            }
        })
        initHandler()
        // The first message is handled at once, which starts the chain of one-second ticks.
        handler?.sendEmptyMessage(0)

        findViewById<VerificationCodeView?>(ViewIds.verificationCodeView).let {
            it?.requestFocus()
            // The keyboard is shown, after a delay, for the code view's first field.
            KeyboardHelper.showKeyboardDelayed(findViewById<VerificationCodeView>(ViewIds.verificationCodeView).first)
        }
    }

    private fun countDownTime() {
        // With seconds at 60, the first tick shows 60, sets seconds to 59 and posts the next tick
        // 1000 ms later. A tick that finds 0 hides the label and posts nothing, so the label shows
        // 60 down to 1.
        findViewById<TextView>(ViewIds.tvCountDown).text = "${seconds}秒后重新获取"
        seconds -= 1
        handler?.sendEmptyMessageDelayed(0, 1000)
    }

    private fun initHandler() {
        // The callback ignores the message contents and returns true to mark each message handled.
        handler = Handler { message ->
            if (seconds > 0) {
                findViewById<TextView>(ViewIds.tvCountDown).visibility = View.VISIBLE
                countDownTime()
            } else {
                findViewById<TextView>(ViewIds.tvCountDown).visibility = View.GONE
            }
            true
        }
    }

    private fun login(code: String) {
        // Nothing happens when portalClient is null, and the !! below depends on this check.
        portalClient?.let {
            scope.launch {
                val back: PortalCallBack = object : PortalCallBack {
                    override fun onFailed(response: ResponseBody) {
                    }

                    override fun onSuccess(responseBody: ResponseBody) {
                        val user = responseBody.getContentChildAs("user", UserDetail::class.java)
                        val token = responseBody.contentAsObject.optString("token")
                        // The user is saved only when both the user and the token are present, but
                        // MainActivity is opened either way.
                        if (user != null && !token.isNullOrEmpty()) {
                            userRepository?.saveUser(user, token)
                        }
                        val intent = Intent(activity, MainActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK removes the existing activities, this
                        // one included, so Back cannot return to code entry.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        activity.startActivity(intent)
                    }
                }
                // The request runs off the main thread. Any exception becomes a ResponseBody, so
                // the branches below handle it like a server reply.
                val body = withContext(Dispatchers.IO) {
                    try {
                        portalClient!!.logIn(LoginParamBody(2, PhoneCodec.unformat(formatPhone), null, code))
                    } catch (e: Throwable) {
                        Log.e("ApiCaller", "request error", e)
                        ApiException.build(e).convertError()
                    }
                }
                // The order of checks matters: status "error" comes first, then isOk, then an
                // invalid token. Anything else shows errorMsg and calls onFailed, which does
                // nothing.
                if (body.status == "error") {
                    ToastHelper.showCenterToast(body.errorMsg)
                } else if (body.isOk) {
                    back.onSuccess(body)
                } else if (body.errorCode == ApiException.TOKEN_INVALID) {
                    TokenNoAccessToLoginActivity()
                } else {
                    ToastHelper.showCenterToast(body.errorMsg)
                    back.onFailed(body)
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing pending messages stops the countdown from touching views after the activity is
        // destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
