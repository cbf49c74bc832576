/*
 * Android logging that stays silent until enabled is set; a null message is logged as "message :
 * ".
 */
package app.util;

import android.util.Log;

public class Logger {

  public static String tag = "HttpDNSLog";
  public static boolean enabled = false;

  public static void debug(String message) {
    if (enabled) {
      Log.d(tag, message == null ? "message : " : message);
    }
  }

  public static void error(String message) {
    if (enabled) {
      Log.e(tag, message == null ? "message : " : message);
    }
  }

  public static void debugWithTag(String tag, String message) {
    if (enabled) {
      // The tag parameter shadows the static field, so this uses the caller's tag, not
      // "HttpDNSLog".
      Log.d(tag, message == null ? "message : " : message);
    }
  }
}
