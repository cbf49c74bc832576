/*
 * Supplies NetInterceptor with the common request headers and the verification hash.
 */
package com.velvafen.config.data.net

import android.text.TextUtils

import com.velvafen.config.ConfigManager
import com.velvafen.config.utils.MD5Utils

import java.util.HashMap

class PortalHeader {
    companion object {
        /**
         * When set to a non-empty value, it is returned as the hash for every request in place of
         * the computed one.
         */
        var testHash = ""

        @JvmStatic
        fun getVerificationHash(hash: String): String? {
            if (!TextUtils.isEmpty(testHash)) return testHash
            return getHash(hash)
        }

        @JvmStatic
        fun headerMap(): Map<String, String> {
            val map: MutableMap<String, String> = HashMap()
            // The map is built afresh on each call, so request-time is the current time in
            // milliseconds for each request.
            map["request-time"] = System.currentTimeMillis().toString() + ""
            map["channel-id"] = "home"
            map["platform"] = "android"
            map["app-name"] = ConfigManager.instance.app_name
            map["City-Id"] = ConfigManager.instance.city_id
            return map
        }

        fun getHash(data: String): String? {
            // Appends a fixed suffix to the content before hashing it.
            return MD5Utils.encryptMD5ToString(data + "Athens")
        }
    }

}
