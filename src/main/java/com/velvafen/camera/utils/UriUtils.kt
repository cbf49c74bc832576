/*
 * Turns a picker Uri into a readable file path. file Uris pass straight through. A content Uri
 * uses its DATA column when that file can be read, and otherwise its bytes are copied into the
 * cache directory under an album_ prefix. Any other scheme gives null.
 */
package com.velvafen.camera.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

object UriUtils {

    /**
     * 把相册返回的Uri转换为可读的文件路径；无法直接读取的content内容复制到缓存目录中
     * @return 文件路径，失败时为null
     */
    fun getFileAbsolutePath(context: Context, uri: Uri): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> {
                // A provider that rejects the DATA query falls through to the copy instead of
                // failing.
                val dataPath = try {
                    FileUtil.getDataColumn(context, uri, null, null)
                } catch (e: Exception) {
                    null
                }
                // A missing or unreadable path is copied instead, so the caller gets a path it can
                // open.
                if (dataPath != null && File(dataPath).canRead()) dataPath else copyToCache(context, uri)
            }
            else -> null
        }
    }

    /**
     * 复制内容到缓存目录，文件名取自DISPLAY_NAME，没有时按时间和类型命名
     */
    private fun copyToCache(context: Context, uri: Uri): String? {
        val resolver = context.contentResolver
        var name: String? = null
        try {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
            }
        } catch (e: Exception) {
            DevLog.e("UriUtils", "query name: $e")
        }
        if (name.isNullOrEmpty()) {
            // image/jpeg gives "jpg", as in "1700000000000.jpg"; an unknown type gives "tmp".
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri)) ?: "tmp"
            name = "${System.currentTimeMillis()}.$ext"
        }
        // The target name has no unique part, so a second copy with the same display name
        // overwrites the first.
        val target = File(FileUtil.getAutoCacheDir(context), "album_$name")
        return try {
            // A null input stream makes the whole expression, and so the result, null.
            resolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
                target.absolutePath
            }
        } catch (e: Exception) {
            DevLog.e("UriUtils", "copy: $e")
            null
        }
    }
}
