// Stand-in for the base info SDK (com.weltetia.sdk.baseinfo), which no registry serves: it keeps
// the app's config and reads device facts from the platform once the privacy check agrees.
package com.weltetia.sdk.baseinfo;

import android.content.Context;
import android.os.Build;

public final class BaseInfo {
    private static BaseInfoConfig config;

    private BaseInfo() {
    }

    public static synchronized void init(BaseInfoConfig baseInfoConfig, boolean debug) {
        config = baseInfoConfig;
    }

    static boolean agreed() {
        BaseInfoConfig c = config;
        return c != null && (c.privacyCheck == null || c.privacyCheck.isUserAgreed());
    }

    public static Context getContext() {
        return config == null ? null : config.context;
    }

    public static boolean isAppForeground() {
        BaseInfoConfig c = config;
        return c != null && c.backForegroundCheck != null && c.backForegroundCheck.isAppForeground();
    }

    public static String getDeviceModel() {
        return agreed() ? Build.MODEL : "";
    }

    public static String getDeviceBrand() {
        return agreed() ? Build.BRAND : "";
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceManufacture() {
        return agreed() ? Build.MANUFACTURER : "";
    }

    public static android.util.DisplayMetrics getDisplayMetrics() {
        Context c = getContext();
        return c == null ? null : c.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        android.util.DisplayMetrics m = getDisplayMetrics();
        return m == null ? 0 : m.widthPixels;
    }

    public static int getScreenHeight() {
        android.util.DisplayMetrics m = getDisplayMetrics();
        return m == null ? 0 : m.heightPixels;
    }

    public static String getSimOperator() {
        Context c = getContext();
        if (!agreed() || c == null) return "";
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    public static String getAndroidId() {
        Context c = getContext();
        if (!agreed() || c == null) return "";
        String id = android.provider.Settings.Secure.getString(c.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** "WIFI", "MOBILE", "ETHERNET", "NONE" (no network), or "" when unknown. */
    public static String getNetworkType() {
        Context c = getContext();
        if (!agreed() || c == null) return "";
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return "";
        android.net.NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) return "NONE";
        if (caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
        if (caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)) return "MOBILE";
        if (caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
        return "";
    }
}
