// Stand-in for the upgrade SDK's log (an obfuscated class of com.weltetia.sdk.jdupgrade).
package com.weltetia.sdk.jdupgrade.a.j;

import android.util.Log;

public class i_2 {
    public static void b(String tag, String msg) {
        Log.w(tag, msg);
    }
}
