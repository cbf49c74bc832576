/*
 * Sends a JSON body by POST on the calling thread through one shared OkHttpClient with 10-second
 * connect and read timeouts. Because it blocks, it must run off Android's main thread.
 */
package com.velvafen.verify;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON post; "" when the request fails.
 */
public class HttpManager {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public static String postJsonString(String url, String json) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A status outside 2xx gives the same "" as a network error, so callers cannot tell
            // the two apart.
            return response.isSuccessful() && response.body() != null ? response.body().string() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
