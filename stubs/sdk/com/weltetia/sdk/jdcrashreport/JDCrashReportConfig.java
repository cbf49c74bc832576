// Stand-in for the crash report SDK's config (com.weltetia.sdk.jdcrashreport), which no registry
// serves: only the members the app calls.
package com.weltetia.sdk.jdcrashreport;

import android.content.Context;

import com.weltetia.sdk.jdcrashreport.baseinfo.provider.BaseInfoProvider;

public class JDCrashReportConfig {
    public enum ReportMode { CUSTOM, DEFAULT }

    /** Lets the app report a crash itself (mode CUSTOM) instead of the SDK. */
    public interface CustomCrashReporter {
        void customReportCrash(String crashType, String crashInfo);

        ReportMode getReportMode(String crashType, String crashInfo);
    }

    Context context;
    String userId;
    String appKey;
    String versionName;
    BaseInfoProvider basicInfoProvider;
    CustomCrashReporter customCrashReporter;

    public static class Builder {
        private final JDCrashReportConfig config = new JDCrashReportConfig();

        public Builder setContext(Context context) { config.context = context; return this; }

        public Builder setUserId(String userId) { config.userId = userId; return this; }

        public Builder setAppKey(String appKey) { config.appKey = appKey; return this; }

        public Builder setBasicInfoProvider(BaseInfoProvider provider) { config.basicInfoProvider = provider; return this; }

        public Builder setVersionName(String versionName) { config.versionName = versionName; return this; }

        public Builder setCustomCrashReporter(CustomCrashReporter reporter) { config.customCrashReporter = reporter; return this; }

        public JDCrashReportConfig build() { return config; }
    }
}
