package com.rallevex.portalmobile.http.dns

import android.content.Context

/**
 * Start of the HTTP DNS resolution used by DadaDns. No HTTP DNS service is reachable here, so
 * after init the hosts are still resolved by the system resolver.
 */
object HttpDNSManager {
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
