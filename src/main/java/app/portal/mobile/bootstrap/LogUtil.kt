package app.portal.mobile.bootstrap

import android.util.Log
import app.bootstrap.DevPrefsHolder

/**
 * The debug switch of the network setup, kept in the developer settings ("dev_debug_enabled"):
 * on, the hosts come from the dev host settings and the proxy may be used.
 */
object LogUtil {
    const val KEY_DEBUG_ENABLED = "dev_debug_enabled"

    @JvmStatic
    val isDebugEnabled: Boolean
        get() = DevPrefsHolder.getDevPrefs()?.getBoolean(KEY_DEBUG_ENABLED, false) ?: false

    @JvmStatic
    fun logDebug(tag: String?, message: String?) {
        if (isDebugEnabled) Log.d(tag, message ?: "")
    }
}
