// Stand-in for the device id SDK (com.weltetia.sdk.uuid), which no registry serves: one id per
// install, made once and kept in the app's preferences.
package com.weltetia.sdk.uuid;

import android.content.Context;
import android.content.SharedPreferences;

public final class UUID {
    private UUID() {
    }

    public static synchronized String readDeviceUUIDBySync(Context context, boolean create) {
        if (context == null) return "";
        SharedPreferences prefs = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        String id = prefs.getString("uuid", "");
        if (id.isEmpty() && create) {
            id = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
