/*
 * Posts performance data as JSON on FixedThreadPool threads. submit wraps an event as "common".
 * reportExtraInfo pairs the latest CommonInfo with a string map under "data". Both serialize on
 * the calling thread, then post to ServerConfig's report URL through one shared OkHttp client.
 * Only the status code or the error is logged, with no retry and nothing returned to the caller.
 */
package app.perf.pool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.perf.collect.EventCollector;
import app.perf.model.MonitorEvent;
import app.sysinfo.PerfLog;
import app.sysinfo.ServerConfig;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上报：在线程池中把事件 POST 到 ServerConfig 的上报地址，正文 {"common":公共信息,"data":数据}
 */
public class ReportSender {
    private static volatile ReportSender instance;
    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * All reports share this client. The 5-second connect and read timeouts limit how long a slow
     * server can hold a pool thread.
     */
    static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();

    public static ReportSender getInstance() {
        if (instance == null) {
            synchronized (ReportSender.class) {
                if (instance == null) {
                    instance = new ReportSender();
                }
            }
        }
        return instance;
    }

    /**
     * 上报一个事件（初始化时为公共信息）
     */
    public void submit(MonitorEvent event) {
        if (event == null) {
            return;
        }
        JSONObject body = new JSONObject();
        // Unlike reportExtraInfo, this body has no "data" key.
        body.put("common", event);
        post(body);
    }

    /**
     * 上报自定义数据，附上最近的公共信息
     */
    public static void reportExtraInfo(HashMap<String, String> extraInfo) {
        JSONObject body = new JSONObject();
        // This is null until EventCollector has collected a CommonInfo.
        body.put("common", EventCollector.getInstance().getCommonInfo());
        body.put("data", extraInfo);
        getInstance().post(body);
    }

    private void post(JSONObject body) {
        // The body is serialized before it is queued, so later changes to the event or the map
        // don't reach what is sent.
        final String text = JSON.toJSONString(body);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The report URL is read on the worker thread when the request is sent, not when
                // it is queued.
                Request request = new Request.Builder().url(ServerConfig.getReportUrl())
                        .post(RequestBody.create(JSON_TYPE, text)).build();
                // try-with-resources closes the response. Timeouts and network errors are only
                // logged.
                try (Response response = client.newCall(request).execute()) {
                    PerfLog.logTagged("Sender", "report " + response.code());
                } catch (Exception e) {
                    PerfLog.logTagged("Sender", "report failed " + e);
                }
            }
        });
    }
}
