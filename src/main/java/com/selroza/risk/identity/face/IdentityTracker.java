package com.selroza.risk.identity.face;

import android.content.Context;

import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import org.json.JSONObject;

/**
 * Analytics events of the face flow. Each event carries the session, business and token of the current
 * verification; it is written to the SDK's log (no analytics server is configured).
 */
public class IdentityTracker {
    public static void tracker(Context context, String event, JSONObject json, IdentitySdkParams params) {
        try {
            JSONObject o = json == null ? new JSONObject() : json;
            if (params != null) {
                o.put("sdkVerifyid", params.getSessionId());
                o.put("businessId", params.getBusinessId());
                o.put("verifyToken", params.getVerifyToken());
            }
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "track " + event + " " + o);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "tracker " + event, e);
        }
    }
}
