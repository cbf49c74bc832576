package com.selroza.risk.identity.verify.tracker;

import android.content.Context;

import com.selroza.risk.identity.verify.IdentityVerityEngine;

import org.json.JSONObject;

/**
 * Analytics events of the verify module, sent with the current session's parameters.
 */
public class IdentityTracker {
    public static void tracker(Context context, String event, JSONObject json) {
        com.selroza.risk.identity.face.IdentityTracker.tracker(context, event, json,
                IdentityVerityEngine.getInstance().getIdentitySdkParams());
    }
}
