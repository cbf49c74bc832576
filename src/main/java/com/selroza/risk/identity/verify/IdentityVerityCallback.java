package com.selroza.risk.identity.verify;

import android.os.Bundle;

/**
 * Result of one verification: the SDK code (0 success, 1 failed, 2 config failed, 3 cancelled, 4 no camera
 * or engine, 6 risky environment, 7 another method chosen, 8 model failed), "success" or "fail", the
 * message, the screen's extras and the result JSON {"type", "IdentityCallBackResult":{...}}.
 */
public interface IdentityVerityCallback {
    void onVerifyResult(int code, String status, String desc, Bundle resultBundle, String data);
}
