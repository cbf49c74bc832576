package app.common.core.util

object CheckTimeUtil {
    /**
     * Time between two upgrade reminders: one day.
     */
    const val INTERVAL_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * True while less than the interval has passed since lastTime (epoch millis).
     */
    @JvmStatic
    fun isWithinInterval(lastTime: Long): Boolean =
        System.currentTimeMillis() - lastTime in 0 until INTERVAL_MILLIS
}
