/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which no public registry serves.
 * initialize(context) gives this install a client id (kept in the SDK's own preferences, as the real SDK keeps
 * its cid) and hands it to the app's GTIntentService declared in the manifest, as the SDK does after registering.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String clientId = prefs.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
        Class<?> service = findIntentService(context);
        if (service != null) {
            context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    /** The app's service that extends GTIntentService, from the manifest. */
    private static Class<?> findIntentService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services == null) {
                return null;
            }
            for (ServiceInfo info : services) {
                try {
                    Class<?> c = Class.forName(info.name);
                    if (GTIntentService.class.isAssignableFrom(c)) {
                        return c;
                    }
                } catch (ClassNotFoundException ignore) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return null;
    }
}
