// Stand-in for the analytics SDK's config (jdma), which no registry serves: the builder the app calls.
package com.weltetia.jdma;

import com.weltetia.jdma.minterface.JDMABaseInfo;

public class JDMAConfig {
    JDMABaseInfo baseInfo;
    String siteId;
    String appDevice;
    String channel;
    String appVersionName;
    String appVersionCode;
    String appBuildId;
    String projectId;
    String uid;

    public static class JDMAConfigBuilder {
        private final JDMAConfig config = new JDMAConfig();

        public JDMAConfigBuilder JDMABaseInfo(JDMABaseInfo info) { config.baseInfo = info; return this; }

        public JDMAConfigBuilder siteId(String v) { config.siteId = v; return this; }

        public JDMAConfigBuilder appDevice(String v) { config.appDevice = v; return this; }

        public JDMAConfigBuilder channel(String v) { config.channel = v; return this; }

        public JDMAConfigBuilder appVersionName(String v) { config.appVersionName = v; return this; }

        public JDMAConfigBuilder appVersionCode(String v) { config.appVersionCode = v; return this; }

        public JDMAConfigBuilder appBuildId(String v) { config.appBuildId = v; return this; }

        public JDMAConfigBuilder projectId(String v) { config.projectId = v; return this; }

        public JDMAConfigBuilder uid(String v) { config.uid = v; return this; }

        public JDMAConfig build() { return config; }
    }
}
