/*
 * Developer screen that shows the current API hosts from NetworkModule and lets each one be
 * overridden, as well as a proxy address and port. Every change clears the user repository and
 * writes to the dev preferences. Host overrides relaunch WelcomeActivity after one second, while
 * proxy changes take effect only after a manual restart. Each host button passes one of the
 * companion constants to clickCustom, which maps it to the value shown and to its preference key.
 */
package com.rallevex.portalmobile.ui.activity

import android.os.Bundle
import android.text.InputType
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseCustomActivity

import app.portal.di.AppComponent
import app.portal.di.NetworkModule
import app.bootstrap.DevPrefsHolder
import app.bootstrap.NumberParser
import app.bootstrap.ToastHelper
import user.repository.UserRepository

import com.blankj.utilcode.util.ActivityUtils

import kotlinx.android.synthetic.main.activity_switch_host.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SwitchHostActivity : BaseCustomActivity() {

    /**
     * Null when no component was supplied, and then the clear() calls are skipped.
     */
    private var userRepository: UserRepository? = null

    override fun contentView(): Int = R.layout.activity_switch_host

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initClicks()
    }

    override fun initActivityComponent(component: AppComponent?) {
        userRepository = component?.userRepository
    }

    private fun initView() {
        // clickCustom fills its dialog from these labels, so they have to be set before any click.
        tv_dauth_server.text = NetworkModule.dauthBaseUrl
        tv_portal_server.text = NetworkModule.portalHost
        tv_service_server.text = NetworkModule.serviceBaseUrl
        tv_log_server.text = NetworkModule.logBaseUrl
        tv_config_server.text = NetworkModule.configBaseUrl
    }

    private fun initClicks() {
        iv_back.setOnClickListener {
            finish()
        }
        // 自定义dauth地址
        tv_custom_dauth.setOnClickListener {
            clickCustom(DAUTH)
        }
        // 自定义日志地址
        tv_custom_log.setOnClickListener {
            clickCustom(LOG)
        }
        // 自定义portal地址
        tv_custom_portal.setOnClickListener {
            clickCustom(PORTAL)
        }
        // 自定义config地址
        tv_custom_config.setOnClickListener {
            clickCustom(CONFIG)
        }
        // 自定义service地址
        tv_custom_service.setOnClickListener {
            clickCustom(SERVICE)
        }
        // The proxy address is stored exactly as typed, and an empty field stores an empty string.
        tv_proxy_ip.setOnClickListener {
            val editText = EditText(this)
            AlertDialog.Builder(this)
                .setTitle("输入自定义地址")
                .setView(editText)
                .setPositiveButton("确定", { dialog, which ->
                    userRepository?.clear()
                    // commit() writes synchronously. If getDevPrefs() returns null, nothing is
                    // saved.
                    DevPrefsHolder.getDevPrefs()?.edit()
                        ?.putString("dev_proxy_ip_address", editText.text?.toString() ?: "")
                        ?.commit()
                    ToastHelper.showCenterToast("更换成功，重启app后生效")
                })
                .show()
        }
        tv_proxy_port.setOnClickListener {
            val editText = EditText(this)
            // Only digits can be typed; the value is stored as an int under its own key.
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            AlertDialog.Builder(this)
                .setTitle("输入自定义地址")
                .setView(editText)
                .setPositiveButton("确定", { dialog, which ->
                    userRepository?.clear()
                    DevPrefsHolder.getDevPrefs()?.edit()
                        ?.putInt("dev_proxy_ip_port", NumberParser.parse(editText.text.toString()))
                        ?.commit()
                    ToastHelper.showCenterToast("更换成功，重启app后生效")
                })
                .show()
        }
    }

    private fun clickCustom(type: Int) {
        // Both stay empty if type matches none of the constants.
        var url = ""
        var key = ""
        when (type) {
            DAUTH -> {
                url = tv_dauth_server.text.toString()
                key = "dev_dauth_api_host"
            }
            LOG -> {
                url = tv_log_server.text.toString()
                key = "dev_log_api_host"
            }
            PORTAL -> {
                url = tv_portal_server.text.toString()
                key = "dev_portal_api_host"
            }
            CONFIG -> {
                url = tv_config_server.text.toString()
                key = "dev_config_api_host"
            }
            SERVICE -> {
                url = tv_service_server.text.toString()
                key = "dev_service_api_host"
            }
        }
        val editText = EditText(this)
        editText.setText(url)
        // The cursor starts just before the last character of the current value.
        editText.setSelection(editText.length() - 1)
        AlertDialog.Builder(this)
            .setTitle("输入自定义地址")
            .setView(editText)
            .setPositiveButton("确定", { dialog, which ->
                userRepository?.clear()
                ToastHelper.showCenterToast("更换成功，马上自动重启app")

                // Uses commit() so the value is written before the restart below is launched.
                DevPrefsHolder.getDevPrefs()?.edit()
                    ?.putString(key, editText.text.toString())
                    ?.commit()
                // Restart from the welcome screen so the new host is picked up
                scope.launch {
                    // Waits one second after the toast before relaunching.
                    delay(1000)
                    ActivityUtils.startActivity(activity, WelcomeActivity::class.java)
                }
            })
            .show()
    }

    companion object {
        /**
         * Distinct ids whose only use is to choose a branch in clickCustom.
         */
        const val DAUTH = 1
        const val PORTAL = 2
        const val LOG = 3
        const val CONFIG = 4
        const val SERVICE = 5
    }
}
