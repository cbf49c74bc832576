package com.jd.idcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.jd.idcard.entity.IDCardParams;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Helpers of the ID card screens: the result bundle, debug image paths, activity state.
 */
public class IDUtil {
    /** Debug copies of the captured front and back images (see AppConfig.debugFlag). */
    public static String file_f = new File(System.getProperty("java.io.tmpdir"), "idcard_front.jpg").getPath();
    public static String file_b = new File(System.getProperty("java.io.tmpdir"), "idcard_back.jpg").getPath();

    /**
     * The result bundle: "state" and "idcardResult" (the JSON as text, or Base64 of it when the
     * caller did not ask for plain text).
     */
    public static Bundle getCallbackJson(Context context, JSONObject results, int state, boolean plaintext) {
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        String text = results == null ? "{}" : results.toString();
        bundle.putString("idcardResult", plaintext ? text
                : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return bundle;
    }

    public static boolean activityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Camera permission refused: the scan ends with code 4.
     */
    public static void handlerPermission(Activity activity, boolean plaintext, IDCardParams params) {
        Bundle bundle = getCallbackJson(activity, new JSONObject(), 0, plaintext);
        AppConfig.putResultInfo(4, "没有相机权限", "", params == null ? 0 : params.getRetryCount(), bundle);
        AppConfig.dispatchResult(bundle, activity, params);
    }
}
