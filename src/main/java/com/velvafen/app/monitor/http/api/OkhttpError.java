/*
 * Carries an OkHttp call together with either the failing response or the exception that stopped
 * it, and turns them into a message, status code and URL for callbacks.
 */
package com.velvafen.app.monitor.http.api;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class OkhttpError extends RuntimeException {
    private final boolean isNetworkError;
    private final Call call;
    private final Response response;

    public OkhttpError(Call call, Throwable cause) {
        this(call, (Response)null, cause);
    }

    public OkhttpError(Call call, Response response) {
        this(call, response, (Throwable)null);
    }

    public OkhttpError(Call call, Response response, Throwable cause) {
        super(cause);
        this.call = call;
        this.response = response;
        // Only an IOException cause counts as a network error; a response alone leaves this false.
        this.isNetworkError = cause instanceof IOException;
    }

    public String getErrorMsg() {
        // A network error gives a fixed message; otherwise this is the response's status message,
        // or "" when there is no response.
        return this.isNetworkError?"网络异常，请稍后再试！":(this.response != null && this.response.message()!=null ? this.response.message() : "");
    }

    /**
     * 网络异常（如 IOException）或没有 response 时返回 -1
     */
    public int getHttpCode() {
        return !this.isNetworkError && this.response != null ? this.response.code() : -1;
    }

    @Nullable
    public Response getResponse() {
        return this.response;
    }

    public String getUrl() {
        // Reads the URL from the call's request, or returns "" when no call was given.
        return this.call == null ?"" : this.call.request().url().toString();
    }
}
