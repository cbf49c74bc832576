/*
 * Saves a bitmap as a new file in the shared Pictures directory, with the extension chosen from
 * the compress format. It then asks the media scanner to index the file so galleries list it. A
 * directory that can't be created, a failed compress or any exception all give null.
 */
package app.common.android.util

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import app.portal.common.AppContext
import java.io.File
import java.io.FileOutputStream

/**
 * 把图片存到系统相册（Pictures 目录）并通知媒体库。
 */
object BitmapSaver {
    /**
     * 返回保存的文件，失败返回 null。
     */
    @JvmStatic
    fun save(bitmap: Bitmap, format: Bitmap.CompressFormat): File? {
        val extension = when (format) {
            Bitmap.CompressFormat.PNG -> "png"
            // Any other format, such as the WEBP variants, falls through to .webp.
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }
        return try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            if (!dir.exists() && !dir.mkdirs()) return null
            val file = File(dir, "portal_" + System.currentTimeMillis() + "." + extension)
            // PNG is lossless and ignores quality 100; JPEG and WEBP take 100 as their highest
            // quality. The use block closes the stream even when the early return is taken.
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(format, 100, out)) return null
            }
            // Without an application context, scanning is skipped, but the file is still returned
            // as saved.
            AppContext.getContext()?.let {
                MediaScannerConnection.scanFile(it, arrayOf(file.absolutePath), null, null)
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
