// Stand-in for the base info SDK's config (com.weltetia.sdk.baseinfo), which no registry serves.
package com.weltetia.sdk.baseinfo;

import android.content.Context;

public class BaseInfoConfig {
    /** Whether the user has agreed to the privacy terms (device facts are read only then). */
    public interface PrivacyCheck {
        boolean isUserAgreed();
    }

    /** Whether the app is in the foreground. */
    public interface BackForegroundCheck {
        boolean isAppForeground();
    }

    Context context;
    PrivacyCheck privacyCheck;
    BackForegroundCheck backForegroundCheck;

    public static class Builder {
        private final BaseInfoConfig config = new BaseInfoConfig();

        public Builder setContext(Context context) { config.context = context; return this; }

        public Builder setPrivacyCheck(PrivacyCheck check) { config.privacyCheck = check; return this; }

        public Builder setBackForegroundCheck(BackForegroundCheck check) { config.backForegroundCheck = check; return this; }

        public BaseInfoConfig build() { return config; }
    }
}
