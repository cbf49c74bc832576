/*
 * Starts activities from the topmost open activity, so they join its task. With no activity open,
 * it uses the application context plus NEW_TASK, and skips the start if that context is null.
 */
package app.common.android.util

import android.content.Intent
import app.portal.common.AppContext
import com.blankj.utilcode.util.ActivityUtils

/**
 * 从栈顶页面打开页面；没有页面时用应用上下文新开任务栈。
 */
object ActivityStarter {
    @JvmStatic
    fun startActivity(intent: Intent) {
        val top = ActivityUtils.getTopActivity()
        if (top != null) {
            top.startActivity(intent)
        } else {
            AppContext.getContext()?.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
