/*
 * Returns the screen size in pixels. The implementation is picked once, at object init, by SDK
 * level. On API 30 and above, ApiLevel30 reads the current window bounds. Below that, Api uses the
 * default display's real metrics, or the system Resources metrics on pre-M devices.
 */
package com.velvafen.camera.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import androidx.annotation.RequiresApi

object ScreenMetricsCompat {
    private val api: Api = if (Build.VERSION.SDK_INT >= 30) ApiLevel30() else Api()

    @Suppress("deprecation")
    private fun displayMetrics(): DisplayMetrics =
        Resources.getSystem().displayMetrics

    open class Api {
        open fun getScreenSize(context: Context): Size {
            val display = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getSystemService(WindowManager::class.java).defaultDisplay
            } else null
            // getRealMetrics includes system decoration areas, so it can report more pixels than
            // the Resources fallback.
            val metrics = if (display != null) {
                DisplayMetrics().also { display.getRealMetrics(it) }
            } else {
                displayMetrics()
            }
            return Size(metrics.widthPixels, metrics.heightPixels)
        }
    }

    @RequiresApi(30)
    class ApiLevel30 : Api() {
        override fun getScreenSize(context: Context): Size {
            // These are the window's bounds, which in multi-window mode can be smaller than the
            // full display.
            val windowMetrics = context.getSystemService(WindowManager::class.java).currentWindowMetrics
            return Size(windowMetrics.bounds.width(), windowMetrics.bounds.height())
        }
    }

    fun getScreenSize(context: Context) = api.getScreenSize(context)
}
