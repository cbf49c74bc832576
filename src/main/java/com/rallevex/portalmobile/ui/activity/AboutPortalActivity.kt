/*
 * Shows the app version, a back button and a link to the record query page. It offers update
 * checks and a hidden debug entry, and its confirm and cancel listeners carry the update dialog's
 * behaviour. Dagger injects the presenter through initActivityComponent, and the base class
 * obtains it via getPresenter and this view via createView. The update check goes either to
 * UpgradeManager or to the presenter, depending on a stored config value; the presenter answers
 * through showUpgradeDialog. The debug page opens after a rapid triple tap on the debug card, and
 * only while debug logging is enabled.
 */
package com.rallevex.portalmobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.common.base.util.ClickUtil
import app.tools.core.util.PackageUtils
import app.portal.ViewIds
import app.portal.di.AppComponent
import app.dialog.UpgradeDialog
import app.presenter.AboutPresenter
import app.portal.UpgradeView
import app.bootstrap.LogUtil2
import app.bootstrap.UpgradeManager
import com.velvafen.config.ConfigManager
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseMvpActivity
import com.rallevex.portalmobile.webview.ActivityWebView
import javax.inject.Inject

class AboutPortalActivity : BaseMvpActivity<UpgradeView, AboutPresenter>(), UpgradeView {

    @Inject
    lateinit var mPresenter: AboutPresenter

    private val clickCount = 3//点击事件回调触发次数
    private val duration = 1000L//定义连续点击事件有效时间
    /**
     * Holds the times of the last clickCount taps, oldest first; it starts as all zeros, so no
     * window can match until three taps have been stored.
     */
    private var mClickArray = LongArray(clickCount)//用于存储点击事件回调的时间

    override fun getPresenter(): AboutPresenter {
        return mPresenter
    }

    override fun contentView(): Int {
        return R.layout.activity_about_portal
    }

    override fun createView(): UpgradeView {
        return this
    }

    override fun initActivityComponent(appComponent: AppComponent?) {
        appComponent?.activityInjector?.injectAboutPortalActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //设置版本信息
        val packageInfo =
            PackageUtils.getPackageInfo(applicationContext, 0)
        // "1.0" is shown when the package info or its version name is unavailable.
        val version = packageInfo?.versionName ?: "1.0"
        findViewById<TextView>(ViewIds.tvVersion).text = "版本号：$version"
        //返回按钮事件监听
        findViewById<ImageView>(ViewIds.ivBack)
            .setOnClickListener { finish() }

        //检测开发者调试页面
        findViewById<CardView>(ViewIds.cardDebugEntry)
            .setOnClickListener {
                if(!LogUtil2.isDebugEnabled){
                    return@setOnClickListener
                }
                toDebugPage()
            }

        //检测更新事件监听
        findViewById<TextView>(ViewIds.tvCheckUpdate)
            .setOnClickListener {
                // The config value defaults to "1" and must equal "1" exactly to use
                // UpgradeManager; any other value sends the check to the presenter.
                if (ConfigManager.instance.getConfigByDb("a_use_m_pass_update", "1")
                        .equals("1", ignoreCase = false)
                ) {
                    // 检查升级
                    UpgradeManager.checkUpdate(false)
                } else {
                    // 检查升级
                    mPresenter.checkUpgrade()
                }
            }

        //设置办证许可证查询
        findViewById<TextView>(ViewIds.tvRecordQuery)
            .setOnClickListener {
                val intent = ActivityWebView.launchIntent(
                    activity,
                    "https://beian.miit.gov.cn/#/Integrated/recordQuery"
                )
                intent.putExtra("KSNI", true)
                startActivity(intent)
            }
    }

    /*将点击事件回调保存在数组里面，时刻准备判断是否触发连续点击事件。*/
    private fun executeContinuousClickEvent() {
        // Shifts the window one slot left and stores the newest time. For example, taps at 5000,
        // 5400 and 5800 ms leave 5000 in slot 0, which is at least 5800 - 1000, so the debug list
        // opens.
        System.arraycopy(mClickArray, 1, mClickArray, 0, mClickArray.size - 1)
        mClickArray[mClickArray.size - 1] = SystemClock.uptimeMillis()
        //连续clickCount次点击时间小于指定时间，则触发
        if (mClickArray[0] >= SystemClock.uptimeMillis() - duration) {
            // Clearing the window means the next opening needs three fresh taps, not just one
            // more.
            mClickArray = LongArray(clickCount)
            val intent = Intent(this,DebugListActivity::class.java)
            activity.startActivity(intent)

        }
    }


    private fun jumpToWeb(urlText: String) {
        if (urlText.isEmpty()) {
            return
        }

        // Quick repeated taps are ignored, so several browser intents are not fired at once.
        if (ClickUtil.isFastClick(this)) return
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            val uri = Uri.parse(urlText)
            intent.data = uri
            activity.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun toDebugPage() {
        executeContinuousClickEvent()
    }


    override fun showUpgradeDialog(
        version: String,
        url: String,
        desc: String,
        updateFlag: String
    ) {
        val ud = UpgradeDialog(this)
        val packageInfo = PackageUtils.getPackageInfo(applicationContext, 0)
        val currentVersion = packageInfo?.versionName ?: "1.0"
        ud.setMessage("更新日志：\n$desc")
        ud.setTitle("当前版本$currentVersion,可升级至版本$version")
        // With updateFlag "0" the dialog can be cancelled and is dismissed on confirm; with "1"
        // the cancel button is hidden and the dialog stays open after confirm.
        ud.setCancelable(updateFlag.equals("0"))
        ud.setHideCancel(updateFlag.equals(("1")))
        ud.setConfirmListener(object : UpgradeDialog.ConfirmListener {
            override fun onConfirm() {
                jumpToWeb(url)
                if (updateFlag.equals("0")) {
                    ud.dismiss()
                }
            }
        })
        ud.setCancelListener(DialogDismisser(ud))
        ud.show()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, AboutPortalActivity::class.java))
        }
    }
}
