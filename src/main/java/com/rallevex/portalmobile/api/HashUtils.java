/*
 * Loads the native library signRate when the class is initialised and exposes two native methods
 * that return hash strings computed from their arguments and a Context.
 */
package com.rallevex.portalmobile.api;

import android.content.Context;

public class HashUtils {
    static {
        System.loadLibrary("signRate");
    }

    /**
     * 防刷签名算法
     */
    public static native String getRateLimitHashNew(String app_id, Context context);

    public static native String getHash(String timestamps, Context context);
}
