package app.common.base.util

import android.app.Activity
import android.os.SystemClock

object ClickUtil {
    private const val MIN_INTERVAL = 1000L
    private var lastClickTime = 0L

    /**
     * True when the previous click came less than a second ago; the time is kept either way.
     */
    @JvmStatic
    fun isFastClick(activity: Activity?): Boolean {
        val now = SystemClock.uptimeMillis()
        val fast = lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL
        lastClickTime = now
        return fast
    }
}
