package app.bootstrap

import android.content.Context
import android.content.SharedPreferences
import app.portal.common.AppContext

/**
 * The developer settings: the debug switch, the API hosts (dev_*_api_host) and the proxy.
 */
object DevPrefsHolder {
    const val PREFS_NAME = "portal_dev_prefs"

    /**
     * Null until AppContext has the application.
     */
    @JvmStatic
    fun getDevPrefs(): SharedPreferences? =
        AppContext.getContext()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
