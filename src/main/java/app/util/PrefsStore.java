/*
 * Lazily opens one private SharedPreferences file and provides string reads and writes on it.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.portal.common.AppContext;

/**
 * 配置持久化
 */
public class PrefsStore {

  public static SharedPreferences prefs;

  /**
   * Created once under the class lock; AppContext.getContext() must be set before first use.
   */
  public static synchronized SharedPreferences getPrefs() {
    if (prefs == null) {
      prefs = AppContext.getContext().getSharedPreferences("jdhttpdns_shared_preference", Context.MODE_PRIVATE);
    }
    return prefs;
  }

  public static String getString(String key, String defaultValue) {
    // Every access goes through getPrefs, so the first read or write also creates the shared
    // instance.
    return getPrefs().getString(key, defaultValue);
  }

  public static void putString(String key, String value) {
    // apply updates the in-memory preferences right away and writes to disk in the background, so
    // it does not block the caller.
    getPrefs().edit().putString(key,value).apply();
  }
}
