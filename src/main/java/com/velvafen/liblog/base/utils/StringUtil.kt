/*
 * Builds log ids by hashing the device id joined with the current time and a random number below
 * 10000, and checks string lengths against a limit.
 */
package com.velvafen.liblog.base.utils

import java.util.Random

object StringUtil {
    private val random = Random()
    fun generateLogId(deviceId: String): String {
        return MD5Util.getMD5((deviceId + System.currentTimeMillis() + random.nextInt(10000)))
    }

    /**
     * true --> 长度不能大于限制长度
     * false --> 长度超出限制长度
     */
    fun dataLengthCheck(data: String?, limitLength: Int): Boolean {
        return data == null || data.length <= limitLength
    }
}
