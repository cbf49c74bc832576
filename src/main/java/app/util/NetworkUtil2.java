/*
 * Wraps BaseInfo's network type and replaces a null or empty result with "UNKNOW".
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.sdk.baseinfo.BaseInfo;

public class NetworkUtil2 {

  public static String getNetworkType(Context context) {
    final String type = BaseInfo.getNetworkType();
    return TextUtils.isEmpty(type) ? "UNKNOW" : type;
  }
}
