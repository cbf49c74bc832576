// Stand-in for the upgrade SDK's network check (an obfuscated class of com.weltetia.sdk.jdupgrade).
package com.weltetia.sdk.jdupgrade.a.j;

import android.content.Context;
import android.net.ConnectivityManager;

public class j_2 {
    /** True when the SDK has a context and the device has an active network. */
    public static boolean b() {
        Context context = k_2.context;
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetwork() != null;
    }
}
