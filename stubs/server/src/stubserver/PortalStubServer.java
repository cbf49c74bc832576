/*
 * Routes each request by the exact text "METHOD path" and, if nothing matches, tries once more
 * without a trailing slash. A route's result that is not a Raw is sent as JSON with status 200, an
 * unmatched request gets 404, and any exception gets 500 with the exception's text. The parsed
 * data, the issued tokens and the route map are kept in memory only. Routes may add or replace
 * routes while the server runs, and later requests see those changes.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (portal, config, service, log, auth, upload and face hosts): one small HTTP server on
 * 127.0.0.1 that answers the endpoints the app calls, from its own data (stubs/server/data.json), keeping its state
 * while it runs. Each area adds its endpoints in a *Routes class with {@code public static void install(PortalStubServer)}.
 * Run alone: {@code mvn -q -B test-compile exec:java -Dexec.mainClass=stubserver.PortalStubServer -Dexec.classpathScope=test}
 * (port from -Dport, default 18080).
 */
public final class PortalStubServer {

    /** The app's answer envelope (entity/ResponseBody.java): content travels as JSON text. */
    public static JSONObject ok(Object content) {
        JSONObject body = new JSONObject(true);
        body.put("status", "ok");
        body.put("content", content == null ? null : content instanceof String ? content : JSON.toJSONString(content));
        return body;
    }

    public static JSONObject fail(String errorCode, String errorMsg) {
        JSONObject body = new JSONObject(true);
        body.put("status", "fail");
        body.put("errorCode", errorCode);
        body.put("errorMsg", errorMsg);
        return body;
    }

    /** An answer in another format than the envelope. */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Raw json(Object any) {
            return new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(any).getBytes(StandardCharsets.UTF_8));
        }

        public static Raw bytes(String type, byte[] bytes) {
            return new Raw(200, type, bytes);
        }

        public static Raw status(int status, String text) {
            return new Raw(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** One request, as a route sees it. */
    public final class Call {
        public final String method;
        public final String path;
        private final Map<String, String> query;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final byte[] body;
        private final String contentType;

        Call(HttpExchange ex, byte[] body) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = parseForm(ex.getRequestURI().getRawQuery());
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            this.body = body;
            contentType = header("content-type");
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public byte[] body() {
            return body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() {
            String text = text().trim();
            return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        }

        /** Form fields: url-encoded, or the text parts of a multipart body. */
        public Map<String, String> form() {
            if (contentType != null && contentType.startsWith("multipart/")) {
                Map<String, String> fields = new LinkedHashMap<>();
                multipart().forEach((name, part) -> {
                    if (part.fileName == null) fields.put(name, new String(part.data, StandardCharsets.UTF_8));
                });
                return fields;
            }
            return parseForm(text());
        }

        /** File parts of a multipart body, by field name. */
        public Map<String, Part> files() {
            Map<String, Part> files = new LinkedHashMap<>();
            multipart().forEach((name, part) -> {
                if (part.fileName != null) files.put(name, part);
            });
            return files;
        }

        /** The user that the request's token belongs to, or null. */
        public JSONObject tokenUser() {
            String token = header("user-token");
            Long userId = token == null ? null : tokens.get(token);
            return userId == null ? null : user(userId);
        }

        private Map<String, Part> multipart() {
            Map<String, Part> parts = new LinkedHashMap<>();
            int b = contentType.indexOf("boundary=");
            if (b < 0) return parts;
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2; // CRLF after the boundary
                int next = indexOf(body, sep, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                String name = attr(head, "name");
                if (name != null) parts.put(name, new Part(attr(head, "filename"), data));
                at = next;
            }
            return parts;
        }
    }

    public static final class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** token -> user id */
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PortalStubServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    public static PortalStubServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PortalStubServer server = new PortalStubServer(http, JSON.parseObject(readData("data.json")));
        http.createContext("/", server::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        PortalRoutes.install(server);
        ConfigLogRoutes.install(server);
        UploadRoutes.install(server);
        FaceRoutes.install(server);
        PushRoutes.install(server);
        http.start();
        return server;
    }

    /** Reads a data file of stubs/server (from the project's root or the folder above it). */
    public static String readData(String name) throws IOException {
        for (String dir : new String[]{"stubs/server", "../stubs/server"}) {
            Path p = Paths.get(dir, name);
            if (Files.exists(p)) return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        }
        throw new IOException("stubs/server/" + name + " not found from " + Paths.get("").toAbsolutePath());
    }

    public static void main(String[] args) throws Exception {
        PortalStubServer s = start(Integer.getInteger("port", 18080));
        System.out.println("stand-in server on " + s.url());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public JSONObject data() {
        return data;
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** Issues a new token for the user. */
    public String issueToken(long userId) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, userId);
        return token;
    }

    public JSONObject user(long userId) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getLongValue("userId") == userId) return u;
        }
        return null;
    }

    public JSONArray users() {
        return data.getJSONArray("users");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Call call = new Call(ex, body);
            Route route = routes.get(call.method + " " + call.path);
            if (route == null && call.path.length() > 1 && call.path.endsWith("/")) {
                route = routes.get(call.method + " " + call.path.substring(0, call.path.length() - 1));
            }
            Object answer = route == null ? Raw.status(404, "no route " + call.method + " " + call.path) : route.handle(call);
            Raw raw = answer instanceof Raw ? (Raw) answer : Raw.json(answer);
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.bytes);
            }
        } catch (Exception e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, text.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(text);
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String attr(String head, String name) {
        String key = name + "=\"";
        int i = head.indexOf("; " + key);
        if (i < 0) return null;
        int s = i + 2 + key.length();
        return head.substring(s, head.indexOf('"', s));
    }
}
