// Stand-in for the vendor's encrypted channel between the identity SDK and its server (its cipher and keys are
// not available here). This stand-in only wraps the payload in Base64 text, so the stand-in server can read it.
package com.selroza.risk.jdcn.security;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class FsSecurityChannelUtils {
    public static byte[] encodeDataToServer(Context context, String data) {
        if (data == null) {
            return null;
        }
        return Base64.encode(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] decodeDataFromServer(Context context, String data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            return Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
