package app.bootstrap

import android.util.Log
import com.rallevex.portalmobile.entity.event.AppKillEvent
import org.greenrobot.eventbus.Subscribe

/**
 * Listens for the app being closed (AppKillEvent from the main screen's back) for the upgrade
 * reminder.
 */
class UpgradeRemindView {
    @Subscribe
    fun onAppKillEvent(event: AppKillEvent) {
        Log.d("UpgradeManager", "app closed")
    }
}
