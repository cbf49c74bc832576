package app.bootstrap

import android.util.Base64

/**
 * The phone number as the portal API takes it: without the display spaces, and Base64-encoded
 * when an SMS code is requested.
 */
class PhoneCodec {
    companion object PhoneCodecHelper {
        /**
         * "138 0013 8000" -> "13800138000".
         */
        @JvmStatic
        fun unformat(phone: String): String = phone.replace(" ", "")

        @JvmStatic
        fun encode(phone: String): String =
            Base64.encodeToString(unformat(phone).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
