/*
 * Copies a video from a file or stream into the shared DCIM collection through MediaStore and
 * returns the new content Uri, or null when the row cannot be inserted or opened. saveVideoToAlbum
 * inserts a row with insertMediaVideo, opens an output stream on it, copies the input, and then
 * calls finishPending to publish the row. Before Android Q the code picks an unused absolute path
 * itself and records that file in an OutputFileTaker, so finishPending can store its size and
 * request a media scan. On Q and later it uses RELATIVE_PATH and IS_PENDING instead, and clears
 * the pending flag once writing ends.
 */
package com.velvafen.camera.analyzer

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.velvafen.camera.utils.DevLog
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import kotlin.io.copyTo
import kotlin.io.extension
import kotlin.io.nameWithoutExtension
import kotlin.io.use

private const val TAG = "VideoExt"

private val ALBUM_DIR = Environment.DIRECTORY_DCIM

/**
 * Returns null without opening anything when the file is unreadable or missing; otherwise use
 * closes the input stream whether saveVideoToAlbum returns or throws.
 */
fun File.copyVideoToAlbum(context: Context, fileName: String, relativePath: String?): Uri? {
    if (!canRead() || !exists()) {
        DevLog.w(TAG, "check: read file error: $this")
        return null
    }
    inputStream().use { input ->
        return input.saveVideoToAlbum(context, fileName, relativePath)
    }
}

/**
 * On Q and later, setting IS_PENDING to 0 makes the row visible to other apps. Before Q there is
 * no pending flag, so SIZE is filled from the written file (skipped when outputFile is null) and a
 * scanner broadcast is sent for the Uri.
 */
private fun finishPending(uri: Uri, context: Context, resolver: ContentResolver, outputFile: File?) {
    val values = ContentValues()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        outputFile?.let { values.put(MediaStore.Video.Media.SIZE, it.length()) }
        resolver.update(uri, values, null, null)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
    } else {
        values.put(MediaStore.Video.Media.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
    }
}

/**
 * The match ignores case, so "clip.MP4" gives "video/mp4"; any other extension yields null, and
 * insertMediaVideo then sets no MIME_TYPE.
 */
private fun getMimeType(fileName: String): String? {
    return when (true) {
        fileName.lowercase(Locale.ROOT).endsWith(".mp4") -> "video/mp4"
        else -> null
    }
}

private fun insertMediaVideo(
    resolver: ContentResolver,
    fileName: String,
    relativePath: String?,
    outputFileTaker: OutputFileTaker? = null
): Uri? {
    val values = ContentValues()
    getMimeType(fileName)?.let {
        values.put(MediaStore.Video.Media.MIME_TYPE, it)
    }
    // MediaStore date columns are in seconds, so the millisecond clock is divided by 1000.
    val timeStamp = System.currentTimeMillis() / 1000
    values.put(MediaStore.Video.Media.DATE_ADDED, timeStamp)
    values.put(MediaStore.Video.Media.DATE_MODIFIED, timeStamp)
    fun insert(relativePathOrNull: String?): Uri? {
        // query by filepath and append (n) while a match exists
        var saveFileName = fileName
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            var folderDir = Environment.getExternalStoragePublicDirectory(ALBUM_DIR)
            relativePathOrNull?.let {
                folderDir = File(folderDir, it)
            }
            if (!folderDir.exists()) {
                if (!folderDir.mkdirs()) {
                    DevLog.e(TAG, "save: error: can't create Pictures directory")
                    return null
                }
            }
            val saveFile = File(folderDir, fileName)
            val baseName = saveFile.nameWithoutExtension
            val ext = saveFile.extension
            var nameFile = saveFile
            var fileFullPath = nameFile.absolutePath
            // A name counts as taken when queryMediaVideo28 finds either an existing file or a
            // MediaStore row at that path.
            var queryUri = queryMediaVideo28(resolver, fileFullPath)
            var num = 1
            // exists update
            while (queryUri != null) {
                val newSubName = "$baseName($num).$ext"
                nameFile = File(folderDir, newSubName)
                fileFullPath = nameFile.absolutePath
                queryUri = queryMediaVideo28(resolver, fileFullPath)
                num++
            }
            saveFileName = nameFile.name
            values.put(MediaStore.Video.Media.DISPLAY_NAME, saveFileName)
            DevLog.v(TAG, "save file: $fileFullPath")
            values.put(MediaStore.Video.Media.DATA, fileFullPath) // saved path
            // Lets finishPending read the final file's length after the copy.
            outputFileTaker?.let { it.file = nameFile }
        } else {
            // The path is relative to DCIM, so relativePath "Clips" becomes "DCIM/Clips" and null
            // becomes plain DCIM; no collision renaming is done on this branch.
            relativePathOrNull?.let { values.put(MediaStore.Video.Media.RELATIVE_PATH, "$ALBUM_DIR/$it") }
                ?: kotlin.run { values.put(MediaStore.Video.Media.RELATIVE_PATH, ALBUM_DIR) }
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
            // Keeps the row hidden until finishPending clears the flag.
            values.put(MediaStore.Video.Media.IS_PENDING, 1)
        }
        var collection: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        return resolver.insert(collection, values)
    }
    return insert(relativePath)
}

private fun outputStream(uri: Uri, resolver: ContentResolver): OutputStream? {
    try {
        return resolver.openOutputStream(uri)
    } catch (e: FileNotFoundException) {
        DevLog.e(TAG, "save: open stream error: $e")
        return null
    }
}

private fun queryMediaVideo28(resolver: ContentResolver, videoPath: String): Uri? {
    // Returning null on Q and later means the renaming loop never runs there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        return null
    }
    val f = File(videoPath)
    if (f.canRead() && f.exists()) {
        DevLog.v(TAG, "query: path: $videoPath exists")
        return Uri.fromFile(f)
    }
    val columns = arrayOf(
        MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA
    )
    val selection = "${MediaStore.Video.Media.DATA} == ?"
    val selections = arrayOf(videoPath)
    val contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    val cursor = resolver.query(contentUri, columns, selection, selections, null)
    // Only the first matching row is used, and it is turned into a content Uri from its _ID.
    cursor?.use { cursor ->
        while (cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
            val imageUri = ContentUris.withAppendedId(contentUri, id)
            DevLog.v(TAG, "query: path: $videoPath exists uri: $imageUri")
            return imageUri
        }
        return null
    }
    return null
}
// @return null if error happens
fun InputStream.saveVideoToAlbum(
    context: Context,
    fileName: String,
    relativePath: String?
): Uri? {
    val resolver = context.contentResolver
    // set taker, so can be used to get output file
    val taker = OutputFileTaker()
    // taker.file is set only on the pre-Q branch; on Q and later it stays null.
    val uri = insertMediaVideo(resolver, fileName, relativePath, taker)
    if (uri == null) {
        DevLog.w(TAG, "insert: error: uri == null")
        return null
    }
    val outputStream = outputStream(uri, resolver)
    if (outputStream == null) {
        // Removes the just-inserted row so no empty entry is left behind.
        resolver.delete(uri, null, null)
        return null
    }
    try {
        outputStream.use { st ->
            this.use { input ->
                input.copyTo(st) // core ops
                // Runs only after copyTo finishes without throwing, inside both use blocks.
                finishPending(uri, context, resolver, taker.file)
            }
        }
    } catch (e: Exception) {
        // The row is deleted and the original exception is rethrown, so the caller sees the
        // failure rather than a null.
        resolver.delete(uri, null, null)
        throw e
    }
    return uri
}
