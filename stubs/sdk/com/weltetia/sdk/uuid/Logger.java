// Stand-in for the device id SDK (com.weltetia.sdk.uuid): its log.
package com.weltetia.sdk.uuid;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("UUID", msg);
    }

    public static void logError(Throwable e) {
        Log.e("UUID", String.valueOf(e.getMessage()), e);
    }
}
