/*
 * Lets a developer pick which of three API hosts the app uses and marks the one now in effect.
 * onCreate first calls initView, which reads NetworkModule's flags to show one row's check mark.
 * It then wires each row to store that row's host URL under "dev_api_host" in the dev prefs and to
 * call afterChangeHost. afterChangeHost clears the user repository, shows a toast and, half a
 * second later on the activity scope, starts WelcomeActivity.
 */
package com.rallevex.portalmobile.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseCustomActivity
import app.bootstrap.DevPrefsHolder
import app.bootstrap.ToastHelper
import app.portal.ViewIds
import app.portal.di.AppComponent
import app.portal.di.NetworkModule
import user.repository.UserRepository
import com.blankj.utilcode.util.ActivityUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CurrentHostActivity : BaseCustomActivity() {
    /**
     * Set in initActivityComponent; it stays null when no component is given, and afterChangeHost
     * then skips the clear.
     */
    private var userRepository: UserRepository? = null

    companion object {
        /**
         * These codes pass only from initView to setCurrentHost and are not what gets saved.
         */
        const val TYPE_ONLINE = 1
        const val TYPE_QA = 2
        const val TYPE_NDEV = 3
    }

    override fun contentView(): Int = R.layout.activity_current_host

    override fun initActivityComponent(appComponent: AppComponent?) {
        userRepository = appComponent?.userRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        findViewById<LinearLayout>(ViewIds.llNdev).setOnClickListener {
            val url = NetworkModule.DEV_API_URL
            // If getDevPrefs returns null, the safe-call chain skips the write, but
            // afterChangeHost still runs.
            DevPrefsHolder.getDevPrefs()?.edit()?.putString("dev_api_host", url)?.commit()
            afterChangeHost()
        }
        findViewById<LinearLayout>(ViewIds.llQa).setOnClickListener {
            val url = NetworkModule.TEST_API_URL
            DevPrefsHolder.getDevPrefs()?.edit()?.putString("dev_api_host", url)?.commit()
            afterChangeHost()
        }
        findViewById<LinearLayout>(ViewIds.llOnline).setOnClickListener {
            val url = NetworkModule.PROD_API_URL
            DevPrefsHolder.getDevPrefs()?.edit()?.putString("dev_api_host", url)?.commit()
            afterChangeHost()
        }
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }
    }

    private fun initView() {
        // Production is checked before QA, so if both flags are true the online row is marked. If
        // neither is true, the dev row is marked.
        val type = if (NetworkModule.isProduction) {
            TYPE_ONLINE
        } else if (NetworkModule.isQa) {
            TYPE_QA
        } else {
            TYPE_NDEV
        }
        setCurrentHost(type)
    }

    private fun setCurrentHost(type: Int) {
        // This only makes one check mark visible and hides none. An unknown type changes nothing.
        when (type) {
            TYPE_ONLINE -> {
                findViewById<ImageView>(ViewIds.ivOnlineSelected).visibility = View.VISIBLE
            }

            TYPE_QA -> {
                findViewById<ImageView>(ViewIds.ivQaSelected).visibility = View.VISIBLE
            }

            TYPE_NDEV -> {
                findViewById<ImageView>(ViewIds.ivNdevSelected).visibility = View.VISIBLE
            }
        }
    }

    private fun afterChangeHost() {
        // Runs after the new host is saved; the user is cleared before WelcomeActivity is
        // scheduled.
        userRepository?.clear()
        ToastHelper.showCenterToast("环境切换完毕，应用即将重启")
        scope.launch {
            // The coroutine waits 500 ms without blocking the main thread, so the toast shows
            // before WelcomeActivity starts.
            delay(500)
            ActivityUtils.startActivity(activity, WelcomeActivity::class.java)
        }
    }
}
