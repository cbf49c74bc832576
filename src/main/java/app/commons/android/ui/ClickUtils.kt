package app.commons.android.ui

import android.os.SystemClock
import android.view.View

object ClickUtils {
    private const val MIN_INTERVAL = 500L

    /**
     * Click listener that drops a second tap on the same view within half a second. A null view is
     * ignored.
     */
    @JvmStatic
    fun setOnClickListener(view: View?, onClick: () -> Unit) {
        var last = 0L
        view?.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            if (last == 0L || now - last >= MIN_INTERVAL) {
                last = now
                onClick()
            }
        }
    }
}
