package app.bootstrap

import android.app.Activity
import android.graphics.Color
import android.view.View
import app.ui.toolbar.helper.StatusBarUtils

/**
 * Window setup of the app's screens.
 */
object ActivityHelper {
    /**
     * Lays the screen out under a see-through status bar; the screens make room for it themselves
     * (status bar placeholder views and paddings).
     */
    @JvmStatic
    fun prepare(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        StatusBarUtils.setStatusBarColor(activity, Color.TRANSPARENT)
        StatusBarUtils.setLightStatusBar(activity)
    }
}
