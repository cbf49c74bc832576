package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The push service host's binding of a device's push client id to an account tag (api/PushClient push/bind,
 * form fields provider, account, token, device). The bindings are kept in data().push, by client id: a later
 * bind of the same client id replaces the account it belongs to.
 */
public final class PushRoutes {
    private PushRoutes() {
    }

    public static void install(PortalStubServer s) {
        JSONObject bindings = new JSONObject(true);
        s.data().put("push", bindings);

        s.route("POST", "/push/bind", c -> {
            Map<String, String> form = c.form();
            String token = form.get("token");
            if (token == null || token.isEmpty()) return PortalStubServer.fail("400", "token 不能为空");
            JSONObject binding = new JSONObject(true);
            binding.put("provider", form.get("provider"));
            binding.put("account", form.get("account"));
            binding.put("device", form.get("device"));
            synchronized (bindings) {
                bindings.put(token, binding);
            }
            return PortalStubServer.ok(null);
        });
    }
}
