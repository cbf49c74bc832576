/*
 * Hashes a string with MD5 through the utilcode EncryptUtils helper.
 */
package com.velvafen.config.utils

import com.blankj.utilcode.util.EncryptUtils

object MD5Utils {
    /**
     * MD5 的十六进制大写字符串
     */
    fun encryptMD5ToString(data: String): String = EncryptUtils.encryptMD5ToString(data)
}
