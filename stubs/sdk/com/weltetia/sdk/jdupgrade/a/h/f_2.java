// Stand-in for the upgrade SDK's answer of an upgrade query (an obfuscated class of
// com.weltetia.sdk.jdupgrade): parsed from the server's JSON
// {state, version:{version,build,url,size,fileMd5,urlMd5}, download:{title,text,confirm,cancel},
//  install:{title,text,confirm,cancel}, customize}.
package com.weltetia.sdk.jdupgrade.a.h;

import org.json.JSONObject;

public class f_2 {
    public State a;
    /** Version section. */
    public Version d_3;
    /** Download prompt texts. */
    public Remind e;
    /** Install prompt texts. */
    public Remind f;
    /** Customize JSON text. */
    public String i;

    public static class State {
        private final String value;

        State(String value) {
            this.value = value;
        }

        public String a() {
            return value;
        }
    }

    public static class Version {
        public String a, b, c, d, e, g;
    }

    public static class Remind {
        public String e, g, h, i;
    }

    /** Null when there is no answer or it is not JSON. */
    public static f_2 a(String answer) {
        if (answer == null || answer.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(answer);
            f_2 r = new f_2();
            r.a = new State(json.optString("state"));
            JSONObject v = json.optJSONObject("version");
            if (v != null) {
                r.d_3 = new Version();
                r.d_3.a = v.optString("version");
                r.d_3.b = v.optString("build");
                r.d_3.c = v.optString("url");
                r.d_3.d = v.optString("size");
                r.d_3.e = v.optString("fileMd5");
                r.d_3.g = v.optString("urlMd5");
            }
            r.e = remind(json.optJSONObject("download"));
            r.f = remind(json.optJSONObject("install"));
            JSONObject customize = json.optJSONObject("customize");
            r.i = customize == null ? null : customize.toString();
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    private static Remind remind(JSONObject json) {
        if (json == null) {
            return null;
        }
        Remind r = new Remind();
        r.e = json.optString("title");
        r.g = json.optString("text");
        r.h = json.optString("confirm");
        r.i = json.optString("cancel");
        return r;
    }
}
