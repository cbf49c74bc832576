package com.rallevex.portalmobile.http

import android.content.Context
import app.portal.common.AppContext
import app.portal.common.DeviceInfo
import java.security.MessageDigest

/**
 * Headers of the portal API: the logged-in user and token, the app and device. The token "1" means
 * no user is logged in.
 */
object PortalHeader {
    private const val SPF_NAME = "spf_portal_header"

    @JvmStatic
    var userId: Long = 0L
        get() {
            load()
            return field
        }
        private set

    @JvmStatic
    var accessToken: String = "1"
        get() {
            load()
            return field
        }
        private set

    private var loadedFrom: Context? = null

    /**
     * Reads the saved user once per application, when its context is ready.
     */
    private fun load() {
        val context = AppContext.getContext() ?: return
        if (loadedFrom === context) return
        val sp = AppContext.getPreferences(SPF_NAME)
        loadedFrom = context
        userId = sp.getLong("user_id", 0L)
        accessToken = sp.getString("user_token", "1") ?: "1"
    }

    /**
     * Sets the user of the headers; save keeps it for the next start.
     */
    @JvmStatic
    fun setUser(userId: Long, accessToken: String, save: Boolean) {
        load()
        this.userId = userId
        this.accessToken = accessToken
        if (save && AppContext.getContext() != null) {
            AppContext.getPreferences(SPF_NAME).edit()
                .putLong("user_id", userId).putString("user_token", accessToken).apply()
        }
    }

    @JvmStatic
    fun headerMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["user-id"] = userId.toString()
        map["user-token"] = accessToken
        map["app-version"] = DeviceInfo.appVersion
        map["os-version"] = DeviceInfo.osVersion
        map["model"] = DeviceInfo.model
        map["platform"] = "android"
        map["request-time"] = System.currentTimeMillis().toString()
        return map
    }

    /**
     * MD5 of the request data (the query of a GET, the body of a POST), lower-case hex.
     */
    @JvmStatic
    fun getVerificationHash(data: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
