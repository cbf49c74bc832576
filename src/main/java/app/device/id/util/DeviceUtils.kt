package app.device.id.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.provider.Settings
import android.util.Base64
import app.tools.core.util.PackageUtils

object DeviceUtils {
    @JvmStatic
    fun getPackageInfo(context: Context, flags: Int): PackageInfo? = PackageUtils.getPackageInfo(context, flags)

    /**
     * The device's ANDROID_ID, "" when it cannot be read.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context?): String = try {
        Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * The id sent to the servers: the given id (the ANDROID_ID, or the OAID) Base64-encoded;
     * "" for an empty id.
     */
    @JvmStatic
    fun getEncodeAndroidIdOrOaid(id: String?): String =
        if (id.isNullOrEmpty()) "" else Base64.encodeToString(id.toByteArray(), Base64.NO_WRAP)
}
