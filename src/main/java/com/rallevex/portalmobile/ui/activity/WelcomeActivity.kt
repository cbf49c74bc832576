/*
 * Opening screen that requests header encryption, then shows AdFragment over the whole content
 * area. It waits for an AdFinishEvent on EventBus before opening MainActivity and closing itself.
 * Because useEventBus returns true, the base class can register the subscriber. When the activity
 * is relaunched only to bring an existing task forward, it closes at once instead.
 */
package com.rallevex.portalmobile.ui.activity

import android.content.Intent
import android.os.Bundle
import app.bootstrap.ActivityHelper
import app.bootstrap.LogUtil2
import app.portal.di.AppComponent
import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseCustomActivity
import com.rallevex.portalmobile.entity.event.AdFinishEvent
import com.rallevex.portalmobile.http.interceptor.HeaderEncryptInterceptor
import com.rallevex.portalmobile.ui.fragment.AdFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WelcomeActivity : BaseCustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        HeaderEncryptInterceptor.requestNeedEncrypt()

        ActivityHelper.prepare(this)

        // The system sets this flag when a launch brings an existing task to the front. Finishing
        // here leaves that task as it was.
        if (intent != null && (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish()
            return
        }

        val fragment = AdFragment()
        try {
            // commitNowAllowingStateLoss applies the replacement at once and does not throw if
            // state was already saved. Any other exception is logged, and the screen stays up
            // without the fragment.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNowAllowingStateLoss()
        } catch (e: Exception) {
            LogUtil2.logDebugChunked("", e.toString())
        }

    }

    override fun initActivityComponent(appComponent:AppComponent?) {

    }

    override fun contentView(): Int {
        return R.layout.activity_welcome
    }

    private fun toMainPage() {
        MainActivity.start(this)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because it starts an activity and finishes this one. A null event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdFinish(event: AdFinishEvent?) {
        if (event != null) {
            toMainPage()
            finish()
        }
    }

}
