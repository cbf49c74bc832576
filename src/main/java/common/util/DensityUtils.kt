package common.util

import android.content.res.Resources

object DensityUtils {
    /**
     * Dips to whole pixels on the device's display density.
     */
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
