// Stand-in for the vendor's device-token maker (a device-fingerprint SDK, not available here). It builds a
// token from the business id, the user and the device's Android id; the callers fall back to marker strings
// when it is empty.
package com.selroza.risk.jdcn.common.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class FsBiometricTokenGetUtil {
    public static String buildBiometricToken(Context context, String businessId, String userId) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return "";
        }
        return UUID.nameUUIDFromBytes((businessId + "|" + userId + "|" + androidId).getBytes()).toString();
    }
}
