package app.bootstrap

import android.util.Log

/**
 * Counts the app's tracked actions (tab changes, push messages, unread changes) and writes them
 * to the log; report() writes the counts.
 */
object AnalyticsTracker {
    private const val TAG = "AnalyticsTracker"
    private val counts = LinkedHashMap<String, Int>()

    @Synchronized
    private fun count(event: String) {
        counts[event] = (counts[event] ?: 0) + 1
        Log.d(TAG, "$event ${counts[event]}")
    }

    @JvmStatic
    fun track() = count("click")

    @JvmStatic
    fun trackPushReceived() = count("push_received")

    @JvmStatic
    fun trackUnreadMsg() = count("unread_msg")

    @JvmStatic
    @Synchronized
    fun report() {
        Log.d(TAG, counts.toString())
    }

    @JvmStatic
    @Synchronized
    fun reset() {
        counts.clear()
    }
}
