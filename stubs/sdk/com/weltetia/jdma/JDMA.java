// Stand-in for the analytics SDK (jdma), which no registry serves (nor its collection server): it keeps
// the started config; events sent through JDMaInterface are accepted only after start.
package com.weltetia.jdma;

import android.content.Context;

public class JDMA {
    static volatile JDMAConfig config;
    static volatile boolean showLog;

    public static void startWithConfig(Context context, JDMAConfig jdmaConfig) {
        config = jdmaConfig;
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
