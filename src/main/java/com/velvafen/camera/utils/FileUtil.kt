/*
 * Collects file and storage helpers: copying, deleting, reading and writing local files,
 * formatting sizes, choosing a cache or external storage root, turning file, content and document
 * Uris into file system paths, building an image capture Intent, and extracting zip archives. Most
 * helpers stand alone. The storage helpers chain together: getAutoCacheDir calls getCacheDir,
 * which falls back to getExternalSdCardPath, which can read mount points from /etc/vold.fstab
 * through file2String and getDevMountList. getFilePathByUri routes document Uris by authority and
 * hands MediaStore and download lookups to getDataColumn. The object keeps no mutable state, only
 * constants. Most helpers print failures and return a default, while getContent, store and the
 * listener-less unzip throw.
 */
package com.velvafen.camera.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * 文件操作工具类
 */
object FileUtil {
    /**
     * file2String appends this after every line it reads and then removes the last one, so its
     * output uses the platform separator.
     */
    private val LINE_SEP = System.getProperty("line.separator")
    /**
     * Every copy and read loop here reads in chunks of at most this many bytes (4096).
     */
    private const val BUFFER_SIZE = 1024 * 4
    /**
     * getMediaPath prefixes this with the separator, and getAutoCacheDir appends the result to the
     * cache root.
     */
    const val MEDIA_PATH = "DCIM"

    private const val TAG = "FileUtil"

    /**
     * Null gives false. An existing path counts only if it is a directory, so an existing regular
     * file of that name gives false and is left in place. mkdirs also creates any missing parents.
     */
    private fun createOrExistsDir(file: File?): Boolean {
        return file != null && if (file.exists()) file.isDirectory else file.mkdirs()
    }

    /**
     * Makes the parent directories first, because createNewFile fails when the parent is missing.
     * An existing directory at the path gives false. An IOException is printed and reported as
     * false.
     */
    private fun createOrExistsFile(file: File?): Boolean {
        if (file == null) return false
        if (file.exists()) return file.isFile
        return if (!createOrExistsDir(file.parentFile)) false else try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }

    }

    /**
     * A null or blank path makes getFileByPath return null, and the call then gives false.
     */
    private fun createOrExistsFile(filePath: String): Boolean {
        return createOrExistsFile(getFileByPath(filePath))
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * test. The base gets a trailing separator so that a sibling such as /out2 does not match
     * /out. The target counts as inside when it equals the base. canonicalPath can throw
     * IOException, and the caller receives it.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val base = dir.canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val target = file.canonicalPath
        return target == base || target.startsWith(prefix)
    }

    /**
     * An unreadable fstab gives "" and therefore an empty list. For example, the tokens "dev_mount
     * sdcard /mnt/sdcard" put "/mnt/sdcard" in the list only if that path exists.
     */
    private fun getDevMountList(): ArrayList<String> {
        // vold.fstab 中 dev_mount 之后第二个字段为挂载路径
        val toSearch = file2String("/etc/vold.fstab").split(" ").toTypedArray()
        val out = ArrayList<String>()
        for (i in toSearch.indices) {
            if (toSearch[i].contains("dev_mount")) {
                if (File(toSearch[i + 2]).exists()) {
                    out.add(toSearch[i + 2])
                }
            }
        }
        return out
    }

    /**
     * Null, empty or all-whitespace input gives true. For example, " \t" gives true and " a" gives
     * false.
     */
    private fun isSpace(s: String?): Boolean {
        if (s == null) return true
        var i = 0
        val len = s.length
        while (i < len) {
            if (!Character.isWhitespace(s[i])) {
                return false
            }
            ++i
        }
        return true
    }

    /**
     * Reads until read returns -1 and keeps the whole content in memory. The stream is left open,
     * so the caller must close it.
     */
    @Throws(IOException::class)
    fun InputStreamTOByte(`in`: InputStream): ByteArray {
        val swapStream = ByteArrayOutputStream()
        val buff = ByteArray(BUFFER_SIZE)
        while (true) {
            val rc = `in`.read(buff, 0, BUFFER_SIZE)
            if (rc == -1) break
            swapStream.write(buff, 0, rc)
        }
        return swapStream.toByteArray()
    }

    /**
     * 检查文件大小是否超过限制
     *
     * @param file 文件
     * @param ignoreSize 忽略大小 单位MB
     * @return true 超限制 false 未超限
     */
    fun compareFileSize(file: File, ignoreSize: Double): Boolean {
        // A missing file leaves the size at 0, so the method returns false. Any exception while
        // opening or sizing returns true, meaning the file is treated as over the limit; the
        // finally block still closes the stream. With ignoreSize 2.0 the limit is 2097152 bytes:
        // 2097153 gives true and 2097152 gives false.
        var inputStream: FileInputStream? = null
        var size: Long = 0
        try {
            if (file.exists()) {
                inputStream = FileInputStream(file)
                size = inputStream.channel.size()
            }
        } catch (e: Exception) {
            return true
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return size > ignoreSize * 1024 * 1024
    }

    /**
     * 复制文件
     */
    fun copy(srcFile: File?, destFile: File?) {

        // FileOutputStream creates or truncates the destination. A missing source or any IO error
        // is only printed, so the caller cannot tell success from failure, and the destination may
        // be left empty or partial. The output stream is closed before the input stream.
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(srcFile)
            fos = FileOutputStream(destFile)
            val buffer = ByteArray(BUFFER_SIZE)
            var len: Int
            while (fis.read(buffer).also { len = it } != -1) {
                fos.write(buffer, 0, len)
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 删除一个文件
     */
    fun deleteFile(file: File) {
        // Children go first because File.delete fails on a directory that is not empty. A path
        // that does not exist is a no-op. The results of delete are not checked.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete()
            } else if (file.isDirectory()) {
                val files = file.listFiles()
                for (sub_file in files) {
                    deleteFile(sub_file)
                }
            }
            file.delete()
        }
    }

    /**
     * 文件转换为string
     * @param filePath  文件路径
     * @return string
     */
    fun file2String(filePath: String?): String {
        // Original line endings are replaced by LINE_SEP and a final newline is dropped: "a\nb\n"
        // becomes "a" + LINE_SEP + "b". A null path, a missing file or a read error gives "".
        var `is`: BufferedReader? = null
        try {
            `is` = BufferedReader(InputStreamReader(FileInputStream(filePath)))
            val sb = StringBuffer()
            var line: String? = null
            while ((`is`.readLine()).also { line = it } != null) {
                    sb.append(line).append(LINE_SEP)
            }
            return if (sb.isNotEmpty()) sb.substring(0, sb.length - LINE_SEP.length) else ""
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `is`?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return ""
    }

    /**
     * 将文件大小转化为 KB/MB GB 等
     * @param bytes 文件大小
     * @return String
     */
    fun formatFileSize(bytes: Long): String {
        // Zero and negative sizes give "". Integer division picks the unit. For 1536 bytes, both
        // the GB and MB quotients are 0 and 1536/1024 is 1, so the result is "1.50KB". A size of
        // 1023 gives "1023B" with no decimals, and 3221225472 gives "3.00GB". The division is done
        // in Float.
        if (bytes <= 0) {
            return ""
        }
        val df = DecimalFormat("0.00")
        val fileSizeString: String
        if (bytes / (1024 * 1024 * 1024) >= 1) {
            fileSizeString = df.format(bytes.toFloat() / (1024 * 1024 * 1024)) + "GB"
        } else if (bytes / (1024 * 1024) >= 1) {
            fileSizeString = df.format(bytes.toFloat() / (1024 * 1024)) + "MB"
        } else if (bytes / 1024 < 1) {
            fileSizeString = bytes.toString() + "B"
        } else {
            fileSizeString = df.format(bytes.toFloat() / 1024) + "KB"
        }
        return fileSizeString
    }

    /**
     * 先将文件转换为uri在转换为SDK24版本的uri
     * @param context 上下文
     * @param file 文件
     * @return Uri
     */
    fun fromFile(context: Context?, file: File?): Uri {
        // Above API 23 this returns a content Uri from FileProvider. The fixed authority must
        // match a provider declared in the manifest, and the file must lie under its configured
        // paths, otherwise getUriForFile throws. A null context or file throws through !!. On API
        // 23 and below the result is a plain file Uri.
        if (Build.VERSION.SDK_INT > 23)
            return FileProvider.getUriForFile(context!!, "com.mobile.dada.provider", file!!);
        return Uri.fromFile(file);
    }

    /**
     * For example, the external cache becomes <externalCache>/DCIM. The result of mkdirs is
     * ignored, so the returned directory may not exist.
     */
    fun getAutoCacheDir(context: Context): File {
        // 如果有外置Sd卡，将Sd卡作为默认路径;否则将应用内部储存空间作为默认路径
        val dir = File(getCacheDir(context), getMediaPath())
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     *  getExternalCacheDir
     */
    fun getCacheDir(context: Context): File {
        // Tries three roots in order. First comes the app's external cache, used when the storage
        // state is mounted and the cache is non-null. Next comes <storage
        // root>/<packageName>/cache/ under getExternalSdCardPath, created if missing. Last comes
        // the internal cache directory.
        var cacheDir: File? = null
        if (FileUtil.isSDCardMounted()) {
            cacheDir = context.getExternalCacheDir()
            if (null != cacheDir) {
                DevLog.d(
                    TAG,
                    String.format("getAutoCacheDir.context.getExternalCacheDir[%s]", cacheDir.toString())
                )
                return cacheDir
            }
        }

        val rootDir = getExternalSdCardPath()
        DevLog.d(TAG, String.format("getAutoCacheDir.rootDir[%s]", rootDir))
        if (!TextUtils.isEmpty(rootDir)) {
            cacheDir = File(rootDir, context.getPackageName() + "/cache/")
            if (!cacheDir.exists()) {
                cacheDir.mkdirs()
            }
            DevLog.d("fileutil", String.format("cacheDir2[%s]", "" + (cacheDir).absoluteFile.toString()))
            return cacheDir.absoluteFile
        } else {
            DevLog.d("fileutil", String.format("cacheDir3[%s]", "" + (context.getCacheDir()).toString()))
            return context.getCacheDir()
        }
    }

    /**
     * Files longer than Int.MAX_VALUE bytes give null because a ByteArray cannot hold them. A
     * missing file makes FileInputStream throw FileNotFoundException. The stream is closed in
     * finally.
     */
    @Throws(IOException::class)
    fun getContent(filePath: String?): ByteArray? {
        val file = File(filePath)
        val filelength = file.length()
        if (filelength > Integer.MAX_VALUE) return null

        val `in` = FileInputStream(file)

        return try {
            val buffer = ByteArray(filelength.toInt())
            var offset = 0
            var numRead = 0
            // A single read may return fewer bytes than asked for, so offset keeps adding up until
            // the buffer is full or read returns -1. If the file shrank after its length was read,
            // the check below throws.
            while (offset < buffer.size && (`in`.read(buffer, offset, buffer.size - offset)).also { numRead = it } >= 0) {
                offset += numRead
            }
            if (offset != buffer.size) throw IOException("Could not completely read file " + file.name)
            buffer
        } finally {
            `in`.close()
        }
    }

    /**
     * Queries only the "_data" column and returns the first row's value. It returns null when the
     * cursor is null or has no rows. A null uri throws through !!. A provider without the column
     * makes getColumnIndexOrThrow throw. The cursor is closed in finally on every path.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection: Array<String> = arrayOf(column)

        try {
            cursor = context.getContentResolver().query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index: Int = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            if (cursor != null) cursor.close()
        }
        return null
    }

    /**
     * Return the primary external storage directory.
     *
     * @return The primary external storage directory.
     */
    fun getExternalSdCardPath(): String? {
        // When primary external storage is mounted, its path is returned without any write test.
        // Otherwise each vold mount point that is a writable directory is probed by creating and
        // deleting a directory, and the first one that passes is returned. If none passes the
        // result is null.
        var sdcardPath: String? = null

        // 首先判断手机自带存储卡是否可用
        if (isSDCardMounted()) {
            sdcardPath = Environment.getExternalStorageDirectory().absolutePath
            DevLog.d(TAG,String.format("sdcardPath1[%s]", sdcardPath))
            return sdcardPath
        } else {
            var pathList = getDevMountList()
            for (path in pathList) {
                val sdCardFile = File(path)
                if (sdCardFile.isDirectory() && sdCardFile.canWrite()) {
                    sdcardPath = sdCardFile.absolutePath

                    // 检测sdcard是否真实可用
                    val format = SimpleDateFormat("ddMMyyyy_HHmmss")
                    val time = format.format(Date())
                    val testWritable =File(sdcardPath, "test_$time")
                    if (testWritable.mkdirs()) {
                        testWritable.delete()
                        break
                    } else {
                        // Reset here so that a failed probe on the last candidate leaves null
                        // rather than a path that did not pass the test.
                        sdcardPath = null
                    }
                }
            }
            DevLog.d(TAG,String.format("sdcardPath2[%s]", sdcardPath))
        }
        return sdcardPath
    }

    fun getFileByPath(filePath: String?): File? {
        return if (isSpace(filePath)) null else File(filePath)
    }

    /**
     * Branches on scheme. A file Uri gives its path. A content Uri that is not a document Uri, or
     * any content Uri below API 19, is queried for the MediaStore DATA column. A document Uri is
     * dispatched by authority. Other schemes, unknown authorities and volumes other than primary
     * give null.
     */
    fun getFilePathByUri(context: Context, uri: Uri): String? {
        var ret: String? = null
        val sdkVersion = Build.VERSION.SDK_INT// 先判断当前系统版本
        if (ContentResolver.SCHEME_FILE == uri.scheme)
        // file:///开头的uri
        {
            ret = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == uri.scheme && (sdkVersion < 19 || !DocumentsContract.isDocumentUri(context, uri)))
        //content:开头的uri
        {
            val cursor = context.contentResolver.query(
                uri, arrayOf(MediaStore.Images.ImageColumns.DATA),
                null, null, null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    if (columnIndex > -1) {
                        ret = cursor.getString(columnIndex)
                    }
                }
                cursor.close()
            }
        } else if (ContentResolver.SCHEME_CONTENT == uri.scheme && sdkVersion >= 19 && DocumentsContract.isDocumentUri(context, uri))
        //4.4及以上系统使用这个方法处理图片 相册图片返回的不再是真实的Uri,而是分装过的Uri
        {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // The external storage document id has the form "<volume>:<relative path>". For
                // example, "primary:DCIM/a.jpg" gives <external root>/DCIM/a.jpg.
                val split = docId.split(":").toTypedArray()
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory()
                        .toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // The download id must parse as a Long to be appended to the public downloads Uri.
                // A non-numeric id gives null through the elvis return.
                val id = DocumentsContract.getDocumentId(uri)

                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    id.toLongOrNull() ?: return ret
                )
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // The media document id has the form "<type>:<rowId>". For example, "image:42"
                // queries the Images table with _id = 42. The _ID column name is the same in the
                // image, video and audio tables.
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                if ("image" == type)
                {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                if (contentUri == null) return ret
                val selection = MediaStore.Images.Media._ID + "=?"
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        }
        return ret
    }


    /**
     * 获取文件大小
     * @param file  文件
     * @return 带单位的文件大小
     */
    fun getFileSize(file: File): String {
        // A missing file or any exception gives "0B", and exceptions are swallowed silently.
        // Unlike formatFileSize, sizes under 1024 bytes get two decimals ("500.00B"), and 0 gives
        // "0B" rather than "". For example, 1536 gives "1.50KB".
        var size = "0B"

        var inputStream: FileInputStream? = null
        var length = 0L

        try {
            if (file.exists()) {
                inputStream = FileInputStream(file)
                length = inputStream.channel.size()
            }

            val df = DecimalFormat("#.00")
            when {
                length == 0L -> {
                    size = "0B"
                }
                length < 1024 -> {
                    size = "${df.format(length.toDouble())}B"
                }
                length < 1048576 -> {
                    size = "${df.format(length.toDouble() / 1024)}KB"
                }
                length < 1073741824 -> {
                    size = "${df.format(length.toDouble() / 1048576)}MB"
                }
                else -> size = "${df.format(length.toDouble() / 1073741824)}GB"
            }
        } catch (e: Exception) {
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return size
    }

    /**
     * Returns "/DCIM" when the separator is "/".
     */
    fun getMediaPath():String{
        return  File.separator + MEDIA_PATH;
    }

    /**
     * Return the size of free space in sdcard, in bytes.
     */
    fun getSdAvaliableSize(): Long {
        // Multiplies available blocks by block size. For example, 1000 free blocks of 4096 bytes
        // give 4096000. The data directory is used when no external path is found. Both values are
        // Long, so large volumes do not overflow Int.
        val statFs = StatFs(getExternalSdCardPath() ?: Environment.getDataDirectory().path)
        val blockSize = statFs.blockSizeLong
        // 获取可用空间大小
        val availaBlocks = statFs.availableBlocksLong
        return availaBlocks * blockSize
    }

    /**
     * 系统相机拍照
     * @param context 上下文
     * @param file 要拍照的路径
     */
    fun getSystemCameraIntent(context: Context?, file: File?): Intent? {
        // EXTRA_OUTPUT tells the camera activity where to write the picture. Above API 23 the Uri
        // comes from FileProvider, and the read grant and "orientation" extra are added. The
        // method always returns an Intent even though its type is nullable.
        val imageUri: Uri = fromFile(context, file);
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT > 23) {
            intent.putExtra("orientation", 0);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }

    /**
     * Gives true for any non-empty path from getExternalSdCardPath. When primary storage is not
     * mounted, that call probes mount points by creating directories.
     */
    fun hasOneSDCardMounted(): Boolean {
        val sdCardFilePath = getExternalSdCardPath()
        if (TextUtils.isEmpty(sdCardFilePath))
            return false
        else
            return true
    }

    /**
     * getFilePathByUri uses this and the two authority checks below to choose how to decode a
     * document id.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * 判断文件是否存在
     * @param file 文件
     */
    fun isFileExists(file: File?):Boolean {
        return file != null && file.exists()
    }

    fun isGoogleDrive(uri: Uri): Boolean {
        // Unlike the other authority checks, this one ignores case. A null authority gives false.
        return uri.authority.equals("com.google.android.apps.docs.storage", ignoreCase = true)
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * Return whether sdcard is mounted.
     *
     * @return `true`: yes<br></br>`false`: no
     */
    fun isSDCardMounted(): Boolean {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only gives false. Any
        // exception also gives false.
        try {
            return (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Return load file into external storage with title.
     *
     * @param title The title of file.
     */
    fun makeEmptyFileIntoExternalStorageWithTitle(title: String?): File {
        // Only builds a File object under the external storage root. Nothing is created on disk.
        val root = Environment.getExternalStorageDirectory().absolutePath
        return File(root, title)
    }

    /**
     * 读取来自asset的文件
     * @param context
     * @param fileName
     * @return
     */
    fun readFromAssets2String(context: Context, fileName: String?):String {
        // Lines are joined with no separator, so "a\nb" gives "ab". An IOException is printed and
        // the method returns whatever was read so far. A null fileName throws through !! and is
        // not caught, because only IOException is handled.
        val result  = StringBuilder()
        var br:BufferedReader? = null
        try {
            val assetManager  = context.getAssets()
            br = BufferedReader (InputStreamReader(assetManager.open(fileName!!)));
            var line = br.readLine()
            while (line !=null) {
                result.append(line);
                line = br.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }finally {
            try {
                br?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        return result.toString();

    }

    @Throws(IOException::class)
    fun store( file:File, data:ByteArray?) {
        // Creates the file if it is missing; this throws IOException when the parent directory
        // does not exist. Existing content is then overwritten from the start. The stream is
        // closed even on failure, and exceptions go to the caller.
        var fo:FileOutputStream? = null
        try {
            if (!file.exists())
                file.createNewFile()
            fo = FileOutputStream(file)
            fo.write(data);
        } finally {
            if (fo != null)
                fo.close()
        }

    }

    /**
     * The listener form of unzip calls exactly one of these methods synchronously. onSuccess runs
     * once after all entries, with a map of path to declared size, the list of extracted files,
     * and the location ending in "/". An exception thrown inside onSuccess is caught and passed to
     * onFailed.
     */
    interface UnZipListener{
        /**
         * 解压成功
         * 回调
         * @param fileSizeMap
         * @param fileList
         * @param location
         */
        fun onSuccess(fileSizeMap :Map<String,Any> , fileList:List<String>,
                      location: String)

        /**
         * 解压失败
         * 回调
        @param e 错误
         */
        fun onFailed(e:Exception)

    }

    /**
     * Unzip zipfile without checking zip entries' size.
     *
     * @param zipFile       zip file path
     * @param location      location to unzip
     * @return List of the unzipped files
     */
    @Throws(IOException::class)
    fun unzip(zipFile:String?,  location:String):List<String>?{
        // The location is given a trailing "/" so that entry names can be concatenated onto it.
        // Entries whose canonical path lies outside the target are skipped silently and left out
        // of the list. Directory entries are listed too, and existing files are overwritten. Any
        // exception is printed and rethrown, so the list is returned only after a full extraction.
        val unzippedFiles: MutableList<String> =  ArrayList()
        val buffer = ByteArray(BUFFER_SIZE)
        try {
            var fout:FileOutputStream? = null
            val`in` : ZipInputStream
            var loc: String
            if (location.endsWith("/")) {
                loc = location
            }  else {
                loc = "${location}/";
            }
            val unzipFolder = File(loc);
            if (!unzipFolder.isDirectory)
                unzipFolder.mkdirs();
            `in` =  ZipInputStream( BufferedInputStream( FileInputStream(zipFile), BUFFER_SIZE))
            var bou:BufferedOutputStream? =null;
            try{
                var ze:ZipEntry?
                while ((`in`.getNextEntry()).also {  ze = it } !=null) {
                    // For example, "/x/" + "a/b.txt" gives "/x/a/b.txt". The name "../e" resolves
                    // to /e, which fails isInsideDir and is skipped.
                    val fmd:String = loc + ze!!.name;
                    val unzipFile = File(fmd)
                    if (!isInsideDir(unzipFolder, unzipFile)) {
                        continue
                    }
                    unzippedFiles.add(fmd);
                    if (ze!!.isDirectory) {
                        if (!unzipFile.isDirectory) {
                            unzipFile.mkdirs()
                        }
                        continue
                    }
                    val parentDir:File? = unzipFile.getParentFile();
                    if(parentDir!=null)
                        if(!parentDir.isDirectory) {
                            parentDir.mkdirs();
                        }
                    fout = FileOutputStream(unzipFile, false);
                    bou = BufferedOutputStream(fout, BUFFER_SIZE)
                    while (true) {
                        val  size:Int = `in`.read(buffer, 0, BUFFER_SIZE);
                        if(size==-1)
                            break;
                        bou.write(buffer, 0, size);
                    }
                    // Closing the buffered stream flushes it and also closes fout. Both references
                    // are cleared so the finally block does not close them again; they stay set
                    // only when the copy loop throws.
                    bou.close()
                    bou = null
                    fout = null
                    `in`.closeEntry();
                }
            }finally {
                `in`.close();
                fout?.close();
                if(bou!=null) {
                    bou.flush();
                    bou.close();
                }
            }

        }  catch (ex:Exception) {
            ex.printStackTrace();
            throw ex
        }
        return unzippedFiles
    }

    /**
     * Unzip zipfile.
     *
     * @param zipFilePath   zip file path
     * @param location      location to unzip
     * @param unZipListener 解压结果回调
     * @return List of the unzipped files
     */
    fun unzip(zipFilePath:String?, location:String, unZipListener: UnZipListener):List<String> {
        // Differs from the throwing overload in three ways. Entries are skipped by a plain "../"
        // substring test instead of a canonical path check. Only file entries are listed. Errors
        // go to onFailed instead of being thrown, and the list returned then holds only the files
        // gathered before the failure.
        var loc:String;
        if (!location.endsWith("/"))
        {
            loc = "$location/";
        } else
            loc = location;
        val unzippedFiles  :MutableList<String> = ArrayList()
        val fileSizeMap = HashMap<String, Long>()
        var unzipFile:File
        var parentDir:File?
        var fmd:String
        val buffer = ByteArray(BUFFER_SIZE)
        try {
            val unzipFolder = File(loc)
            if (!unzipFolder.exists())
                unzipFolder.mkdirs();
            val zis = ZipInputStream(BufferedInputStream(FileInputStream(zipFilePath), BUFFER_SIZE))

            try {
                var ze: ZipEntry?
                while ((zis.getNextEntry()).also { ze = it } != null) {
                    fmd = loc + ze!!.name
                    // 跳过含有上级目录的条目，防止解压到目标目录之外
                    if (ze!!.name.contains("../")) {
                        DevLog.d("jdoe","解压缩路径存在问题")
                        continue;
                    }
                    unzipFile = File(fmd);
                    if (ze!!.isDirectory) {
                        if (!unzipFile.isDirectory) {
                            unzipFile.mkdirs()
                        }
                        continue
                    }

                    parentDir = unzipFile.getParentFile();
                    unzippedFiles.add(fmd);
                    // ZipEntry.size is the uncompressed size declared in the entry header, or -1
                    // when the header does not record it.
                    fileSizeMap.put(fmd, ze!!.size);


                    if(parentDir!=null)
                        if(!parentDir.isDirectory) {
                            parentDir.mkdirs();
                        }

                    // 解压文件
                    val fout = FileOutputStream(unzipFile);
                    val bufferO = BufferedOutputStream(fout, BUFFER_SIZE);

                    try {
                        var size = 0;
                        while (true) {
                            size =   zis.read(buffer, 0, BUFFER_SIZE);
                            if(size==-1)
                                break;
                            bufferO.write(buffer, 0, size);
                            bufferO.flush();
                        }

                    } catch (e: Exception) {
                        e.printStackTrace();
                        throw e
                    } finally {
                        // These run even when the copy fails, so the output file and the entry are
                        // closed before the exception reaches the outer catch and onFailed.
                        bufferO.close();
                        fout.close();
                        zis.closeEntry();
                    }
                }
                // Runs only after every entry has been processed without an exception.
                unZipListener.onSuccess(fileSizeMap, unzippedFiles, loc)
            } finally {
                zis.close();
            }
        } catch (e: Exception) {
            e.printStackTrace()
            unZipListener.onFailed(e)
        }
        return unzippedFiles
    }
}
