/*
 * Fetches a reporting rule for a type and business id by POSTing JSON to the configured rule URL
 * and parsing the reply into a StrategyResult. Callers get one shared instance from getInstance
 * and call requestStrategy, which runs fetch on the shared fixed thread pool and blocks for at
 * most 3 seconds. Every failure, whether the pool refuses the task, the wait times out, the task
 * throws or the reply is unusable, ends as a null result rather than an exception.
 */
package lib.monitor.perf.core.impl.strategy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.perf.collect.EventCollector;
import app.perf.monitor.info.CommonInfo;
import app.perf.pool.FixedThreadPool;
import app.perf.strategy.StrategyResult;
import app.sysinfo.PerfLog;
import app.sysinfo.ServerConfig;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上报策略：按 typeId + bizId 向规则地址请求；请求在线程池中进行，最多等 3 秒
 */
public class StrategyManager {
    /**
     * volatile so a thread reading it outside the lock sees a fully built instance.
     */
    private static volatile StrategyManager instance;
    /**
     * Connect and read may each take up to 3 s, so a slow rule server can outlast the 3 s wait in
     * requestStrategy, and the caller then gets null.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).build();

    public static StrategyManager getInstance() {
        if (instance == null) {
            synchronized (StrategyManager.class) {
                if (instance == null) {
                    instance = new StrategyManager();
                }
            }
        }
        return instance;
    }

    public StrategyResult requestStrategy(final String typeId, final String bizId) {
        FutureTask<StrategyResult> task = new FutureTask<>(new Callable<StrategyResult>() {
            @Override
            public StrategyResult call() throws Exception {
                return fetch(typeId, bizId);
            }
        });
        // The pool's execute reports a refused task as false; the caller then gets null without
        // any wait.
        if (!FixedThreadPool.getInstance().execute(task)) {
            return null;
        }
        try {
            // Timeout, interruption, and any exception thrown by fetch (wrapped in an
            // ExecutionException) all land in the catch below.
            return task.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            PerfLog.logTagged("Strategy", "request failed " + e);
            return null;
        }
    }

    private StrategyResult fetch(String typeId, String bizId) throws Exception {
        CommonInfo common = EventCollector.getInstance().getCommonInfo();
        JSONObject body = new JSONObject();
        // Uses the collected common info's appId when that exists, otherwise the configured one.
        body.put("appId", common != null ? common.appId : ServerConfig.getAppId());
        body.put("typeId", typeId);
        body.put("chId", bizId);
        Request request = new Request.Builder().url(ServerConfig.getRuleUrl())
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toJSONString())).build();
        // try-with-resources closes the response, and its body, on every path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return JSON.parseObject(response.body().string(), StrategyResult.class);
        }
    }
}
