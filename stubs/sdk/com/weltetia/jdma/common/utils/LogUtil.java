// Stand-in for the analytics SDK's (jdma) log helper, which no registry serves: writes to Android's log.
package com.weltetia.jdma.common.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "" : msg);
    }
}
