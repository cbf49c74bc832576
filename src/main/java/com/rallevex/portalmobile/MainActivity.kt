package com.rallevex.portalmobile

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.velvafen.config.ConfigManager
import com.rallevex.portalmobile.base.BaseMvpActivity
import com.rallevex.portalmobile.entity.event.AppKillEvent
import com.rallevex.portalmobile.entity.event.MessageCountEvent
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.ui.activity.ActivityH5SandboxSetting
import com.rallevex.portalmobile.ui.activity.LoginActivity
import com.rallevex.portalmobile.ui.fragment.MessageFragment
import com.rallevex.portalmobile.ui.fragment.UserCenterFragment
import com.rallevex.portalmobile.ui.fragment.WorkSpaceFragment
import app.dialog.UpgradeDialog as UpdateDialog
import app.portal.MainPresenter
import app.portal.UpgradeView
import app.portal.ViewIds
import app.portal.common.AppContext
import app.portal.di.AppComponent
import app.bootstrap.ActivityHelper
import app.bootstrap.AppConfig
import app.bootstrap.AnalyticsTracker
import app.portal.mobile.bootstrap.LogUtil
import app.bootstrap.UpgradeManager
import app.push.GeTuiManager
import app.push.alert.PullAlertDialogHelper
import app.common.core.util.CheckTimeUtil
import app.tools.core.util.ActivityChecker
import app.tools.core.util.PackageUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseMvpActivity<UpgradeView, MainPresenter>(), UpgradeView, RadioGroup.OnCheckedChangeListener {
    companion object {
        const val LAST_UPDATE_CHECK_TIME = "last_update_check_time"
        const val S_UPDATE_CHECK_TIME = "s_update_check_time"
        @JvmStatic
        fun start(activity: Activity) = activity.startActivity(Intent(activity, MainActivity::class.java))
    }

    lateinit var mPresenter: MainPresenter
    private var messageFragment: MessageFragment? = null
    private var userCenterFragment: UserCenterFragment? = null
    private var workSpaceFragment: WorkSpaceFragment? = null


    /**
     * 获取contentView
     */
    override fun contentView(): Int {
        return R.layout.activity_main
    }

    /**
     * 初始化组件注入
     * @param appComponent appComponent
     */
    override fun initActivityComponent(appComponent: AppComponent?) {
        appComponent?.activityInjector?.injectMainActivity(this)
    }

    fun failed() {
        // Empty
    }

    override fun useEventBus() = true

    override fun createView(): UpgradeView = this

    override fun getPresenter() = mPresenter

    /**
     * Skipping super saves no fragment or view state, so a recreated activity starts with no
     * restored fragments, matching the null fragment fields.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用super，不保存状态
    }

    /**
     * isMAx wins over count and shows "99+"; a count of 0 hides the badge; null events are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageCount(event: MessageCountEvent?) {
        if (event != null) {
            if (event.isMAx) {

                var tvMsgCount = findViewById<TextView>(ViewIds.TvMsgCount)
                tvMsgCount.visibility = View.VISIBLE
                tvMsgCount.text = "99+"
            } else {
                if (event.count == 0) {
                    findViewById<TextView>(ViewIds.TvMsgCount).visibility = View.GONE
                } else {

                    findViewById<TextView>(ViewIds.TvMsgCount).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.TvMsgCount).text = event.count.toString()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        PullAlertDialogHelper.checkForDialogs(this)
        mPresenter.refreshUnreadCount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MessageFragment.customWebViewFragment.onActivityResult(requestCode, resultCode, data)
        MessageFragment.customWebViewFragment.activityResult(requestCode, resultCode, data)
    }

    /**
     * Back is passed on only when customWebViewFragment exists and its own onBackPressed returns
     * false; AppKillEvent is posted before the default handling.
     */
    override fun onBackPressed() {
        MessageFragment.customWebViewFragment?.let {
            // H5自己的返回行为
            if (!it.onBackPressed()) {
                EventBus.getDefault().post(AppKillEvent())
                super.onBackPressed()
            }
        }
    }

    /**
     * Each tab hides the other two, creates its fragment once, adds it to fl_container only if not
     * yet added, then shows it. Fragments are hidden rather than removed, so they keep their views
     * across tab switches.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        AnalyticsTracker.track()
        val transaction = supportFragmentManager.beginTransaction()
        when (checkedId) {
            R.id.radio_message -> {
                workSpaceFragment?.let {
                    transaction.hide(it)
                }
                userCenterFragment?.let {
                    transaction.hide(it)
                }
                if (messageFragment == null) {

                    messageFragment = MessageFragment()
                }
                if (!messageFragment!!.isAdded) {
                    transaction.add(R.id.fl_container, messageFragment!!)
                }
                transaction.show(messageFragment!!)
            }
            R.id.radio_user -> {
                messageFragment?.let {
                    transaction.hide(it)
                }
                workSpaceFragment?.let {
                    transaction.hide(it)
                }
                if (userCenterFragment == null) {
                    userCenterFragment = UserCenterFragment()
                }
                if (!userCenterFragment!!.isAdded) {
                    // isAdded stays false until the commit runs, so the "user" tag and hasAdded,
                    // set right after queuing the add, stop a second add before then.
                    if (supportFragmentManager.findFragmentByTag("user") == null) {
                        if (userCenterFragment == null || !userCenterFragment!!.hasAdded) {
                            transaction.add(R.id.fl_container, userCenterFragment!!, "user")
                            userCenterFragment?.hasAdded = true
                        }
                    }
                }
                transaction.show(userCenterFragment!!)
            }
            R.id.radio_work_space -> {
                messageFragment?.let {
                    transaction.hide(it)
                }
                userCenterFragment?.let {
                    transaction.hide(it)
                }
                if (workSpaceFragment == null) {
                    workSpaceFragment = WorkSpaceFragment()
                }
                if (!workSpaceFragment!!.isAdded) {
                    transaction.add(R.id.fl_container, workSpaceFragment!!)
                }
                transaction.show(workSpaceFragment!!)
            }
        }
        // All hide, add and show steps for one tab change apply together in this single commit.
        transaction.commit()
    }

    /**
     * The listener is registered before RbDefault is checked, so that check fires onCheckedChanged
     * and shows the first tab.
     */
    private fun initView() {
        findViewById<RadioGroup>(ViewIds.RgTab).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(ViewIds.RbDefault).isChecked = true//默认选中
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.prepare(this)
        // The value "1" adds UpgradeManager's check; the presenter's check runs 800 ms later.
        if (ConfigManager.instance.getConfigByDb("a_use_m_pass_update", "1") == "1") {
            UpgradeManager.checkUpdate(true)
        }
        // Without a token, login starts and this activity finishes; tabs and push are never set
        // up. finish() does not return early, so the steps below still run.
        if (noToken()) {
            LoginActivity.start(this)
            finish()
        } else {
            initView()
            GeTuiManager.initPush()
            // The presenter's check, 800 ms after the screen is made.
            Handler().postDelayed({
                mPresenter.checkUpgrade()
            }, 800)
        }
        //判断是否登录态
        if (PortalHeader.userId != 0L) {
            AppConfig.refresh()
        }
        if (LogUtil.isDebugEnabled) {
            ActivityH5SandboxSetting.loadSettings()
        }
    }

    /**
     * Empty url or an invalid activity does nothing; failure to start the VIEW intent, such as no
     * browser, is printed, not thrown.
     */
    private fun jumpToWeb(url: String) {
        if (url.isEmpty()) return
        if (ActivityChecker.isInvalid(this)) return
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.addCategory("android.intent.category.BROWSABLE")
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //noToken
    private fun noToken(): Boolean {
        // Only the exact token "1" counts as no token; null or empty does not.
        return PortalHeader.accessToken == "1"
    }

    /**
     * Stores current epoch millis as a string; apply() writes asynchronously, and nothing is
     * stored if the preferences are null.
     */
    private fun updateCheckTime() {
        val mPreferences = AppContext.getPreferences(S_UPDATE_CHECK_TIME)
        val edit = mPreferences?.edit()
        edit?.putString(LAST_UPDATE_CHECK_TIME, System.currentTimeMillis().toString())
        edit?.apply()
    }

    override fun showUpgradeDialog(version: String, url: String, desc: String, forceUpgrade: String) {
        val mPreferences = AppContext.getPreferences(S_UPDATE_CHECK_TIME)
        val lastCheckTime = mPreferences?.getString(LAST_UPDATE_CHECK_TIME, "0")
        // A forced upgrade ("1") bypasses the interval throttle; other values return early while
        // still within the interval.
        if (forceUpgrade != "1") {
            val intervalTime = lastCheckTime?.toLongOrNull()!!
            if (CheckTimeUtil.isWithinInterval(intervalTime)) {
                return
            }
        }
        // Every dialog shown, forced or not, restarts the check interval.
        updateCheckTime()
        val dialog = UpdateDialog(this@MainActivity)
        val mPackageInfo: PackageInfo? = PackageUtils.getPackageInfo(applicationContext, 0)
        // Falls back to "1.0" when package info or its versionName is null.
        val versionName = mPackageInfo?.versionName ?: "1.0"
        // Cancelable only for "0", forced only for "1"; any other value is neither.
        dialog.setCancelable(forceUpgrade == "0")
        dialog.setHideCancel(forceUpgrade == "1")
        dialog.setMessage("更新日志：\n$desc")
        dialog.setTitle("当前版本$versionName,可升级至版本$version")
        dialog.setConfirmListener(object : UpdateDialog.ConfirmListener {
            override fun onConfirm() {
                jumpToWeb(url)
                // Forced dialogs stay open after the url is opened.
                if (forceUpgrade == "0") {
                    dialog.dismiss()
                }
            }
        })
        dialog.setCancelListener(DismissCallback(dialog))
        dialog.show()
    }
}
