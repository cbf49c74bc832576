/*
 * Takes a data URL handed over from page script, decodes its base64 part and writes the bytes to a
 * new file in the app's download directory. It shows a toast with the outcome and returns the file
 * path, or null on failure.
 */
package app.portal.core.dialog

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.widget.Toast
import java.io.File

/**
 * 网页里的 "Android" 对象。blob: 链接的下载由 UrlUtils.blobScript 在页面中读成 base64 后交到这里保存。
 */
class JsBridge(private val context: Context?) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * dataUrl 形如 "data:<mime>;base64,<内容>"，保存到应用的下载目录。
     */
    @JavascriptInterface
    fun getBase64FromBlobData(dataUrl: String?, mimeType: String?): String? {
        // Without a context nothing is saved and no toast is shown.
        val ctx = context ?: return null
        if (dataUrl.isNullOrEmpty()) return null
        // An empty mimeType falls back to the text between "data:" and the first ";", so
        // "data:image/png;base64,..." gives "image/png".
        val mime = mimeType?.takeIf { it.isNotEmpty() }
            ?: dataUrl.substringAfter("data:", "").substringBefore(";", "")
        val bytes = try {
            Base64.decode(dataUrl.substringAfter("base64,"), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            showToast(ctx, "文件下载失败")
            return null
        }
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "bin"
        // Falls back to internal storage when external storage is not available.
        val dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: ctx.filesDir
        val file = File(dir, "portal_" + System.currentTimeMillis() + "." + extension)
        return try {
            file.writeBytes(bytes)
            showToast(ctx, "文件已保存到：" + file.absolutePath)
            file.absolutePath
        } catch (e: Exception) {
            showToast(ctx, "文件下载失败")
            null
        }
    }

    private fun showToast(ctx: Context, msg: String) {
        // JavaScript interface calls run off the main thread, so toasts are posted to the main
        // looper.
        mainHandler.post { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() }
    }
}
