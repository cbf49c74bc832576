package app.bootstrap

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.core.base.stack.ActivityStackManager
import app.portal.common.AppContext
import app.portal.common.DeviceInfo
import app.portal.di.NetworkModule
import app.tools.core.util.ActivityChecker
import app.upgrade.UpgradeChecker
import com.weltetia.sdk.jdupgrade.RemindType
import com.weltetia.sdk.jdupgrade.VersionInfo
import com.weltetia.sdk.jdupgrade.VersionInfoCallback
import com.weltetia.sdk.jdupgrade.a.j.k_2
import com.weltetia.sdk.jdupgrade.inner.ui.RemindCallback
import com.weltetia.sdk.jdupgrade.inner.ui.UpgradeRemindDialog
import org.greenrobot.eventbus.EventBus

/**
 * Entry of the upgrade SDK (com.weltetia.sdk.jdupgrade): init() at start gives it the app's
 * context and its query address on the portal host; checkUpdate() from the main and About
 * screens asks it for a newer version and shows its prompt on the screen on top.
 */
object UpgradeManager {
    private const val TAG = "UpgradeManager"
    private var remindView: UpgradeRemindView? = null

    @JvmStatic
    fun init() {
        if (remindView == null) {
            remindView = UpgradeRemindView().also { EventBus.getDefault().register(it) }
        }
        // The query carries the version the app runs, as the app-version header does.
        k_2.context = AppContext.getContext()
        k_2.queryUrl = NetworkModule.portalHost + "/upgrade/query?version=" + DeviceInfo.appVersion
    }

    /**
     * @param auto true for the check at start, false when the user asks for it
     */
    @JvmStatic
    fun checkUpdate(auto: Boolean) {
        UpgradeChecker(object : VersionInfoCallback {
            override fun onStart() {
                Log.d(TAG, "checkUpdate auto=$auto")
            }

            // The checker answers on its own thread; the prompt is shown on the main thread.
            override fun onSuccess(info: VersionInfo) {
                Handler(Looper.getMainLooper()).post { showRemind(info, auto) }
            }

            override fun onError() {
                Log.w(TAG, "upgrade check failed")
            }
        }).checkUpgrade()
    }

    /**
     * The answer holds a version only when it is newer than the app's.
     */
    private fun showRemind(info: VersionInfo, auto: Boolean) {
        if (info.version.isNullOrEmpty()) {
            if (!auto) ToastHelper.showCenterToast("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c")
            return
        }
        val activity = ActivityStackManager.getCurrentActivity() ?: return
        if (ActivityChecker.isInvalid(activity)) return
        UpgradeRemindDialog().show(activity, RemindType.UPGRADE_REMIND, info, false, object : RemindCallback() {
            override fun onAction() {
                // Opens the download address as the portal path's upgrade dialog does.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
