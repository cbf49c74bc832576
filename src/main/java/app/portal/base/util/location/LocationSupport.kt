/*
 * Hands out one lazily built LocationConfig, which uses the system GPS by default, and shows
 * permission tips as long toasts.
 */
package app.portal.base.util.location

import android.app.Activity
import android.widget.Toast
import app.locate.provider.LocationHub
import app.portal.common.AppContext

/**
 * H5 定位的配置与权限提示。
 */
object LocationSupport {

    /**
     * 定位配置：默认系统 GPS（provider 0），可改为 1 高德、2 腾讯。应用启动前取到的是 null。
     */
    private var config: LocationHub.LocationConfig? = null

    @JvmStatic
    fun getConfig(): LocationHub.LocationConfig? {
        // Without an application context this returns null, and no config is built or cached.
        val context = AppContext.getContext() ?: return null
        val c = config ?: LocationHub.LocationConfig().also {
            it.provider = 0
            it.setUseSysGps(true)
            config = it
        }
        // The context is set on every call, including the first, so the cached config always
        // carries the current application context.
        c.context = context
        return c
    }

    /** 权限被拒绝（未勾选不再询问）时提示用户授权。 */
    @JvmStatic
    fun showPermissionTip(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }
}
