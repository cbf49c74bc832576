package com.selroza.risk.jdcn.common.network;

import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON posts of the SDK. Timeouts are in seconds.
 */
public class FsHttpManager {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static String hostOverride;

    /**
     * Sends the SDK's requests to another scheme and host (e.g. a test server) while keeping their paths;
     * null restores the hosts the SDK names.
     */
    public static void setHostOverride(String baseUrl) {
        hostOverride = baseUrl;
    }

    static String resolve(String url) {
        if (hostOverride == null) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return hostOverride + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Returns the response body, or "" when the request fails or the server answers with an error status.
     */
    public static String postJsonString(String url, String json, boolean retryOnFailure, int connectTimeout,
                                         int readTimeout, int writeTimeout) {
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(retryOnFailure)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(resolve(url)).post(RequestBody.create(JSON, json)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return "";
            }
            return response.body().string();
        } catch (Exception e) {
            JDCNLogUtils.e("FsHttpManager", "postJsonString " + url, e);
            return "";
        }
    }
}
