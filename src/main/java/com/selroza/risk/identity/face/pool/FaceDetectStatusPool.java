package com.selroza.risk.identity.face.pool;

import android.os.Bundle;

/**
 * Status of the current detection round shared between the screen's threads: "isTimeout" tells whether
 * the round ran out of time. setDetectTimeout(null) marks the round as timed out.
 */
public class FaceDetectStatusPool {
    private static volatile Bundle detectTimeout = status(false);

    public static void resetDetectStatus() {
        detectTimeout = status(false);
    }

    public static void setDetectTimeout(Bundle bundle) {
        detectTimeout = bundle == null ? status(true) : bundle;
    }

    public static Bundle getDetectTimeout() {
        return detectTimeout;
    }

    private static Bundle status(boolean isTimeout) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTimeout", isTimeout);
        return bundle;
    }
}
