package app.bootstrap

import android.util.Log

object LogUtil2 {
    @JvmField
    var debugEnabled = true

    @JvmStatic
    fun setDebug(enabled: Boolean) {
        // Only enabling is announced, and it is logged before the flag changes.
        if (enabled) {
            Log.d("UploadLib", "LogUtil init isDebug=$enabled")
        }
        debugEnabled = enabled
    }

    @JvmStatic
    fun isDebug(): Boolean = debugEnabled

    val isDebugEnabled: Boolean
        get() = debugEnabled

    @JvmStatic
    fun logDebugChunked(tag: String?, message: Any?) = logChunked(tag, message)

    @JvmStatic
    fun logError(tag: String?, message: String?) {
        if (debugEnabled) Log.e(tag, message ?: "")
    }

    @JvmStatic
    fun logErrorMessage(tag: String?, message: String?) = logError(tag, message)

    // Logs the message in pieces of at most chunkSize characters
    @JvmStatic
    fun logChunked(tag: String?, message: Any?) {
        try {
            // Null messages and disabled debugging log nothing.
            if (debugEnabled && message != null) {
                val text = message.toString()
                // A 9000-character message is logged as three pieces of 4000, 4000 and 1000
                // characters.
                val chunkSize = 4000
                var index = 0
                val length = text.length
                while (index < length) {
                    val nextIndex = index + chunkSize
                    val endIndex = Math.min(length, nextIndex)
                    Log.d(tag, text.substring(index, endIndex))
                    index = nextIndex
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
