package com.jd.idcard;

import android.app.Activity;
import android.os.Bundle;

import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.media.ReturnResultInterface;

import org.json.JSONObject;

/**
 * State of the running scan: the retry budget, the caller's listener and the last result handed
 * back. Result codes: 0 success, 1 failure, 3 cancelled, 4 no camera permission, 5 bad parameters.
 */
public class AppConfig {
    /** Told "done" by the scanner, and given each dispatched result as JSON; used once, then cleared. */
    public static ReturnResultInterface returnResultInterface;
    /** When not empty, captured card images are also written to IDUtil.file_f / file_b. */
    public static String debugFlag = "";
    /** Retries a scan may use (IDCardParams' default). */
    public static int retryCount = 3;
    /** The last result dispatched to the caller. */
    public static Bundle result;

    private static int tries = 0;
    private static boolean running = true;

    /**
     * False once the retry budget is spent: the screens then close instead of scanning again.
     */
    public static boolean isSdkRunning() {
        return running;
    }

    /**
     * Uses one retry; false (and the scan stops) when none is left.
     */
    public static synchronized boolean canTryAgain() {
        if (tries < retryCount) {
            tries++;
            return true;
        }
        running = false;
        return false;
    }

    public static void putResultInfo(int code, String message, String detail, int retryCount, Bundle bundle) {
        bundle.putInt("code", code);
        bundle.putString("message", message == null ? "" : message);
        bundle.putString("detail", detail == null ? "" : detail);
        bundle.putInt("retryCount", retryCount);
    }

    /**
     * Hands the result to the caller and ends the scan, so the next one starts with a full budget.
     */
    public static synchronized void dispatchResult(Bundle bundle, Activity activity, IDCardParams params) {
        result = bundle;
        tries = 0;
        running = true;
        ReturnResultInterface callback = returnResultInterface;
        if (callback != null) {
            returnResultInterface = null;
            JSONObject json = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (Exception ignored) {
                }
            }
            callback.setReturnResultInfo(json.toString());
        }
    }
}
