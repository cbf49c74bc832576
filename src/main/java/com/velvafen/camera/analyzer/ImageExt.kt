/*
 * Copies an image stream into the shared DCIM album and returns the new media Uri, or null on
 * failure. On Android 10 and later the row is inserted as pending under a relative path and
 * released once the bytes are written. On older versions the folder is created on external
 * storage, the file path goes in DATA, and a media scan broadcast makes the file visible. A failed
 * write deletes the inserted row again.
 */
package com.velvafen.camera.analyzer

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.velvafen.camera.utils.DevLog
import java.io.File
import java.io.InputStream

/**
 * 保存图片到系统相册（DCIM），saveVideoToAlbum的图片版本
 * @return 相册中的Uri，失败时为null
 */
fun InputStream.saveToAlbum(context: Context, fileName: String, relativePath: String?): Uri? {
    val resolver = context.contentResolver
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
    // A relativePath of "Camera" gives "DCIM/Camera"; a null one gives just "DCIM".
    val dir = Environment.DIRECTORY_DCIM + (relativePath?.let { "/$it" } ?: "")
    var outFile: File? = null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, dir)
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
    } else {
        @Suppress("DEPRECATION")
        val folder = File(Environment.getExternalStorageDirectory(), dir)
        if (!folder.exists() && !folder.mkdirs()) {
            DevLog.e("ImageExt", "save: can't create $folder")
            return null
        }
        outFile = File(folder, fileName)
        @Suppress("DEPRECATION")
        values.put(MediaStore.Images.Media.DATA, outFile.absolutePath)
    }
    // A null insert means the store refused the row, and nothing has been written yet.
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
    try {
        val output = resolver.openOutputStream(uri) ?: run {
            resolver.delete(uri, null, null)
            return null
        }
        // use closes both streams, the receiver stream included, even when the copy throws.
        output.use { st -> this.use { it.copyTo(st) } }
    } catch (e: Exception) {
        DevLog.e("ImageExt", "save: $e")
        resolver.delete(uri, null, null)
        return null
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val done = ContentValues()
        done.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(uri, done, null, null)
    } else {
        @Suppress("DEPRECATION")
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)))
    }
    return uri
}
