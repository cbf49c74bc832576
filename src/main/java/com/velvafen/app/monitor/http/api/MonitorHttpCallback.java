/*
 * Receives request results: a parsed body goes to onOk or onFail according to isOk, and HTTP or
 * network errors go to onErr.
 */
package com.velvafen.app.monitor.http.api;

import com.velvafen.app.monitor.http.pojo.DaDaResponseBody;

public interface MonitorHttpCallback {
    void onOk(DaDaResponseBody responseBody);
    void onFail(DaDaResponseBody responseBody);
    void onErr(OkhttpError okhttpError);
}
