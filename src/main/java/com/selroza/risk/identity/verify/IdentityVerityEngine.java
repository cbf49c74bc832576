/*
 * Runs one identity verification session through a process-wide singleton. checkIdentityVerity
 * parses the caller's JSON into the SDK parameters and the policy request, stores the callback and
 * starts IdentityLauncherActivity with the request in its extras. The getters and
 * routerByPolicyConfig then serve that session state to later steps, which end it through one of
 * the callbackFinishSDK methods. finish clears the callback before calling it, so only the first
 * result of a session is delivered, and a new call replaces the previous session's callback and
 * parameters.
 */
package com.selroza.risk.identity.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.selroza.risk.identity.face.VerityFaceEngine;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.verify.activity.IdentityLauncherActivity;
import com.selroza.risk.identity.verify.bean.GetPolicyConfigReqParams;
import com.selroza.risk.identity.verify.bean.PolicyConfigForServer;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of the identity SDK. checkIdentityVerity reads the caller's parameters, opens the launcher screen
 * (which loads the policy and routes to a capture screen) and hands exactly one result back to the callback.
 */
public class IdentityVerityEngine {
    private static final IdentityVerityEngine INSTANCE = new IdentityVerityEngine();
    private IdentitySdkParams identitySdkParams = new IdentitySdkParams();
    private GetPolicyConfigReqParams policyConfigReqParams = new GetPolicyConfigReqParams();
    private IdentityVerityCallback callback;
    /**
     * Written as the "type" field of every result JSON.
     */
    private String type = "";

    public static IdentityVerityEngine getInstance() {
        return INSTANCE;
    }

    /**
     * @param json {"IdentityParams":{businessId, appName, appAuthorityKey, verifyToken,
     *             extension:{configRequestTimeout}}, "type":…}
     */
    public void checkIdentityVerity(Context context, Bundle extras, String json, IdentityVerityCallback callback) {
        // Stored before parsing so a parse failure can still be reported through it.
        this.callback = callback;
        try {
            JSONObject root = new JSONObject(json);
            JSONObject params = root.getJSONObject("IdentityParams");
            // optString returns an empty string for a missing key, so absent fields become empty
            // instead of failing; a missing IdentityParams object or malformed JSON throws.
            type = root.optString("type");
            IdentitySdkParams sdkParams = new IdentitySdkParams();
            sdkParams.setBusinessId(params.optString("businessId"));
            sdkParams.setAppName(params.optString("appName"));
            sdkParams.setAppAuthorityKey(params.optString("appAuthorityKey"));
            sdkParams.setVerifyToken(params.optString("verifyToken"));
            sdkParams.setToken(params.optString("verifyToken"));
            sdkParams.setVerify_type(type);
            JSONObject extension = params.optJSONObject("extension");
            sdkParams.setExtension(extension == null ? null : extension.toString());
            sdkParams.buildLocalSessionId();

            GetPolicyConfigReqParams reqParams = new GetPolicyConfigReqParams();
            reqParams.setAppName(sdkParams.getAppName());
            reqParams.setAppAuthorityKey(sdkParams.getAppAuthorityKey());
            reqParams.setBusinessId(sdkParams.getBusinessId());
            reqParams.setVerifyToken(sdkParams.getVerifyToken());
            if (extension != null) {
                GetPolicyConfigReqParams.Extension ext = new GetPolicyConfigReqParams.Extension();
                // optInt gives 0 when configRequestTimeout is absent or not a number.
                ext.setConfigRequestTimeout(extension.optInt("configRequestTimeout"));
                reqParams.setExtension(ext);
            }
            // The shared fields are replaced only after the whole parse succeeds, so a failed call
            // leaves the previous values in place.
            identitySdkParams = sdkParams;
            policyConfigReqParams = reqParams;
        } catch (JSONException e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "checkIdentityVerity", e);
            // Reports code 2 with an empty token, and the launcher is not started.
            callbackFinishSDK(2, "参数异常", "", new Bundle());
            return;
        }
        // Copying keeps the caller's Bundle free of the added request entry.
        Bundle bundle = extras == null ? new Bundle() : new Bundle(extras);
        bundle.putSerializable("GetPolicyConfigReqParams", policyConfigReqParams);
        Intent intent = new Intent(context, IdentityLauncherActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public IdentitySdkParams getIdentitySdkParams() {
        return identitySdkParams;
    }

    public GetPolicyConfigReqParams getPolicyConfigReqParams() {
        return policyConfigReqParams;
    }

    /** Opens the capture screen the policy names, for the user the policy names. */
    public void routerByPolicyConfig(Activity activity, PolicyConfigForServer policyConfig) {
        if (policyConfig.extra != null) {
            // The policy's user id goes into the shared parameters before the capture screen
            // starts, so later steps that read them see it.
            identitySdkParams.setUserId(policyConfig.extra.userId);
        }
        VerityFaceEngine.getInstance().startVerityFace(activity, policyConfig, identitySdkParams);
    }

    /** Ends the session; on success the best face image is attached. */
    public void callbackFinishSDK(int code, String msg, String verifyToken, Bundle bundle) {
        finish(code, msg, verifyToken, bundle, false);
    }

    /** Ends the session and attaches every captured image as well. */
    public void callbackFinishSDKAttachImg(int code, String msg, String verifyToken, Bundle bundle) {
        finish(code, msg, verifyToken, bundle, true);
    }

    private void finish(int code, String msg, String verifyToken, Bundle bundle, boolean attachAll) {
        // Taking and clearing the callback first makes each session end at most once: a second
        // finish, or one after release, returns without output.
        IdentityVerityCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            JSONObject result = new JSONObject();
            // The code is sent as a string, e.g. "0", alongside the numeric code passed to the
            // callback.
            result.put("code", String.valueOf(code));
            result.put("msg", msg);
            result.put("token", verifyToken == null ? "" : verifyToken);
            if (bundle != null && bundle.containsKey("serverCode")) {
                result.put("serverCode", String.valueOf(bundle.get("serverCode")));
            }
            // Examples: code 0 without attachAll adds only faceImgBase64, the first checked image;
            // code 1 without attachAll adds no images; attachAll adds faceImgBase64 and
            // faceImgList for any code.
            if (code == 0 || attachAll) {
                // Each shared image list is locked while it is read, using the same monitor as any
                // code that synchronizes on these lists.
                synchronized (IntentMemoryData.faceCheckListBytes) {
                    if (!IntentMemoryData.faceCheckListBytes.isEmpty()) {
                        result.put("faceImgBase64", Base64.encodeToString(IntentMemoryData.faceCheckListBytes.get(0), Base64.NO_WRAP));
                    }
                }
            }
            if (attachAll) {
                JSONArray list = new JSONArray();
                synchronized (IntentMemoryData.faceCheckListBytes) {
                    // faceImgList holds the checked images first, then the activity images, each
                    // Base64 without line breaks.
                    for (byte[] img : IntentMemoryData.faceCheckListBytes) {
                        list.put(Base64.encodeToString(img, Base64.NO_WRAP));
                    }
                }
                synchronized (IntentMemoryData.faceActivityListBytes) {
                    for (byte[] img : IntentMemoryData.faceActivityListBytes) {
                        list.put(Base64.encodeToString(img, Base64.NO_WRAP));
                    }
                }
                result.put("faceImgList", list);
            }
            data.put("type", type);
            data.put("IdentityCallBackResult", result);
        } catch (JSONException e) {
            // A JSON failure is only logged; the callback still runs with whatever data was built.
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "callbackFinishSDK", e);
        }
        // The status is "success" only for code 0, and the Bundle is passed on as given, possibly
        // null.
        cb.onVerifyResult(code, code == 0 ? "success" : "fail", msg, bundle, data.toString());
    }

    /** Drops the pending callback; a later result goes nowhere. */
    public void release() {
        callback = null;
    }
}
