package app.tools.core.util

import android.content.Context
import android.content.pm.PackageInfo

object PackageUtils {
    /**
     * This app's package info, or null when the package manager cannot give it.
     */
    @JvmStatic
    fun getPackageInfo(context: Context, flags: Int): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, flags)
    } catch (e: Exception) {
        null
    }
}
