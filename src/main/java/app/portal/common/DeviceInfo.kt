package app.portal.common

import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.device.id.util.DeviceUtils
import app.bootstrap.FeatureSwitch
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.http.dns.HttpDNSManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class DeviceInfo {
    companion object DeviceInfoHelper {
        var appVersion: String = ""
        var osVersion: String = ""
        var androidId: String = ""
        var encodedAndroidId: String = ""
        var model: String = ""

        /**
         * Empty input gives the literal "null". Otherwise newlines are dropped and spaces become
         * underscores before UTF-8 URL encoding, so "Model X 2" becomes "Model_X_2".
         */
        fun encodeValue(value: String): String {
            if (TextUtils.isEmpty(value)) {
                return "null"
            } else {
                try {
                    return URLEncoder.encode(value.replace("\n", "").replace(" ", "_"), "UTF-8")
                } catch (_: UnsupportedEncodingException) {
                    return "unknown"
                }
            }
        }

        fun collectInfo(context: Context) {
            val packageInfo = DeviceUtils.getPackageInfo(context, 0)
            // Missing package info leaves the version empty.
            this.appVersion = packageInfo?.versionName ?: ""
            this.osVersion = Build.VERSION.RELEASE
            // The model always carries the "Android-" prefix, even when it is the encoded "null".
            this.model = "Android-" + encodeValue(Build.MODEL)
        }

        fun initHttpDns(app: PortalApplication) {
            // Both switches must be on.
            if (FeatureFlags.enabled && FeatureSwitch.isEnabled) {
                HttpDNSManager.init(app.applicationContext)
            }
        }

        // Loads cached ids from the default preferences, generating and storing missing ones
        fun loadIds() {
            // If init has not run, the ids are regenerated on each call and never stored.
            androidId = AppContext.sharedPreferences?.getString("extra_android_id", "") ?: ""
            encodedAndroidId = AppContext.sharedPreferences?.getString("extra_encode_android", "") ?: ""
            if (TextUtils.isEmpty(androidId)) {
                androidId = DeviceUtils.getAndroidId(AppContext.getContext())
                AppContext.sharedPreferences?.edit()
                    ?.putString("extra_android_id", androidId)?.apply()
            }
            if (TextUtils.isEmpty(encodedAndroidId)) {
                encodedAndroidId = DeviceUtils.getEncodeAndroidIdOrOaid(androidId)
                AppContext.sharedPreferences?.edit()
                    ?.putString("extra_encode_android", encodedAndroidId)?.apply()
            }
        }
    }
}
