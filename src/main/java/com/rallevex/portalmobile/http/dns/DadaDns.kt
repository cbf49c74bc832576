package com.rallevex.portalmobile.http.dns

import okhttp3.Dns
import java.net.InetAddress

/**
 * The DNS of the app's OkHttp clients. Names are resolved by the system resolver (the HTTP DNS
 * service is not reachable here).
 */
class DadaDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
