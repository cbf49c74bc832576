package app.bootstrap

import android.util.Log
import org.greenrobot.eventbus.EventBus

/**
 * Entry of the upgrade SDK (com.weltetia.sdk.jdupgrade, not part of this build): init() at
 * start, checkUpdate() from the main and About screens. Without the SDK no check runs here; the
 * screens' own check (MainPresenter / AboutPresenter, the portal API) shows the upgrade dialog.
 */
object UpgradeManager {
    private const val TAG = "UpgradeManager"
    private var remindView: UpgradeRemindView? = null

    @JvmStatic
    fun init() {
        if (remindView == null) {
            remindView = UpgradeRemindView().also { EventBus.getDefault().register(it) }
        }
    }

    /**
     * @param auto true for the check at start, false when the user asks for it
     */
    @JvmStatic
    fun checkUpdate(auto: Boolean) {
        Log.d(TAG, "checkUpdate auto=$auto: no upgrade SDK in this build")
    }
}
