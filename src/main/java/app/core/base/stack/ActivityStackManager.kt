package app.core.base.stack

import android.app.Activity
import com.rallevex.portalmobile.base.PortalApplication

object ActivityStackManager {
    /**
     * The activity on top, as PortalApplication records it on resume; null if none is alive.
     */
    @JvmStatic
    fun getCurrentActivity(): Activity? = PortalApplication.instance?.topActivityRef?.get()
}
