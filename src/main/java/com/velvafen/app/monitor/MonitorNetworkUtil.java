/*
 * Wraps one HttpApi and exposes its configuration and its log uploads, reporting failures as a
 * DaDaResponseBody instead of throwing. The caller passes a DadaHttpConfig to initDaDaHttpConfig
 * first. After that, the getters and isOnline read from that config, and postUrlAsyn or postUrlSyn
 * send a JSONArray of logs through HttpApi.
 */
package com.velvafen.app.monitor;

import android.util.Log;

import androidx.annotation.Nullable;

import com.velvafen.app.monitor.http.api.DadaHttpConfig;
import com.velvafen.app.monitor.http.api.HttpApi;
import com.velvafen.app.monitor.http.api.MonitorHttpCallback;
import com.velvafen.app.monitor.http.pojo.DaDaResponseBody;

import org.json.JSONArray;

public class MonitorNetworkUtil {
    private HttpApi httpApi;
    private static final String TAG = MonitorNetworkUtil.class.getSimpleName();
    public MonitorNetworkUtil() {
        httpApi = new HttpApi();
    }

    @Nullable
    public String getLogType() {
        if (httpApi == null) {
            return null;
        }
        // initDaDaHttpConfig must have run first, because the config returned here is read without
        // a null check.
        return httpApi.getDadaHttpConfig().getLogType();
    }

    @Nullable
    public String getNdevMetricsHost() {
        if (httpApi == null) {
            return null;
        }
        return httpApi.getDadaHttpConfig().getNdevHost();
    }

    /**
     * Returns this so setup can be chained, e.g. new
     * MonitorNetworkUtil().initDaDaHttpConfig(config).postUrlSyn(logs).
     */
    public MonitorNetworkUtil initDaDaHttpConfig(DadaHttpConfig dadaHttpConfig) {
        if (httpApi == null) {
            return null;
        }
        httpApi.initDadaHttpConfig(dadaHttpConfig);
        return this;
    }

    public boolean isOnline() {
        if (httpApi == null) {
            return false;
        }
        return httpApi.getDadaHttpConfig().isOnline();
    }

    public void postUrlAsyn(JSONArray logs, final MonitorHttpCallback callback) {
        if (httpApi == null) {
            callback.onFail(DaDaResponseBody.failed("-102", "httpApi is null"));
            return;
        }
        // HttpApi throws at once when the client or config fails its checks, and those errors
        // reach the callback as onFail with code -102; network results arrive later through the
        // same callback.
        try {
            httpApi.postUrlAsyn(logs, callback);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            callback.onFail(DaDaResponseBody.failed("-102", e.getMessage()));
        }
    }

    public DaDaResponseBody postUrlSyn(JSONArray logs) {
        DaDaResponseBody responseBody;
        if (httpApi == null) {
            responseBody = DaDaResponseBody.failed("-101", "httpApi is null");
        } else {
            // Any exception from HttpApi, including a failed config check, becomes a failed body
            // with code -101, so callers get a result instead of an exception.
            try {
                responseBody = httpApi.postUrlsyn(logs);
            } catch (Exception e) {
                responseBody = DaDaResponseBody.failed("-101", e.getMessage());
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        return responseBody;
    }
}
