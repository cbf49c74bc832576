package app.file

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

    // Logs the message in pieces of at most chunkSize characters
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
