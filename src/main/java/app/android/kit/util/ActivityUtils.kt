/*
 * Two activity helpers that delegate to other code: one uses the utilcode library's list of open
 * activities to close them, and the other passes an intent to ActivityStarter.
 */
package app.android.kit.util

import android.app.Activity
import android.content.Intent
import app.common.android.util.ActivityStarter

object ActivityUtils {
    /**
     * 关闭除 activity 外的所有页面；includeSelf 为 true 时 activity 也关闭。
     */
    @JvmStatic
    fun finishOthers(activity: Activity, includeSelf: Boolean) {
        for (other in com.blankj.utilcode.util.ActivityUtils.getActivityList()) {
            // The check is by identity, so only this exact instance stays open, unless includeSelf
            // also finishes it.
            if (other !== activity) other.finish()
        }
        if (includeSelf) activity.finish()
    }

    @JvmStatic
    fun startIntent(intent: Intent) {
        ActivityStarter.startActivity(intent)
    }
}
