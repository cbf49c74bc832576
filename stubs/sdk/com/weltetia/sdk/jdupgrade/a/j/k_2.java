// Stand-in for the upgrade SDK's worker and query (an obfuscated class of com.weltetia.sdk.jdupgrade).
// context and queryUrl are what the SDK's init is given (app.bootstrap.UpgradeManager.init); without
// them no query is made. The query is a GET of queryUrl; the answer is the server's JSON.
package com.weltetia.sdk.jdupgrade.a.j;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class k_2 {
    public static Context context;
    public static String queryUrl;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor c() {
        return EXECUTOR;
    }

    /** The upgrade server's answer to the query, or null. */
    public static String e() {
        if (queryUrl == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(queryUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            i_2.b("NetworkHelper", "query failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
