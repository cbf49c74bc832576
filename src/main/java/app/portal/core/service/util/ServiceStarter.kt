/*
 * Starts a service through ContextCompat, which uses a foreground start on Android O and later.
 */
package app.portal.core.service.util

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * 启动服务：Android O 起以前台服务方式启动（服务须在启动后调用 startForeground）。
 */
object ServiceStarter {

    @JvmStatic
    fun start(context: Context?, intent: Intent) {
        if (context == null) return
        try {
            ContextCompat.startForegroundService(context, intent)
        } catch (e: Exception) {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace()
        }
    }
}
