package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The portal host's endpoints (api/PortalClient.kt): SMS code, login, logout, roles, companies, systems, switches,
 * pop-ups, unread count and the offered app version; the pages: the systems' pages and their shell (/app), the message
 * centre (/activity/center) and the notices it links to. Calls without a valid token get the code "302" that api/ApiCall.kt
 * sends to login.
 */
public final class PortalRoutes {
    static final String TOKEN_INVALID = "302";
    /** phone -> the code last sent to it */
    static final Map<PortalStubServer, Map<String, String>> CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    private PortalRoutes() {
    }

    /** The code the server last sent to this phone (what the user reads on the phone). */
    public static String lastCode(PortalStubServer s, String phone) {
        return CODES.getOrDefault(s, Map.of()).get(phone);
    }

    public static void install(PortalStubServer s) {
        Map<String, String> codes = new ConcurrentHashMap<>();
        CODES.put(s, codes);
        s.route("POST", "/account/mobile/code", c -> {
            String phone = phoneOf(c.json().getString("phone"));
            if (userByPhone(s, phone) == null) return PortalStubServer.fail("1001", "该手机号未开通账号");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            codes.put(phone, code);
            System.out.println("[stub-server] SMS code for " + phone + ": " + code);
            return PortalStubServer.ok(null);
        });
        s.route("POST", "/account/login", c -> {
            JSONObject body = c.json();
            String phone = phoneOf(body.getString("phone"));
            String code = body.getString("code");
            if (code == null || !code.equals(codes.get(phone))) return PortalStubServer.fail("1002", "验证码错误");
            codes.remove(phone);
            JSONObject user = userByPhone(s, phone);
            JSONObject content = new JSONObject(true);
            content.put("token", s.issueToken(user.getLongValue("userId")));
            content.put("user", userDetail(user));
            return PortalStubServer.ok(content);
        });
        s.route("POST", "/account/logout", c -> {
            String token = c.json().getString("token");
            s.tokens.remove(token == null ? "" : token);
            String header = c.header("user-token");
            if (header != null) s.tokens.remove(header);
            return PortalStubServer.ok(null);
        });
        s.route("GET", "/admin/role/list", c -> withUser(c, user -> {
            JSONArray roles = new JSONArray();
            for (Object o : user.getJSONArray("roles")) {
                JSONObject role = (JSONObject) ((JSONObject) o).clone();
                role.put("activated", role.getIntValue("id") == user.getIntValue("role"));
                roles.add(role);
            }
            return PortalStubServer.ok(roles);
        }));
        s.route("GET", "/admin/company/list", c -> withUser(c, user -> {
            JSONArray companies = new JSONArray();
            for (Object o : user.getJSONArray("companies")) {
                JSONObject company = (JSONObject) ((JSONObject) o).clone();
                company.put("activated", company.getIntValue("companyId") == user.getIntValue("company"));
                companies.add(company);
            }
            return PortalStubServer.ok(companies);
        }));
        s.route("GET", "/admin/system/list", c -> withUser(c, user -> {
            JSONArray systems = new JSONArray();
            for (Object o : s.data().getJSONArray("systems")) {
                JSONObject sys = (JSONObject) o;
                if (sys.getIntValue("roleId") != user.getIntValue("role")
                        || sys.getIntValue("companyId") != user.getIntValue("company")) continue;
                JSONObject item = (JSONObject) sys.clone();
                item.put("icon", absolute(s, sys.getString("icon")));
                systems.add(item);
            }
            return PortalStubServer.ok(systems);
        }));
        s.route("POST", "/admin/role/switch", c -> withUser(c, user ->
                switchTo(user, "roles", "id", "role", firstNumber(c.json()), "该角色不存在")));
        s.route("POST", "/admin/company/switch", c -> withUser(c, user ->
                switchTo(user, "companies", "companyId", "company", firstNumber(c.json()), "该公司不存在")));
        s.route("GET", "/mconfig/portal/notification/popup/get", c -> withUser(c, user -> {
            JSONArray shown = new JSONArray();
            String place = c.query("viewLocation");
            for (Object o : s.data().getJSONArray("popups")) {
                JSONObject popup = (JSONObject) o;
                boolean clicked = s.data().getJSONArray("popupClicks").stream().anyMatch(k -> {
                    JSONObject click = (JSONObject) k;
                    return click.getLongValue("popupId") == popup.getLongValue("popupId")
                            && click.getLongValue("userId") == user.getLongValue("userId");
                });
                boolean here = place == null || popup.getJSONArray("viewLocation").stream()
                        .anyMatch(v -> String.valueOf(v).equals(place));
                if (clicked || !here) continue;
                JSONObject item = (JSONObject) popup.clone();
                item.put("linkUrl", absolute(s, popup.getString("linkUrl")));
                shown.add(item);
            }
            return PortalStubServer.ok(shown);
        }));
        s.route("POST", "/mconfig/portal/notification/popup/click", c -> withUser(c, user -> {
            JSONObject click = new JSONObject(true);
            click.put("popupId", firstNumber(c.json()));
            click.put("userId", user.getLongValue("userId"));
            s.data().getJSONArray("popupClicks").add(click);
            return PortalStubServer.ok(null);
        }));
        s.route("GET", "/mconfig/portal/notification/user/unread/count", c -> withUser(c, user ->
                PortalStubServer.ok(s.data().getJSONObject("unread").getIntValue(user.getString("userId")))));
        // the systems' pages and icons, so that a page and an icon load from this machine
        for (Object o : s.data().getJSONArray("systems")) {
            JSONObject sys = (JSONObject) o;
            String page = "<html><head><meta charset=\"utf-8\"><title>" + sys.getString("sysName") + "</title></head><body><h1>"
                    + sys.getString("sysName") + "</h1><p>" + sys.getString("introduction") + "</p></body></html>";
            s.route("GET", sys.getString("url"), c -> PortalStubServer.Raw.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)));
            if (!sys.getString("icon").isEmpty()) s.route("GET", sys.getString("icon"), c -> PortalStubServer.Raw.bytes("image/png", icon(sys.getIntValue("id"))));
        }
        // The pages' shell: WorkSpaceFragment opens <host>/app#<route>; the shell shows the route's page.
        String shell = "<html><head><meta charset=\"utf-8\"><title>门户</title></head><body><div id=\"page\"></div><script>"
                + "function show(){fetch(location.hash.substring(1)).then(function(r){return r.text()})"
                + ".then(function(t){document.getElementById('page').innerHTML=t})}window.onhashchange=show;show()</script></body></html>";
        s.route("GET", "/app", c -> PortalStubServer.Raw.bytes("text/html; charset=utf-8", shell.getBytes(StandardCharsets.UTF_8)));
        // The message centre (MessageFragment): the user's notices, each a link to its page.
        s.route("GET", "/activity/center", c -> {
            JSONObject user = c.tokenUser();
            if (user == null) return PortalStubServer.Raw.status(401, "登录已失效，请重新登录");
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>消息中心</title></head><body><h1>")
                    .append(user.getString("chineseName")).append("的消息</h1><ul>");
            for (Object o : s.data().getJSONArray("popups")) {
                JSONObject notice = (JSONObject) o;
                page.append("<li><a href=\"").append(notice.getString("linkUrl")).append("?_target=_blank\">")
                        .append(notice.getString("msgTitle")).append("</a> ").append(notice.getString("createTime")).append("</li>");
            }
            return PortalStubServer.Raw.bytes("text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        for (Object o : s.data().getJSONArray("popups")) {
            JSONObject notice = (JSONObject) o;
            String page = "<html><head><meta charset=\"utf-8\"><title>" + notice.getString("msgTitle") + "</title></head><body><h1>"
                    + notice.getString("msgTitle") + "</h1><p>" + notice.getString("msgBody") + "</p></body></html>";
            s.route("GET", notice.getString("linkUrl"), c -> PortalStubServer.Raw.bytes("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)));
        }
        s.route("GET", "/portalApp/version/appVersionUpgrade", c -> {
            JSONObject version = (JSONObject) s.data().getJSONObject("version").clone();
            version.put("downloadUrl", absolute(s, version.getString("downloadUrl")));
            version.put("notice", newer(version.getString("appVersion"), c.header("app-version")) ? "1" : "0");
            return PortalStubServer.ok(version);
        });
        // the upgrade SDK's query (app/upgrade/UpgradeChecker): data.json's "upgrade" when its version is newer than the
        // one the app sends, else the state alone
        s.route("GET", "/upgrade/query", c -> {
            JSONObject upgrade = s.data().getJSONObject("upgrade");
            JSONObject answer = new JSONObject(true);
            answer.put("state", "200");
            JSONObject version = (JSONObject) upgrade.getJSONObject("version").clone();
            if (newer(version.getString("version"), c.query("version"))) {
                version.put("url", absolute(s, version.getString("url")));
                answer.put("version", version);
                answer.put("download", upgrade.get("download"));
                answer.put("install", upgrade.get("install"));
            }
            return PortalStubServer.Raw.json(answer);
        });
    }

    /** Whether the offered version is above the app's, number by number ("1.10" above "1.9"; none sent counts as 0). */
    static boolean newer(String offered, String app) {
        String[] a = String.valueOf(offered).split("\\."), b = String.valueOf(app).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    interface UserCall {
        Object handle(JSONObject user) throws Exception;
    }

    /** Runs the call for the token's user, or answers "302" when the token is missing or forgotten. */
    static Object withUser(PortalStubServer.Call c, UserCall call) throws Exception {
        JSONObject user = c.tokenUser();
        return user == null ? PortalStubServer.fail(TOKEN_INVALID, "登录已失效，请重新登录") : call.handle(user);
    }

    private static Object switchTo(JSONObject user, String list, String idKey, String currentKey, long id, String missing) {
        for (Object o : user.getJSONArray(list)) {
            if (((JSONObject) o).getLongValue(idKey) == id) {
                user.put(currentKey, id);
                return PortalStubServer.ok(null);
            }
        }
        return PortalStubServer.fail("1003", missing);
    }

    /** The request bodies of the switches and the pop-up click carry one id. */
    private static long firstNumber(JSONObject body) {
        for (Object v : body.values()) if (v instanceof Number) return ((Number) v).longValue();
        return -1;
    }

    /** The code request carries the phone Base64-encoded (PhoneCodec); login carries it plain. */
    static String phoneOf(String sent) {
        if (sent == null) return "";
        if (sent.matches("\\+?[0-9 ]+")) return sent.replace(" ", "");
        try {
            return new String(Base64.getDecoder().decode(sent.trim()), StandardCharsets.UTF_8).replace(" ", "");
        } catch (IllegalArgumentException e) {
            return sent;
        }
    }

    static JSONObject userByPhone(PortalStubServer s, String phone) {
        for (Object o : s.users()) {
            JSONObject u = (JSONObject) o;
            if (phone.equals(u.getString("phone")) || phone.endsWith(u.getString("phone"))) return u;
        }
        return null;
    }

    static JSONObject userDetail(JSONObject user) {
        JSONObject detail = new JSONObject(true);
        for (String k : new String[]{"userId", "userName", "chineseName", "email", "phone"}) detail.put(k, user.get(k));
        return detail;
    }

    /** A plain square in a colour of its own for each system. */
    static byte[] icon(int id) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Color colour = java.awt.Color.getHSBColor((id * 0.17f) % 1f, 0.6f, 0.85f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, colour.getRGB());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String absolute(PortalStubServer s, String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : s.url() + path;
    }
}
