/*
 * Supplies the app id and the performance server host, rule URL and report URL, each chosen from
 * the package name that SystemInfo reports. Each getter returns its static field if it is already
 * non-empty. Otherwise it resolves a value and caches it in the field, and for the three addresses
 * it falls back to a fixed main-site value if the result is empty. An empty package name is
 * treated as the default mall package, so it yields the main-site addresses and app id "4".
 */
package app.sysinfo;

import android.text.TextUtils;

// 给服务器配置的
public class ServerConfig {
    /**
     * Empty means not yet resolved; assigning a non-empty value first makes the matching getter
     * return it without consulting the package name.
     */
    public static String ruleUrl = "";         //  规则 地址
    public static String reportUrl = "";     //上报地址
    public static String host = "";
    public static String appId = "";

    // app Id
    public static String getAppId() {
        try {
            if (!TextUtils.isEmpty(appId)) {
                return appId;
            }
            String app = SystemInfo.getPackageName();
            if (TextUtils.isEmpty(app)) {
                app = "com.weltetia.app.mall";
            }
            // Each case confirms its hash match with equals before assigning. Any other package
            // leaves appId empty, so the getter returns empty and resolves again on every later
            // call.
            switch (app.hashCode()) {
                case 1174097286:
                    if (app.equals("com.weltetia.app.mall")) {
                        appId = "4";
                        break;
                    }
                    break;
                case 1580813841:
                    if (app.equals("com.weltetia.pdj")) {
                        appId = "159";
                        break;
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return appId;
    }

    /**
     * 根据包名获取 服务器地址
     */
    public static String getHost() {
        if (TextUtils.isEmpty(host)) {
            String result = resolveHost();
            host = result;
            if (TextUtils.isEmpty(result)) {
                host = "perf.main.example";
            }
        }
        return host;
    }


    public static String getRuleUrl() {
        if (TextUtils.isEmpty(ruleUrl)) {
            String result = resolveRuleUrl();
            ruleUrl = result;
            if (TextUtils.isEmpty(result)) {
                ruleUrl = "https://perf.main.example/app_monitor/v3/getRule";
            }
        }
        return ruleUrl;
    }


    public static String getReportUrl() {
        if (TextUtils.isEmpty(reportUrl)) {
            String result = resolveReportUrl();
            reportUrl = result;
            if (TextUtils.isEmpty(result)) {
                reportUrl = "https://perf.main.example/app_monitor/v3/report";
            }
        }
        return reportUrl;
    }

    public static String resolveReportUrl() {
        String packageName = SystemInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.weltetia.app.mall";
        }
        // Three outcomes: the mall package, which also covers an empty name, maps to the main
        // site; "com.joybuy.jdi" maps to the international site; every other package maps to the
        // lite site.
        if (!packageName.equals("com.weltetia.app.mall")) {
            if (!packageName.equals("com.joybuy.jdi")) {
                return "https://perf-lite.main.example/app_monitor/v3/report";
            }
            return "https://perf.intl.example/app_monitor/v3/report";
        }
        return "https://perf.main.example/app_monitor/v3/report";
    }


    public static String resolveRuleUrl() {
        String packageName = SystemInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.weltetia.app.mall";
        }
        // Same package mapping as resolveReportUrl, ending in the getRule path instead of report.
        if (!packageName.equals("com.weltetia.app.mall")) {
            if (!packageName.equals("com.joybuy.jdi")) {
                return "https://perf-lite.main.example/app_monitor/v3/getRule";
            }
            return "https://perf.intl.example/app_monitor/v3/getRule";
        }
        return "https://perf.main.example/app_monitor/v3/getRule";
    }


    public static String resolveHost() {
        String packageName = SystemInfo.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.weltetia.app.mall";
        }
        // Same package mapping as the URL resolvers, but returns bare host names without scheme or
        // path.
        if (!packageName.equals("com.weltetia.app.mall")) {
            if (!packageName.equals("com.joybuy.jdi")) {
                return "perf-lite.main.example";
            }
            return "perf.intl.example";
        }
        return "perf.main.example";
    }
}
