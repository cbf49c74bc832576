/*
 * Writes info-level log lines, and logs a null message as the text "null".
 */
package app.android.kit.util

import android.util.Log

object LogHelper {
    @JvmStatic
    fun logInfo(tag: String, msg: String?) {
        Log.i(tag, msg ?: "null")
    }
}
