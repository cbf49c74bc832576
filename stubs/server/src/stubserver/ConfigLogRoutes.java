package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The config server (config SDK and ConfigClient), the log server (app logs and monitor events, both posted as the form
 * logType + logList) and the performance monitor's rule and report endpoints. Config values carry versions: a delta
 * request (?version=N) gets every change made after version N. Settings in stubs/server/config-data.json; what the log
 * and perf endpoints receive is kept in data() under "logRecords" and "perfReports"; data() "logServerDown" = true makes
 * the log server answer 503 (down) until it is set back.
 */
public final class ConfigLogRoutes {
    private ConfigLogRoutes() {
    }

    public static void install(PortalStubServer s) throws Exception {
        JSONObject conf = JSON.parseObject(PortalStubServer.readData("config-data.json"));
        JSONObject data = s.data();
        data.put("config", conf);
        data.put("logRecords", new JSONArray());
        data.put("perfReports", new JSONArray());

        // The config SDK signs each request: Verification-Hash = MD5(query or body + "Athens").
        s.route("GET", "/config/delta/update/", c -> {
            if (!signed(c, "version")) return PortalStubServer.Raw.json(PortalStubServer.fail("401", "bad hash"));
            int version = parseInt(c.query("version"));
            synchronized (conf) {
                JSONArray changed = new JSONArray();
                for (Object o : conf.getJSONArray("configs")) {
                    JSONObject item = (JSONObject) o;
                    if (item.getIntValue("version") > version) changed.add(item);
                }
                JSONObject content = new JSONObject();
                content.put("clearFlag", 0);
                content.put("versionId", conf.getIntValue("versionId"));
                content.put("result", changed);
                return PortalStubServer.Raw.json(okObject(content));
            }
        });
        s.route("GET", "/config/get/", c -> {
            if (!signed(c, "paramName")) return PortalStubServer.Raw.json(PortalStubServer.fail("401", "bad hash"));
            JSONObject item = find(conf, c.query("paramName"));
            return PortalStubServer.Raw.json(item == null || item.getIntValue("delFlag") == 1
                    ? PortalStubServer.fail("404", "no config " + c.query("paramName")) : okObject(item));
        });
        s.route("GET", "/config/encryption/all/percent/", c -> PortalStubServer.ok(String.valueOf(conf.getIntValue("encryptPercent"))));

        // App logs and monitor events: the list travels URL-encoded in the form field logList.
        s.route("POST", "/v1/dada/logging", c -> {
            if (data.getBooleanValue("logServerDown")) return PortalStubServer.Raw.status(503, "log server down");
            Map<String, String> form = c.form();
            String type = form.get("logType");
            String list = form.get("logList");
            if (type == null || type.isEmpty() || list == null || list.isEmpty()) {
                return PortalStubServer.fail("1", "logType and logList are required");
            }
            JSONObject record = new JSONObject();
            record.put("logType", type);
            record.put("logList", JSON.parse(list));
            record.put("receivedAt", System.currentTimeMillis());
            JSONArray records = data.getJSONArray("logRecords");
            synchronized (records) {
                records.add(record);
            }
            JSONObject ok = new JSONObject();
            ok.put("status", "ok");
            return ok;
        });

        // The performance monitor: its report rule for a type and business id, and its reports.
        s.route("POST", "/app_monitor/v3/getRule", c -> {
            JSONObject ask = c.json();
            JSONObject answer = new JSONObject();
            answer.put("ret", "0");
            answer.put("rt", String.valueOf(System.currentTimeMillis()));
            for (Object o : conf.getJSONArray("perfRules")) {
                JSONObject rule = (JSONObject) o;
                if (rule.getString("typeId").equals(ask.getString("typeId")) && rule.getString("chId").equals(ask.getString("chId"))) {
                    answer.put("ret", rule.getString("ret"));
                    answer.put("param", rule.getString("param"));
                    JSONArray items = new JSONArray();
                    items.add(rule);
                    answer.put("items", items);
                }
            }
            return PortalStubServer.Raw.json(answer);
        });
        s.route("POST", "/app_monitor/v3/report", c -> {
            JSONObject report = c.json();
            JSONArray reports = data.getJSONArray("perfReports");
            synchronized (reports) {
                reports.add(report);
            }
            JSONObject ok = new JSONObject();
            ok.put("code", "0");
            return PortalStubServer.Raw.json(ok);
        });
    }

    /**
     * Changes (or adds) a config value on the server: it gets the next version, so the next delta fetch brings it.
     */
    public static void setConfig(PortalStubServer s, String name, String value) {
        JSONObject conf = s.data().getJSONObject("config");
        synchronized (conf) {
            int version = conf.getIntValue("versionId") + 1;
            conf.put("versionId", version);
            JSONObject item = find(conf, name);
            if (item == null) {
                item = new JSONObject();
                item.put("paramId", conf.getJSONArray("configs").size() + 1);
                item.put("paramName", name);
                item.put("type", 0);
                item.put("delFlag", 0);
                conf.getJSONArray("configs").add(item);
            }
            item.put("paramValue", value);
            item.put("version", version);
        }
    }

    /**
     * Deletes a config value on the server: the item stays with delFlag 1 and the next version, so clients drop it.
     */
    public static void deleteConfig(PortalStubServer s, String name) {
        JSONObject conf = s.data().getJSONObject("config");
        synchronized (conf) {
            JSONObject item = find(conf, name);
            if (item == null) return;
            int version = conf.getIntValue("versionId") + 1;
            conf.put("versionId", version);
            item.put("delFlag", 1);
            item.put("version", version);
        }
    }

    private static JSONObject find(JSONObject conf, String name) {
        for (Object o : conf.getJSONArray("configs")) {
            JSONObject item = (JSONObject) o;
            if (item.getString("paramName").equals(name)) return item;
        }
        return null;
    }

    /** A GET is signed over its query (here the one named parameter, whose values need no escaping). */
    private static boolean signed(PortalStubServer.Call c, String param) throws Exception {
        String hash = c.header("Verification-Hash");
        String value = c.query(param);
        String data = value == null ? "" : param + "=" + value;
        byte[] digest = MessageDigest.getInstance("MD5").digest((data + "Athens").getBytes(StandardCharsets.UTF_8));
        String expected = String.format("%032x", new BigInteger(1, digest));
        return hash != null && hash.equalsIgnoreCase(expected);
    }

    /** The config SDK's answer: content is the object itself, not JSON text. */
    private static JSONObject okObject(Object content) {
        JSONObject body = new JSONObject(true);
        body.put("status", "ok");
        body.put("content", content);
        return body;
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
