/*
 * The signature routes hand out keys along with tokens or policies that are spent on first use.
 * Each file is reachable only after its upload succeeds, because the GET route for it is
 * registered at that point. Version 2 requests must send the uppercase MD5 of "fileType=<type>"
 * plus the salt. Upyun uploads must carry the MD5 of the policy, "&" and the salt.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The upload services: the signature endpoints (v4 of upload/UploadManager on the portal host, v2 of UploadFileUtils)
 * and the storage services they hand out (JD and ChuBao presigned PUT, Qiniu form POST at "/", Upyun form POST at
 * "/<bucket>"). Each file received is stored in a temp folder and served back at its address /upload/files/<key>.
 * Settings in stubs/server/upload-data.json: allowed file types, the channel (usingOss / useful), bucket, hash salt.
 */
public final class UploadRoutes {
    private UploadRoutes() {
    }

    public static void install(PortalStubServer s) throws Exception {
        JSONObject conf = JSON.parseObject(PortalStubServer.readData("upload-data.json"));
        Path dir = Files.createTempDirectory("upload-stand-in");
        dir.toFile().deleteOnExit();
        Map<String, String> qiniuTokens = new ConcurrentHashMap<>(); // token -> key
        Map<String, String> upyunPolicies = new ConcurrentHashMap<>(); // policy -> key
        String bucket = conf.getString("upyunBucket");

        PortalStubServer.Route signV4 = c -> {
            String fileType = c.query("fileType");
            if (!conf.getJSONArray("allowedFileTypes").contains(fileType)) {
                return PortalStubServer.fail("100101", "不支持的文件类型: " + fileType);
            }
            String key = newKey(fileType);
            String url = s.url() + "/upload/files/" + key;
            String type = contentType(fileType);
            JSONObject qiniu = new JSONObject(true);
            qiniu.put("key", key);
            qiniu.put("token", issue(qiniuTokens, key));
            qiniu.put("url", url);
            JSONObject content = new JSONObject(true);
            content.put("usingOss", conf.getIntValue("usingOss"));
            content.put("retryOnFailed", conf.getIntValue("retryOnFailed"));
            content.put("qiniu", qiniu);
            content.put("jd", presignedPut(s, dir, "jd", key, url, type));
            content.put("chubaofs", presignedPut(s, dir, "chubao", key, url, type));
            return PortalStubServer.ok(content);
        };
        s.route("GET", "/portal/file/signature/v4", signV4);
        s.route("GET", "/file/signature/v4", signV4);

        s.route("GET", "/file/signature/v2", c -> {
            String fileType = c.query("fileType");
            String query = "fileType=" + fileType;
            if (!md5(query + conf.getString("hashSalt")).equalsIgnoreCase(String.valueOf(c.header("Verification-Hash")))) {
                return PortalStubServer.fail("100102", "签名校验失败");
            }
            if (!conf.getJSONArray("allowedFileTypes").contains(fileType)) {
                return PortalStubServer.fail("100101", "不支持的文件类型: " + fileType);
            }
            String key = newKey(fileType);
            String url = s.url() + "/upload/files/" + key;
            JSONObject qiniu = new JSONObject(true);
            qiniu.put("key", key);
            qiniu.put("token", issue(qiniuTokens, key));
            qiniu.put("url", url);
            JSONObject policy = new JSONObject(true);
            policy.put("bucket", bucket);
            policy.put("save-key", "/" + key);
            String policyText = Base64.getEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
            upyunPolicies.put(policyText, key);
            JSONObject upyun = new JSONObject(true);
            upyun.put("url", url);
            upyun.put("bucket", bucket);
            upyun.put("policy", policyText);
            upyun.put("signature", md5(policyText + "&" + conf.getString("hashSalt")));
            JSONObject content = new JSONObject(true);
            content.put("useful", conf.getIntValue("useful"));
            content.put("qiniu", qiniu);
            content.put("upyun", upyun);
            return PortalStubServer.ok(content);
        });

        // Qiniu form upload: key, token, file
        s.route("POST", "/", c -> {
            Map<String, String> form = c.form();
            String key = form.get("key");
            PortalStubServer.Part file = c.files().get("file");
            if (key == null || !key.equals(qiniuTokens.get(String.valueOf(form.get("token"))))) {
                return json(401, "error", "bad token");
            }
            if (file == null) return json(400, "error", "file is required");
            // Each Qiniu token works for one upload here, whereas a real Qiniu upload token stays
            // usable until its deadline.
            qiniuTokens.remove(form.get("token"));
            store(s, dir, key, file.data, contentType(extension(key)));
            JSONObject answer = new JSONObject(true);
            answer.put("key", key);
            // The hash is an uppercase hex MD5 of the file, not the etag that Qiniu itself
            // returns.
            answer.put("hash", md5(file.data));
            return answer;
        });

        // Upyun form upload: policy, signature, file
        s.route("POST", "/" + bucket, c -> {
            Map<String, String> form = c.form();
            String policy = String.valueOf(form.get("policy"));
            String key = upyunPolicies.get(policy);
            PortalStubServer.Part file = c.files().get("file");
            if (key == null || !md5(policy + "&" + conf.getString("hashSalt")).equals(form.get("signature"))) {
                return json(401, "message", "Signature error");
            }
            if (file == null) return json(400, "message", "file is required");
            upyunPolicies.remove(policy);
            store(s, dir, key, file.data, contentType(extension(key)));
            JSONObject answer = new JSONObject(true);
            answer.put("code", 200);
            answer.put("message", "ok");
            answer.put("url", "/" + key);
            return answer;
        });
    }

    /** A sign info block for a PUT store; the upload URL takes one PUT of the file. */
    private static JSONObject presignedPut(PortalStubServer s, Path dir, String store, String key, String url, String type) {
        // This PUT route checks no signature or expiry, unlike a real presigned URL, so any PUT
        // with a non-empty body to the path is accepted.
        String path = "/upload/" + store + "/" + key;
        s.route("PUT", path, c -> {
            if (c.body().length == 0) return PortalStubServer.Raw.status(400, "empty body");
            store(s, dir, key, c.body(), type);
            // After one successful upload the path answers 403, while a real presigned URL can be
            // used again until it expires.
            s.route("PUT", path, again -> PortalStubServer.Raw.status(403, "upload url already used"));
            return PortalStubServer.Raw.bytes("text/plain", new byte[0]);
        });
        JSONObject info = new JSONObject(true);
        info.put("url", url);
        info.put("uploadUrl", s.url() + path);
        info.put("contentType", type);
        return info;
    }

    private static void store(PortalStubServer s, Path dir, String key, byte[] data, String type) throws Exception {
        Path file = dir.resolve(key);
        Files.write(file, data);
        file.toFile().deleteOnExit();
        s.route("GET", "/upload/files/" + key, c -> PortalStubServer.Raw.bytes(type, Files.readAllBytes(file)));
    }

    private static String issue(Map<String, String> issued, String key) {
        String token = UUID.randomUUID().toString().replace("-", "");
        issued.put(token, key);
        return token;
    }

    private static String newKey(String fileType) {
        return UUID.randomUUID().toString().replace("-", "") + "." + fileType;
    }

    private static String extension(String key) {
        return key.substring(key.lastIndexOf('.') + 1);
    }

    private static String contentType(String fileType) {
        switch (fileType) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
                return "image/" + fileType;
            case "mp4":
                return "video/mp4";
            case "pdf":
                return "application/pdf";
            default:
                return "application/octet-stream";
        }
    }

    private static PortalStubServer.Raw json(int status, String field, String message) {
        JSONObject body = new JSONObject();
        body.put(field, message);
        return new PortalStubServer.Raw(status, "application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
