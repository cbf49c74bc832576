/*
 * Reads this app's version code and name from PackageManager through AppContext and caches them in
 * static fields on first successful lookup.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.portal.common.AppContext;

public class AppVersion {

  public static int versionCode;
  public static String versionName;

  /**
   * Returns null on any failure, including AppContext.getContext() being unset.
   */
  public static PackageInfo getPackageInfo() {
    try {
      Context appContext = AppContext.getContext();
      return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
  }

  public static int getVersionCode() {
    // 0 means "not loaded yet", so a failed lookup stores 0 and the next call tries again instead
    // of caching the failure.
    if (versionCode == 0) {
      PackageInfo packageInfo = getPackageInfo();
      versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
    }
    return versionCode;
  }

  public static String getVersionName() {
    // The empty string also means "not loaded yet": if lookup fails, "" is stored and returned,
    // and the next call retries.
    if (TextUtils.isEmpty(versionName)) {
      PackageInfo packageInfo = getPackageInfo();
      versionName = packageInfo == null ? "" : packageInfo.versionName;
    }
    return versionName;
  }
}
