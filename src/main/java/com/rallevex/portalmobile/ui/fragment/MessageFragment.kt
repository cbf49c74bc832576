/*
 * Hosts a single web view fragment on the activity center page and keeps it current. The page
 * reloads when the tab is shown again, on every resume, and whenever a MessageCountEvent arrives
 * on the main thread. The web fragment is held in the companion object, so it is built once and
 * shared by every MessageFragment. Each onViewCreated places that one instance into the child
 * container again.
 */
package com.rallevex.portalmobile.ui.fragment

import android.os.Bundle
import android.view.View
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseFragment
import com.rallevex.portalmobile.entity.event.MessageCountEvent
import com.rallevex.portalmobile.webview.FragmentCustomWebView
import app.portal.ViewIds
import app.portal.di.AppComponent
import app.portal.di.NetworkModule
import app.ui.toolbar.helper.StatusBarUtils as StatusBarHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 类介绍：消息
 */
class MessageFragment : BaseFragment() {

    companion object {
        /**
         * Built on first access to the class, with the URL taken from NetworkModule.mpBaseUrl at
         * that moment.
         */
        val customWebViewFragment: FragmentCustomWebView = createMessageWebFragment()

        private fun createMessageWebFragment(): FragmentCustomWebView {
            val messageWebArgs = Bundle()
            messageWebArgs.putString("extras_url", NetworkModule.mpBaseUrl + "/activity/center")
            messageWebArgs.putBoolean("KSNI", false)
            return FragmentCustomWebView.newInstance(messageWebArgs)
        }
    }

    override fun useEventBus(): Boolean = true

    private fun reloadPage() {
        customWebViewFragment.reloadWebView()
    }

    override fun contentView(): Int = R.layout.fragment_message

    override fun initFragmentComponent(component: AppComponent?) {

    }

    /**
     * Show and hide transactions do not call onResume, so a reload is needed here to refresh the
     * page when the tab returns.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            reloadPage()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageCount(event: MessageCountEvent) {
        reloadPage()
    }

    override fun onResume() {
        super.onResume()
        reloadPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        StatusBarHelper.setupStatusBarView(this.view?.findViewById<View>(ViewIds.statusBarView))
        super.onViewCreated(view, savedInstanceState)
        // commitNow attaches the web fragment at once, and the state-loss variant avoids an
        // exception if state has already been saved.
        childFragmentManager.beginTransaction()
                .replace(
                        R.id.cl_message_container,
                        customWebViewFragment,
                        customWebViewFragment.javaClass.simpleName
                ).commitNowAllowingStateLoss()
    }
}
