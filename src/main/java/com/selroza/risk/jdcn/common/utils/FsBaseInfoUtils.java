/*
 * Reads the phone's model name, maker and Android API level straight from android.os.Build, with
 * each static getter a plain pass-through.
 */
package com.selroza.risk.jdcn.common.utils;

import android.os.Build;

/**
 * Device facts sent with the SDK's requests.
 */
public class FsBaseInfoUtils {
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
