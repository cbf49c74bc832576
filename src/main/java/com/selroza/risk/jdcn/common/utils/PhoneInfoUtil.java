/*
 * Collects the phone's brand, device name, OS release, supported ABIs and screen size into a
 * JSONObject that toJson hands back. getPhoneInfo fills a fresh instance on every call, so nothing
 * is shared between callers.
 */
package com.selroza.risk.jdcn.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hardware facts of the phone for the policy request.
 */
public class PhoneInfoUtil {
    private final JSONObject info = new JSONObject();

    public static PhoneInfoUtil getPhoneInfo(Context context) {
        PhoneInfoUtil phoneInfo = new PhoneInfoUtil();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            phoneInfo.info.put("brand", Build.BRAND);
            phoneInfo.info.put("device", Build.DEVICE);
            phoneInfo.info.put("osVersion", Build.VERSION.RELEASE);
            phoneInfo.info.put("abis", String.join(",", Build.SUPPORTED_ABIS));
            // Screen size in pixels as width x height, such as 1080x2340, from the current
            // resources' display metrics.
            phoneInfo.info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        } catch (JSONException e) {
            // A failed put is logged, and the partly filled object is still returned.
            JDCNLogUtils.e("PhoneInfoUtil", "getPhoneInfo", e);
        }
        return phoneInfo;
    }

    public JSONObject toJson() {
        return info;
    }
}
