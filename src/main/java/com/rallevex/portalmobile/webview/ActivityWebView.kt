/*
 * Hosts a FragmentCustomWebView built from the launching intent's extras and passes activity-level
 * events to it: activity results, back presses and SwitchCompanyEvent, which reloads the page.
 * EventBus registration lasts from onCreate to onDestroy. Subclasses change the toolbar layout
 * through toolbarView and the title handling through setTitle.
 */
package com.rallevex.portalmobile.webview

import android.app.ActionBar
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import portal.base.BaseView
import app.bootstrap.LogUtil2
import app.ui.toolbar.helper.StatusBarUtils as StatusBarUtil
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.RallevexActivity
import com.rallevex.portalmobile.entity.event.SwitchCompanyEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class ActivityWebView : RallevexActivity(), BaseView {
    /**
     * 是否拦截返回按钮事件，默认false
     */
    var blockBackEvent = false

    private var customWebViewFragment: FragmentCustomWebView? = null
    private var groupToobar: View? = null

    /**
     * 为 true 时跳过下一次标题更新
     */
    var isAddedNavigationTitle = false

    private var tvTitle: TextView? = null

    override fun toolbarView(): Int = 0

    override fun contentView(): Int = R.layout.activity_webview_new

    /**
     * Passes the whole extras bundle, so the extras_url set by launchIntent reaches the fragment.
     */
    private fun generateWebViewFragment(): FragmentCustomWebView = FragmentCustomWebView.newInstance(getIntentExtras())

    override fun doWhenOwnStatusBar() {
        super.doWhenOwnStatusBar()
    }

    /**
     * Finds the toolbar group and hides it with toolbarAction(-1); toolbarAction ignores calls
     * until this has found the group.
     */
    fun initView() {
        groupToobar = findViewById(R.id.group_toobar)
        val actionBar: ActionBar? = getActionBar()
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }
        toolbarAction(-1)
    }

    override fun useOwnStatusBar(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both fragment entry points receive every result, and the non-null assertion requires
        // onCreate to have created the fragment.
        customWebViewFragment!!.onActivityResult(requestCode, resultCode, data)
        customWebViewFragment!!.activityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Without a fragment the press is swallowed. When the fragment handles the press, the
        // activity stays open.
        if (null == customWebViewFragment) return
        if (customWebViewFragment!!.onBackPressed()) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        StatusBarUtil.setStatusBarColor(this, Color.WHITE)
        val bundle: Bundle = intentExtras
        customWebViewFragment = generateWebViewFragment()
        // commitNowAllowingStateLoss attaches the fragment synchronously, so it exists before
        // onCreate continues. It also does not throw if state was already saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_web_view_fragment_container,
                        customWebViewFragment!!,
                        customWebViewFragment!!.javaClass.simpleName)
                .commitNowAllowingStateLoss()

        // A launch that sets this boolean extra to false, as launchIntentNoHomeIcon does, hides
        // the back control and marks back events as blocked. Without the extra, the default true
        // leaves the back control visible.
        if (!bundle.getBoolean("", true)) {
            blockBackEvent = true
            findViewById<View>(R.id.navigation_back).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: SwitchCompanyEvent?) {
        // Each SwitchCompanyEvent, delivered on the main thread, reloads the hosted page.
        customWebViewFragment!!.reloadWebView()
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        // The flag suppresses exactly one label update and then clears itself; the activity title
        // is still set by super first.
        if (isAddedNavigationTitle) {
            isAddedNavigationTitle = false
            return
        }
        if (null != tvTitle) {
            tvTitle!!.text = title
        }
    }

    // num = -1，表示隐藏，num = 0，不隐藏
    override fun toolbarAction(num: Int) {
        LogUtil2.logDebugChunked("", "hideAction" + num)
        // Values other than 0 and -1 change nothing.
        if (null == groupToobar) return
        when (num) {
            0 -> if (null == groupToobar) {
                return
            } else {
                groupToobar!!.visibility = View.VISIBLE
            }
            -1 -> if (null == groupToobar) {
                return
            } else {
                groupToobar!!.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    companion object {
        @JvmStatic
        fun launchIntent(context: Context?, url: String?): Intent {
            // Only the url is set and the back-control flag is absent, so onCreate keeps the back
            // control.
            return Intent(context, ActivityWebView::class.java)
                    .putExtra("extras_url", url)
        }
    }
}
