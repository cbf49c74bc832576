/*
 * Existence and size checks on path strings; a null or empty path counts as a missing file.
 */
package app.common.android.util

import java.io.File

object FileHelper {
    @JvmStatic
    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /**
     * 文件大小（字节），文件不存在时为 0。
     */
    @JvmStatic
    fun getFileSize(path: String?): Long = if (exists(path)) File(path!!).length() else 0L
}
