/*
 * Decodes the whole byte array, from offset 0 to its size, into a Bitmap using BitmapFactory.
 */
package app.common.android.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {
    /**
     * 解码图片数据，不是图片时返回 null。
     */
    @JvmStatic
    fun decode(data: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(data, 0, data.size)
}
