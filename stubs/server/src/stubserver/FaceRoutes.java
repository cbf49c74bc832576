package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The face check services: the portal's face token and verify calls (api/FaceApi), and the identity SDK's
 * server (policy config, face verification and record reports; payloads travel Base64-wrapped, as the SDK's
 * security-channel stand-in sends them). A face token belongs to the user who asked for it; the SDK verification
 * keeps the face image it passed for that token, and verifyFace passes only the same photo, uploaded to the
 * upload stand-in, for an enrolled user, bright enough, within the failure and daily limits.
 * Settings in stubs/server/face-data.json: business id, enrolled users, users whose environment risk control refuses
 * (code 1183), limits and the policy sent to the SDK.
 */
public final class FaceRoutes {
    private FaceRoutes() {
    }

    static final class FaceToken {
        final long userId;
        volatile byte[] verifiedFace;

        FaceToken(long userId) {
            this.userId = userId;
        }
    }

    public static void install(PortalStubServer s) throws Exception {
        JSONObject conf = JSON.parseObject(PortalStubServer.readData("face-data.json"));
        s.data().put("face", conf);
        Map<String, FaceToken> tokens = new ConcurrentHashMap<>();
        Map<Long, Integer> failures = new ConcurrentHashMap<>();
        Map<Long, Integer> verifies = new ConcurrentHashMap<>();
        JSONArray reports = new JSONArray();
        conf.put("reports", reports);

        s.route("GET", "/inshop/admin/morning/meeting/captain/getToken", c -> {
            JSONObject user = c.tokenUser();
            if (user == null) return PortalStubServer.fail("302", "请重新登录");
            String accessToken = UUID.randomUUID().toString().replace("-", "");
            tokens.put(accessToken, new FaceToken(user.getLongValue("userId")));
            JSONObject content = new JSONObject(true);
            content.put("accessToken", accessToken);
            content.put("businessId", conf.getString("businessId"));
            return PortalStubServer.ok(content);
        });

        s.route("POST", "/inshop/admin/morning/meeting/captain/verifyFace", c -> {
            JSONObject user = c.tokenUser();
            if (user == null) return PortalStubServer.fail("302", "请重新登录");
            long userId = user.getLongValue("userId");
            JSONObject body = c.json();
            FaceToken token = tokens.get(String.valueOf(body.getString("token")));
            int done = verifies.merge(userId, 1, Integer::sum);
            if (done > conf.getIntValue("dailyVerifyLimit")) {
                return PortalStubServer.fail("31415", "今日校验次数过多");
            }
            if (failures.getOrDefault(userId, 0) >= conf.getIntValue("maxFailures")) {
                return PortalStubServer.fail("31416", "校验失败次数过多");
            }
            byte[] photo = fetch(s, body.getString("faceUrl"));
            BufferedImage image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
            String refusal = null;
            if (image == null || brightness(image) < conf.getIntValue("minBrightness")) {
                refusal = "31413";
            } else if (token == null || token.userId != userId || token.verifiedFace == null
                    || !conf.getJSONArray("enrolledUsers").toJavaList(Long.class).contains(userId)
                    || !String.valueOf(userId).equals(body.getString("userId"))
                    || !Arrays.equals(token.verifiedFace, photo)) {
                refusal = "31414";
            }
            if (refusal != null) {
                failures.merge(userId, 1, Integer::sum);
                return PortalStubServer.fail(refusal, "31413".equals(refusal) ? "照片不清晰" : "人脸与身份不一致");
            }
            tokens.remove(body.getString("token"));
            failures.remove(userId);
            JSONObject content = new JSONObject(true);
            content.put("pass", true);
            return PortalStubServer.ok(content);
        });

        s.route("POST", "/f/securityQueryConfig", c -> {
            JSONObject post = c.json();
            JSONObject data = unwrap(post.getString("data"));
            String verifyToken = data == null ? null : data.getJSONObject("extra").getString("token");
            FaceToken token = verifyToken == null ? null : tokens.get(verifyToken);
            if (token == null || !conf.getString("appName").equals(post.getString("appName"))
                    || !conf.getString("businessId").equals(post.getString("businessId"))) {
                JSONObject refuse = new JSONObject(true);
                refuse.put("promptMsg", "核验凭证无效");
                return sdkAnswer(1160, JSON.toJSONString(refuse));
            }
            JSONObject policy = JSON.parseObject(conf.getJSONObject("policy").toJSONString());
            JSONObject extra = new JSONObject(true);
            extra.put("userId", String.valueOf(token.userId));
            policy.put("extra", extra);
            JSONObject inner = new JSONObject(true);
            inner.put("data", policy.toJSONString());
            return sdkAnswer(0, wrap(inner.toJSONString()));
        });

        s.route("POST", "/f/securityVerify", c -> {
            JSONObject data = unwrap(c.json().getString("data"));
            FaceToken token = data == null ? null : tokens.get(String.valueOf(data.getString("verifyToken")));
            JSONObject result = new JSONObject(true);
            JSONObject info = new JSONObject(true);
            byte[] face = data == null || data.getString("faceImg") == null ? null
                    : Base64.getDecoder().decode(data.getString("faceImg"));
            if (token == null) {
                result.put("code", 1160);
                info.put("promptMsg", "核验凭证无效");
            } else if (conf.getJSONArray("riskyUsers").toJavaList(Long.class).contains(token.userId)) {
                result.put("code", 1183);
                info.put("promptMsg", "当前环境存在风险，请更换设备后重试");
            } else if (face == null || ImageIO.read(new ByteArrayInputStream(face)) == null) {
                result.put("code", 1);
                info.put("promptMsg", "未检测到清晰人脸，请重试");
            } else {
                token.verifiedFace = face;
                result.put("code", 0);
                info.put("verifyId", UUID.randomUUID().toString());
            }
            result.put("data", info);
            return sdkAnswer(0, wrap(result.toJSONString()));
        });

        s.route("POST", "/f/securityReport", c -> {
            JSONObject record = unwrap(c.json().getString("data"));
            if (record != null) {
                record.remove("img");
                synchronized (reports) {
                    reports.add(record);
                }
            }
            return sdkAnswer(0, "");
        });
    }

    private static JSONObject sdkAnswer(int code, String data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("data", data);
        return answer;
    }

    private static String wrap(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject unwrap(String data) {
        try {
            return JSON.parseObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** A file this server holds (as the upload stand-in serves it); null for any other address. */
    private static byte[] fetch(PortalStubServer s, String url) throws Exception {
        if (url == null || !url.startsWith(s.url() + "/")) return null;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() != 200) return null;
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Mean luma (0..255) of the image, sampled. */
    private static int brightness(BufferedImage image) {
        long sum = 0;
        int n = 0;
        int stepX = Math.max(1, image.getWidth() / 64), stepY = Math.max(1, image.getHeight() / 64);
        for (int y = 0; y < image.getHeight(); y += stepY) {
            for (int x = 0; x < image.getWidth(); x += stepX) {
                int rgb = image.getRGB(x, y);
                sum += (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }
}
