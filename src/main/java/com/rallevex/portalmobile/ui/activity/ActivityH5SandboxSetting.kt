/*
 * Manages which host the app's H5 links are rewritten to, plus a history of hosts the user has
 * typed. The companion keeps currentHost and address as shared static state. loadSettings fills
 * them from two SharedPreferences files, and resolveHost reads currentHost, so loadSettings needs
 * to run first because both start empty. The screen shows the current host and lets the user
 * restore the default, type a new host, or pick or long-press-delete one from the history list;
 * each choice writes the preference, updates currentHost and closes the screen.
 */
package com.rallevex.portalmobile.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.portal.ViewIds
import app.bootstrap.ToastHelper
import app.portal.common.AppContext
import app.portal.di.AppComponent
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseCustomActivity
import com.rallevex.portalmobile.ui.adapter.H5SandboxAdapter
import com.weltetia.jdma.common.utils.LogUtil
import java.util.regex.Pattern

/**
 * H5 地址设置
 */
class ActivityH5SandboxSetting : BaseCustomActivity() {

    companion object {

        /**
         * 链接中需要被替换的域名
         */
        private const val toCompareHost = "portal.ndev.corp.example"

        /**
         * 当前使用的域名
         */
        private var currentHost = ""

        /**
         * 记录用户输入的域名
         */
        private var address: MutableSet<String> = mutableSetOf()

        /**
         * Keys inside the two preference files: the selected host, and the string set of hosts the
         * user entered.
         */
        private const val KEY_H5_PORTAL_NDEV = "key_h5_portal_ndev"
        private const val KEY_H5_ADDRESS = "key_h5_address"

        private const val H5_TEST_PORTAL = "h5_test_portal"
        private const val H5_HOST_HISTORY = "h5_host_history"

        /**
         * Both preference objects are created once, when the companion is initialised; every use
         * goes through ?. so without a context reads fall back to defaults and writes are skipped.
         */
        var h5SandboxPreferences: SharedPreferences? =
            AppContext.getContext()?.getSharedPreferences(
                H5_TEST_PORTAL,
                Context.MODE_PRIVATE
            )

        //获取用户输入的域名列表
        var h5HostHistoryPreferences: SharedPreferences? =
            AppContext.getContext()?.getSharedPreferences(
                H5_HOST_HISTORY,
                Context.MODE_PRIVATE
            )

        fun loadSettings() {
            // With no stored value, currentHost falls back to the default host.
            currentHost = h5SandboxPreferences?.getString(KEY_H5_PORTAL_NDEV, toCompareHost) ?: toCompareHost
            // 复制一份，SharedPreferences 返回的集合不能直接修改
            address =
                h5HostHistoryPreferences?.getStringSet(KEY_H5_ADDRESS, mutableSetOf())?.toMutableSet() ?: mutableSetOf()
            LogUtil.d("address: ", "===>${address.toList()}")
        }

        fun isIpAddress(str: String?): Boolean {
            val pattern = Pattern.compile(
                "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])" +
                        "\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])" +
                        "\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])" +
                        "\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$"
            )
            return pattern.matcher(str).matches()
        }

        // 将链接中的默认域名替换为当前域名，当前域名为 IP 时改用 http
        fun resolveHost(link: String?): String {
            // Null or empty links come back as an empty string, not null.
            if (link.isNullOrEmpty()) {
                return ""
            }
            if (link.contains(toCompareHost)) {
                if (!isIpAddress(currentHost)) {
                    return link.replace(toCompareHost, currentHost)
                }
                return link.replace(toCompareHost, currentHost).let {
                    if (it.startsWith("https")) {
                        it.replaceFirst("https", "http")
                    } else it
                }
            }
            // Links without the default host pass through unchanged.
            return link
        }
    }

    override fun contentView(): Int {
        return R.layout.activity_h5_sandbox_setting
    }

    override fun initActivityComponent(component: AppComponent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tvDomain = findViewById<TextView>(ViewIds.currentHostText)
        // Shows the companion's currentHost, which holds the stored value only if loadSettings has
        // already run.
        tvDomain.text = currentHost
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            finish()
        }

        // 默认
        findViewById<TextView>(ViewIds.defaultHostButton).setOnClickListener {
            // Restoring the default writes only the selected-host preference; the history set is
            // left as it is.
            currentHost = toCompareHost
            h5SandboxPreferences?.edit()?.putString(KEY_H5_PORTAL_NDEV, toCompareHost)?.apply()
            finish()
        }

        // 确认
        findViewById<TextView>(ViewIds.confirmButton).setOnClickListener {
            var host = findViewById<AppCompatEditText>(ViewIds.hostInput).text.toString()
            if (host.isEmpty()) {
                ToastHelper.showCenterToast("请输入域名")
                return@setOnClickListener
            }
            // 输入完整域名的情况
            if (host.contains(".")) {
                if (host.startsWith("http://")){
                    host = host.replace("http://","")
                } else if (host.startsWith("https://")){
                    host = host.replace("https://","")
                }
            } else {
                // 只输入名称的情况，套用 h5_sandbox_management 模板
                host = getString(R.string.h5_sandbox_management).replace("******",host)
            }
            h5SandboxPreferences?.edit()?.putString(KEY_H5_PORTAL_NDEV, host)?.apply()
            currentHost = host

            // address is a set, so confirming a host already in the history adds no duplicate; the
            // whole set is then written back.
            address.add(host)
            h5HostHistoryPreferences?.edit()?.putStringSet(KEY_H5_ADDRESS, address)?.apply()

            finish()
        }

        val layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(ViewIds.hostList).layoutManager = layoutManager
        // The adapter gets its own list copied from address, so a deletion has to update both.
        val list : MutableList<String> = address.toMutableList()
        val adapter = H5SandboxAdapter(list)
        LogUtil.d("address: ", "===>${address.toList()}")
        findViewById<RecyclerView>(ViewIds.hostList).adapter = adapter
        adapter.setOnItemClickListener(object : H5SandboxAdapter.H5SandboxItemListener {
            override fun onItemLongClick(item: String) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("确定删除此域名？").setMessage(item)
                    .setPositiveButton("确定") { dialog, _ ->
                        address.remove(item)
                        h5HostHistoryPreferences?.edit()?.clear()
                        h5HostHistoryPreferences?.edit()?.putStringSet(KEY_H5_ADDRESS, address)?.apply()
                        // Removing from list and calling notifyDataSetChanged keeps the visible
                        // rows in step with the stored set.
                        list.remove(item)
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                    }
                val dialog = builder.create()
                dialog.show()
            }

            // A tapped history entry is selected as stored, without the scheme stripping or
            // template step that confirm applies.
            override fun onItemClick(item: String) {
                h5SandboxPreferences?.edit()?.putString(KEY_H5_PORTAL_NDEV, item)?.apply()
                currentHost = item
                finish()
            }
        })
    }
}
