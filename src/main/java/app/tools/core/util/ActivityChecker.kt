package app.tools.core.util

import android.app.Activity

object ActivityChecker {
    /**
     * True when the activity can no longer show anything: none, finishing or destroyed.
     */
    @JvmStatic
    fun isInvalid(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed
}
