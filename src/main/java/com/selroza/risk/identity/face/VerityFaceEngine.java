package com.selroza.risk.identity.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selroza.risk.identity.face.activity.VerityFaceCheckActivity;
import com.selroza.risk.identity.face.activity.VerityFaceDialogActivity;
import com.selroza.risk.identity.face.activity.VerityFaceNormalActivity;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.verify.IdentityVerityEngine;

/**
 * Face module of the identity SDK: opens the capture screen the policy names and passes the screens'
 * results to the verify module, which hands them to the caller.
 */
public class VerityFaceEngine {
    private static final VerityFaceEngine INSTANCE = new VerityFaceEngine();

    public static VerityFaceEngine getInstance() {
        return INSTANCE;
    }

    /** verificationSdk.config.face_ui_type: "nosense" opens the sheet, "check" the older full screen, else the full screen. */
    public void startVerityFace(Activity activity, PolicyConfigForServer policy, IdentitySdkParams params) {
        String uiType = null;
        try {
            uiType = policy.verificationSdk.config.face_ui_type;
        } catch (Exception ignore) {
        }
        Class<?> screen = "nosense".equals(uiType) ? VerityFaceDialogActivity.class
                : "check".equals(uiType) ? VerityFaceCheckActivity.class : VerityFaceNormalActivity.class;
        Intent intent = new Intent(activity, screen);
        intent.putExtra("PolicyConfigForServer", policy);
        intent.putExtra("IdentitySdkParams", params);
        activity.startActivity(intent);
    }

    public IdentitySdkParams getIdentitySdkParams() {
        return IdentityVerityEngine.getInstance().getIdentitySdkParams();
    }

    public void callbackFinishSDK(int code, String msg, String verifyToken, Bundle bundle) {
        IdentityVerityEngine.getInstance().callbackFinishSDK(code, msg, verifyToken, bundle);
    }

    public void callbackFinishSDKAttachImg(int code, String msg, String verifyToken, Bundle bundle) {
        IdentityVerityEngine.getInstance().callbackFinishSDKAttachImg(code, msg, verifyToken, bundle);
    }
}
