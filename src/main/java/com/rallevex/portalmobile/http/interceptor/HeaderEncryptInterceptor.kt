package com.rallevex.portalmobile.http.interceptor

import app.bootstrap.AesGcmEncryptor
import app.portal.common.DeviceInfo
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.entity.event.MessageCountEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response
import org.greenrobot.eventbus.Subscribe

/**
 * Encrypts the user headers of API requests and web pages when the config server's share of
 * devices with header encryption ("config/encryption/all/percent/", 0-100) takes in this device.
 */
class HeaderEncryptInterceptor : Interceptor {
    companion object {
        /**
         * Headers whose values are encrypted.
         */
        private val ENCRYPTED_HEADERS = arrayOf("user-id", "user-token")

        private val interceptor = HeaderEncryptInterceptor()

        @Volatile
        var needEncrypt: Boolean = false

        @JvmStatic
        fun get(): HeaderEncryptInterceptor = interceptor

        /**
         * Asks the config server for the share of devices that encrypt, in the background.
         */
        @JvmStatic
        fun requestNeedEncrypt() {
            val client = PortalApplication.instance?.appComponent?.configClient ?: return
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val body = client.getEncryptInfo()
                    if (body.isOk()) {
                        val percent = body.content?.trim()?.toIntOrNull() ?: 0
                        needEncrypt = Math.floorMod(DeviceInfo.androidId.hashCode(), 100) < percent
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private fun encrypt(value: String): String = try {
            AesGcmEncryptor.encrypt(value)
        } catch (e: Exception) {
            value
        }

        /**
         * The headers a web page is loaded with, encrypted like the API headers.
         */
        @JvmStatic
        fun encryptHeaderForH5(map: Map<String, String>): Map<String, String> {
            if (!needEncrypt) return map
            val headers = HashMap(map)
            for (key in ENCRYPTED_HEADERS) {
                headers[key]?.let { headers[key] = encrypt(it) }
            }
            headers["header-encrypt"] = "1"
            return headers
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!needEncrypt) return chain.proceed(request)
        val builder = request.newBuilder()
        for (key in ENCRYPTED_HEADERS) {
            request.header(key)?.let { builder.header(key, encrypt(it)) }
        }
        builder.header("header-encrypt", "1")
        return chain.proceed(builder.build())
    }

    @Subscribe
    fun test(event: MessageCountEvent) {
    }
}
