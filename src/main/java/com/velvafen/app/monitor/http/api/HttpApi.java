/*
 * Sends log batches and GET requests to the monitoring host described by a DadaHttpConfig, using
 * one OkHttp client built lazily from that config's interceptors. initDadaHttpConfig must run
 * before any request. Each public request method first checks the client and config, then builds
 * the URL from getMetricsHost plus a path. The post methods wrap the logs with tags from
 * createLogList and send them as a form with logType and logList fields. Async methods report
 * through MonitorHttpCallback, and sync methods return a DaDaResponseBody.
 */
package com.velvafen.app.monitor.http.api;

import androidx.annotation.NonNull;

import com.velvafen.app.monitor.data.TagsNeedInterface;
import com.velvafen.app.monitor.http.pojo.DaDaResponseBody;
import com.velvafen.mobile.android.module.uploadlibrary.util.Json;
import com.velvafen.app.monitor.util.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi {

    /**
     * Created on first use by provideMetricsOkHttpClient and then reused; a later
     * initDadaHttpConfig does not rebuild it, so the interceptors from the first config stay in
     * effect.
     */
    private OkHttpClient httpClient;
    private DadaHttpConfig dadaHttpConfig;
    /**
     * Stamps each upload's tags with the send time, to the millisecond and with a zone offset.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.CHINA);

    public HttpApi() {
    }

    public DadaHttpConfig getDadaHttpConfig() {
        return dadaHttpConfig;
    }

    /**
     * call back
     */
    public void getUrlAsyn(String urlPath, final MonitorHttpCallback callback) throws Exception {
        // This check also builds the client, and when no config is set it throws "dadaHttpConfig
        // is null" itself, before the next check runs.
        if (null == provideMetricsOkHttpClient()) {
            throw new Exception("okhttpClient is null");
        }
        if (null == dadaHttpConfig) {
            throw new Exception("dadaHttpConfig is null");
        }
        if (StringUtil.isEmpty(urlPath)) {
            throw new Exception("urlPath is null or '' ");
        }
        Request getRequest = new Request.Builder()
                .url(getMetricsHost() + urlPath)
                .build();
        // enqueue returns at once; the anonymous Callback runs on an OkHttp worker thread, so the
        // callback methods run there too.
        provideMetricsOkHttpClient().newCall(getRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures such as timeouts or no connection reach onErr as a
                        // network OkhttpError; an exception thrown by onErr is only printed.
                        try {
                            callback.onErr(new OkhttpError(call, e));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // A 2xx body is parsed into DaDaResponseBody, and isOk picks onOk or
                            // onFail; string() also closes the body. Other statuses go to onErr,
                            // and the body is closed here. An exception while parsing or inside
                            // the callback is printed and not passed to the callback.
                            if (response.isSuccessful() && null != response.body()) {
                                DaDaResponseBody daDaResponseBody = Json.fromJson(response.body().string(), DaDaResponseBody.class);
                                if (daDaResponseBody.isOk()) {
                                    callback.onOk(daDaResponseBody);
                                } else {
                                    callback.onFail(daDaResponseBody);
                                }
                            } else {
                                callback.onErr(new OkhttpError(call, response));
                                if (response.body() != null) response.body().close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    public DaDaResponseBody getUrlSyn(String urlPath) throws Exception {
        if (null == provideMetricsOkHttpClient()) {
            throw new Exception("okhttpClient is null");
        }
        if (null == dadaHttpConfig) {
            throw new Exception("dadaHttpConfig is null");
        }
        if (StringUtil.isEmpty(urlPath)) {
            throw new Exception("urlPath is null or '' ");
        }
        // Built outside the try, so a missing or empty host throws to the caller instead of
        // becoming a failed body.
        Request getRequest = new Request.Builder()
                .url(getMetricsHost() + urlPath)
                .build();
        DaDaResponseBody daDaResponseBody = null;
        String errMsg = "";
        try {
            // execute blocks the calling thread until the response arrives, so this belongs on a
            // background thread rather than Android's main thread.
            Response response = provideMetricsOkHttpClient().newCall(getRequest).execute();

            // Only a 2xx response with a body is parsed. Otherwise a failed body carries a fixed
            // message, and any exception from the call or the parsing becomes a failed body with
            // the exception message.
            if (response != null && response.isSuccessful() && null != response.body()) {
                daDaResponseBody = Json.fromJson(response.body().string(), DaDaResponseBody.class);
            }else {
                if( response != null && response.isSuccessful() ) {
                    errMsg = null == response.body()? "responseBody 为空或网络失败" : "";
                }else {
                    errMsg = "response 为空或网络失败";
                    if (response != null && response.body() != null) response.body().close();
                }
                daDaResponseBody = DaDaResponseBody.failed( errMsg);
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
            daDaResponseBody = DaDaResponseBody.failed( errMsg);
        }
        return daDaResponseBody;
    }


    /**
     * Replaces the config used by later requests; hosts, path and log type are read per request,
     * but a client that was already built keeps its interceptors.
     */
    public void initDadaHttpConfig(@NonNull DadaHttpConfig dadaHttpConfig) {
        this.dadaHttpConfig = dadaHttpConfig;
    }

    public void postUrlAsyn(JSONArray logs, final MonitorHttpCallback callback) throws Exception {
        if (null == provideMetricsOkHttpClient()) {
            throw new Exception("okhttpClient is null");
        }
        if (null == dadaHttpConfig) {
            throw new Exception("dadaHttpConfig is null");
        }
        // Path, log type and tags are checked here rather than in the config builder, and a
        // missing one throws before anything is sent.
        if (StringUtil.isEmpty(dadaHttpConfig.getMonitorPath())) {
            throw new Exception("MonitorPath is null or '' ");
        }
        if (StringUtil.isEmpty(dadaHttpConfig.getLogType())) {
            throw new Exception("logType is null or '' ");
        }
        if (dadaHttpConfig.getTagsNeed() == null) {
            throw new Exception("tagsNeed is null");
        }
        // Yields {"tags": {...}, "metrics": logs}.
        JSONObject logList = createLogList(logs);

        // addEncoded sends values without percent-encoding them, and form decoding reads a bare
        // "+" as a space, so each "+" in the JSON is written as %2B; for example "a+b" is sent as
        // "a%2Bb".
        FormBody formBody = new FormBody.Builder(Charset.forName("UTF-8"))
                .addEncoded("logType", dadaHttpConfig.getLogType())
                .addEncoded("logList", logList.toString().replace("+", "%2B"))
                .build();

        Request postRequest = new Request.Builder()
                .url(getMetricsHost() + dadaHttpConfig.getMonitorPath())
                .post(formBody)
                .build();


        provideMetricsOkHttpClient().newCall(postRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();

                        try {
                            callback.onErr(new OkhttpError(call, e));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            if (response.isSuccessful() && null != response.body()) {
                                DaDaResponseBody daDaResponseBody = Json.fromJson(response.body().string(), DaDaResponseBody.class);
                                if(daDaResponseBody.isOk()) {
                                    callback.onOk(daDaResponseBody);
                                } else {
                                    callback.onFail(daDaResponseBody);
                                }
                            } else {
                                callback.onErr(new OkhttpError(call, response));
                                if (response.body() != null) response.body().close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    public DaDaResponseBody postUrlsyn(JSONArray logs) throws Exception {
        if (null == provideMetricsOkHttpClient()) {
            throw new Exception("okhttpClient is null");
        }
        if (null == dadaHttpConfig) {
            throw new Exception("dadaHttpConfig is null");
        }
        if (StringUtil.isEmpty(dadaHttpConfig.getMonitorPath())) {
            throw new Exception("MonitorPath is null or '' ");
        }
        if (StringUtil.isEmpty(dadaHttpConfig.getLogType())) {
            throw new Exception("logType is null or '' ");
        }
        if (dadaHttpConfig.getTagsNeed() == null) {
            throw new Exception("tagsNeed is null");
        }
        JSONObject logList = createLogList(logs);

        DaDaResponseBody daDaResponseBody = null;
        String errMsg = "";
        try {
            // Unlike postUrlAsyn, the body and URL are built inside the try, so a bad host here
            // returns a failed body instead of throwing.
            FormBody formBody = new FormBody.Builder(Charset.forName("UTF-8"))
                    .addEncoded("logType", dadaHttpConfig.getLogType())
                    .addEncoded("logList", logList.toString().replace("+", "%2B"))
                    .build();

            Request postRequest = new Request.Builder()
                    .url(getMetricsHost() + dadaHttpConfig.getMonitorPath())
                    .post(formBody)
                    .build();
            Response response = provideMetricsOkHttpClient().newCall(postRequest).execute();

            if (response != null && response.isSuccessful() && null != response.body()) {
                String responseBody = response.body().string();
                daDaResponseBody = Json.fromJson(responseBody, DaDaResponseBody.class);
            }else {
                if( response != null && response.isSuccessful() ) {
                    errMsg = null == response.body()? "responseBody 为空或网络失败" : "";
                }else {
                    errMsg = "response 为空或网络失败";
                    if (response != null && response.body() != null) response.body().close();
                }
                daDaResponseBody = DaDaResponseBody.failed( errMsg);
            }
        } catch (Exception e) {
            errMsg = e.getMessage();
            daDaResponseBody = DaDaResponseBody.failed( errMsg);
        }
        return daDaResponseBody;
    }

    /**
     * Both hosts must be non-empty even though only one is returned; isOnline true picks
     * onlineHost, otherwise ndevHost.
     */
    private String getMetricsHost() throws Exception {
        if (null == dadaHttpConfig) {
            throw new Exception("dadaHttpConfig is null");
        }
        if (StringUtil.isEmpty(dadaHttpConfig.getOnlineHost())) {
            throw new Exception("onlineHost is null or '' ");
        }
        if (StringUtil.isEmpty(dadaHttpConfig.getNdevHost())) {
            throw new Exception("ndevHost is null or '' ");
        }
        if (dadaHttpConfig.isOnline()) {
            return dadaHttpConfig.getOnlineHost();
        } else {
            return dadaHttpConfig.getNdevHost();
        }
    }


    /**
     * The header interceptor is added before the optional encrypt interceptor, so OkHttp runs it
     * first on each request. A missing config or header interceptor throws and nothing is cached,
     * so the next call tries again.
     */
    private OkHttpClient provideMetricsOkHttpClient() throws Exception {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (null == dadaHttpConfig) {
                throw new Exception("dadaHttpConfig is null");
            }
            if (null == dadaHttpConfig.getHeaderInterceptor()) {
                throw new Exception("HeaderInterceptor is null ");
            }
            builder.addInterceptor(dadaHttpConfig.getHeaderInterceptor());
            if (null != dadaHttpConfig.getEncryptInterceptor()) {
                builder.addInterceptor(dadaHttpConfig.getEncryptInterceptor());
            }
            httpClient = builder.build();
        }
        return httpClient;
    }

    /**
     * Copies the tag map, adds a "time" entry that overwrites any "time" tag supplied, and puts
     * the logs under "metrics". With no tag source the object stays empty, and on a JSONException
     * whatever was added so far is returned.
     */
    private JSONObject createLogList( JSONArray logs) {
        JSONObject logList = new JSONObject();

        TagsNeedInterface tagsNeed = dadaHttpConfig.getTagsNeed();
        if (null == tagsNeed) {
            return logList;
        }

        try {
            JSONObject tags = new JSONObject(tagsNeed.createNeedTags());
            tags.put("time", dateFormat.format(new Date()));
            logList.put("tags", tags);
            logList.put("metrics", logs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logList;
    }
}
