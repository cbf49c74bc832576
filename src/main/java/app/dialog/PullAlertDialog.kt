/*
 * Shows an alert built from a PullAlertItem: a title, an HTML body that can scroll, an optional
 * cancel button and a confirm button. Pressing confirm opens the item's link, if it has one, in
 * ActivityWebView. It then reports the click to the server in a coroutine and dismisses the dialog
 * at once, without waiting for the reply. All instances share the companion flag isShowing. show()
 * sets it to true and dismiss() sets it to false, so a dialog can tell whether another alert is
 * already up.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.portal.ViewIds
import app.bootstrap.ToastHelper
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.api.ApiException
import com.rallevex.portalmobile.api.PortalCallBack
import com.rallevex.portalmobile.api.TokenNoAccessToLoginActivity
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.entity.PullAlertItem
import com.rallevex.portalmobile.entity.ResponseBody
import com.rallevex.portalmobile.http.bodyObject.PopupClickBody
import com.rallevex.portalmobile.webview.ActivityWebView
import common.util.DensityUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PullAlertDialog(val hostActivity: Activity, val data: PullAlertItem) :
    Dialog(hostActivity) {

    /**
     * Clearing the shared flag here lets the next alert's show() see that no other alert is up.
     */
    override fun dismiss() {
        super.dismiss()
        PullAlertDialog.isShowing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window background is cleared so the layout's own shape is what shows, and the width
        // is then stretched to the full screen.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.push_dialog)

        setCanceledOnTouchOutside(false)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        findViewById<TextView>(ViewIds.alertTitle).text = data.msgTitle

        val contentTv = findViewById<TextView>(ViewIds.alertContent)
        // From API 24 the mode flag is passed; older versions only have the one-argument form.
        contentTv.text = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(data.msgBody, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(data.msgBody)
        }
        // This lets a long body scroll inside the fixed TextView.
        contentTv.movementMethod = ScrollingMovementMethod.getInstance();

        // Only the exact string "0" shows the cancel button; any other value, null included, hides
        // it and leaves confirm as the only button.
        if (data.isForced == "0") {
            findViewById<Button>(ViewIds.alertCancel).visibility = View.VISIBLE
        } else {
            // The width is set in a posted task because the container's width is only known after
            // layout.
            findViewById<Button>(ViewIds.alertCancel).visibility = View.GONE
            //需要修改"查看详情"的宽度
            findViewById<Button>(ViewIds.alertConfirm).post { adjustButtonWidth() }
        }

        findViewById<Button>(ViewIds.alertCancel).setOnClickListener { dismissOnClick(it) }

        val url = data.linkUrl
        // An empty or null link gets the acknowledge label; a real link gets the view-details
        // label.
        findViewById<Button>(ViewIds.alertConfirm).text =
            if (url.isNullOrEmpty()) "我知道了" else "查看详情"
        findViewById<Button>(ViewIds.alertConfirm).setOnClickListener { onConfirmClick(it) }
    }

    override fun show() {
        // Showing a window on a finishing or destroyed activity is skipped, so the flag stays
        // unchanged.
        if (hostActivity.isFinishing || hostActivity.isDestroyed) {
            return
        }

        if (PullAlertDialog.isShowing) {
            setTransparentBackground()
        }

        super.show()
        PullAlertDialog.isShowing = true
    }

    fun setTransparentBackground() = window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    /**
     * Example: if the container is 1080 px wide and dpToPx(48f) gives 144, the confirm button
     * becomes (1080 - 144) / 2 = 468 px wide.
     */
    private fun adjustButtonWidth() {
        val lp = findViewById<Button>(ViewIds.alertConfirm).layoutParams
        lp.width = (findViewById<ConstraintLayout>(ViewIds.alertContainer).width - DensityUtils.dpToPx(48f)) / 2
        findViewById<Button>(ViewIds.alertConfirm).layoutParams = lp
    }

    private fun dismissOnClick(view: View?) {
        dismiss()
    }

    private fun onConfirmClick(view: View?) {
        val url = data.linkUrl
        if (!url.isNullOrEmpty()) {
            hostActivity.startActivity(ActivityWebView.launchIntent(hostActivity, data.linkUrl))
        }
        // The coroutine runs on the main dispatcher, so the toast and login code below runs on the
        // main thread while the request itself runs on IO.
        MainScope().launch() {
            val portalClient =
                PortalApplication.instance?.appComponent?.portalClient
            if (portalClient == null) return@launch
            val callback = object : PortalCallBack {
                override fun onSuccess(responseBody: ResponseBody) {

                }

                override fun onFailed(responseBody: ResponseBody) {

                }
            }
            // Any thrown error becomes a ResponseBody through ApiException, so the branches below
            // only deal with one shape.
            val responseBody = withContext(Dispatchers.IO) {
                try {
                    PortalApplication.instance?.appComponent?.portalClient
                        ?.clickPullAlert(PopupClickBody(data.popupId.toLong()))!!
                } catch (e: Throwable) {
                    Log.e("ApiCaller", "request error", e)
                    ApiException.build(e).convertError()
                }
            }


            // 下面代码在主线程中
            if (responseBody.status == "error") {
                // A status of "error" marks a converted exception, and only its message is shown.
                ToastHelper.showCenterToast(responseBody.errorMsg)
            } else {
                if (responseBody.isOk()) {
                    callback.onSuccess(responseBody)
                } else if (responseBody.errorCode == ApiException.TOKEN_INVALID) {
                    // An invalid token sends the flow to TokenNoAccessToLoginActivity instead of
                    // showing a toast.
                    TokenNoAccessToLoginActivity()
                } else {
                    ToastHelper.showCenterToast(responseBody.errorMsg)
                    callback.onFailed(responseBody)
                }
            }
        }
        dismiss()
    }

    companion object {
        var isShowing: Boolean = false;
    }
}
