/*
 * Shows a menu of debug tools. onCreate only wires click handlers: four rows open other screens
 * (current host, H5 test, host switch and H5 sandbox settings), and the back icon finishes the
 * activity. The monitor row writes both MonitorReporter switches to the log and then reports a
 * test event under TrackConfig.trackKey.
 */
package com.rallevex.portalmobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseCustomActivity
import com.rallevex.portalmobile.debug.TestH5Activity
import app.portal.ViewIds
import app.portal.di.AppComponent
import app.logging2.MonitorReporter
import app.logging2.TrackConfig
import app.bootstrap.LogUtil2

class DebugListActivity : BaseCustomActivity() {
    override fun contentView(): Int {
        return R.layout.activity_debug_list
    }

    /**
     * This screen uses no injected dependencies, so nothing is read from the component.
     */
    override fun initActivityComponent(appComponent: AppComponent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initClicks()
    }

    private fun initClicks() {
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(ViewIds.llCurrentHost).setOnClickListener {
            val intent = Intent(activity, CurrentHostActivity::class.java)
            activity.startActivity(intent)
        }
        findViewById<LinearLayout>(ViewIds.llTestH5).setOnClickListener {
            val intent = Intent(activity, TestH5Activity::class.java)
            activity.startActivity(intent)
        }
        findViewById<LinearLayout>(ViewIds.llSwitchHost).setOnClickListener {
            val intent = Intent(activity, SwitchHostActivity::class.java)
            activity.startActivity(intent)
        }
        findViewById<LinearLayout>(ViewIds.llH5Sandbox).setOnClickListener {
            activity.startActivity(Intent(activity, ActivityH5SandboxSetting::class.java))
        }
        findViewById<LinearLayout>(ViewIds.llMonitorLog).setOnClickListener {
            // The log records both monitor flags at the moment the test event is sent, so the
            // output can be matched against whether the report is expected to go out.
            LogUtil2.logDebugChunked(
                "MonitorManager",
                "openPartnerMonitorLog=${MonitorReporter.getJdBizEnabled()},openAppMonitorLog=${MonitorReporter.getPostMonitorEnabled()}"
            )
            MonitorReporter.reportObject(TrackConfig.trackKey, "test_log", "测试监控日志的扩展参数")
        }

    }
}
