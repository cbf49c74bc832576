/*
 * Maps numeric codes to the tip text shown to the user: one method for liveness action codes, one
 * for silent-check feedback codes. Any other code gives null.
 */
package com.selroza.risk.identity.face.biz;

/**
 * Tip texts: one per liveness action, and one per engine feedback code of the silent check.
 */
public class TipTextHelper {

    /**
     * Codes 1002 to 1005 are the ones whose timeouts FaceConfigHelper reads from the policy.
     * VerityFaceNormalAnim shows no hint for 1000.
     */
    public String getTipTextByActionType(int actionType) {
        switch (actionType) {
            case 1000:
                return "请正对屏幕，保持不动";
            case 1002:
                return "请张张嘴";
            case 1003:
                return "请眨眨眼";
            case 1004:
                return "请缓慢左右摇头";
            case 1005:
                return "请缓慢上下点头";
            default:
                return null;
        }
    }

    /**
     * Callers must handle null for any feedback code other than 1011 and 1015.
     */
    public String getSilentTipTextByCallbackType(int callbackType) {
        switch (callbackType) {
            case 1011:
                return "请正对屏幕，保持不动";
            case 1015:
                return "请保持人脸在框内";
            default:
                return null;
        }
    }
}
