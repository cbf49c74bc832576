/*
 * Web view screen with its own toolbar layout and a back control wired to ActivityHelper.goBack.
 */
package com.rallevex.portalmobile.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import app.commons.android.ui.ActivityHelper
import app.portal.core.widget.HeaderBackView
import com.rallevex.portalmobile.R

class ActivityWebViewWithHeaderBack : ActivityWebView(), HeaderBackView {
    /**
     * Replaces the base title logic without calling super, so the skip flag is ignored and an
     * empty title leaves the previous text.
     */
    override fun setTitle(title: CharSequence) {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    override fun toolbarView(): Int = R.layout.toolbar_webview_v2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.navigation_back).setOnClickListener { ActivityHelper.goBack(this, true) }
    }

    companion object {
        @JvmStatic
        fun launchIntentNoHomeIcon(context: Context?, url: String?): Intent {
            // Sets the back-control flag to false, so the base onCreate hides the back control and
            // sets blockBackEvent.
            return Intent(context, ActivityWebViewWithHeaderBack::class.java)
                    .putExtra("extras_url", url)
                    .putExtra("", false)
        }
    }
}
