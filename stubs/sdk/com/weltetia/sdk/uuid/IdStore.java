// Stand-in for the device id SDK (com.weltetia.sdk.uuid): the ids found so far, kept in the app's
// preferences.
package com.weltetia.sdk.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class IdStore {
    private static IdStore instance;
    public final Map<String, String> values = new HashMap<>();
    private SharedPreferences prefs;

    public static synchronized void init(Request request) {
        if (instance == null) {
            instance = new IdStore();
        }
        Context context = request.getContext();
        if (instance.prefs == null && context != null) {
            instance.prefs = context.getSharedPreferences("device_id_store", Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> e : instance.prefs.getAll().entrySet()) {
                instance.values.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    public static synchronized IdStore getInstance() {
        if (instance == null) {
            instance = new IdStore();
        }
        return instance;
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
