package com.jd.idcard.entity;

import org.json.JSONObject;

/**
 * Server's answer to a verify request of one side; info is the OCR answer for check type 1.
 */
public class VerifyResult2 {
    public int code = -1;
    public int type;
    public String token = "";
    public JSONObject info = new JSONObject();
    public String message = "";
    public int trackCode;
    public String verifyId = "";

    @Override
    public String toString() {
        return "VerifyResult2{code=" + code + ", type=" + type + ", message=" + message + ", verifyId=" + verifyId + "}";
    }
}
