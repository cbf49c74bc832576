package app.portal.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager

class AppContext {
    companion object AppContextAccessor {
        /**
         * Holds the Application passed to init, not an Activity context.
         */
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        /**
         * Stays null until init runs.
         */
        var sharedPreferences: SharedPreferences? = null
            private set
        private val mainThreadHandler: Handler =
            Handler(Looper.getMainLooper())

        fun init(application: Application) {
            appContext = application
            sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(appContext)
        }

        @JvmStatic
        fun getContext(): Context? = appContext

        /**
         * Throws if called before init, because appContext is only set there.
         */
        fun getPreferences(name: String): SharedPreferences =
            appContext!!.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
