package com.jd.idcard.entity;

import org.json.JSONObject;

/**
 * Server's answer to a recognize request; info is the whole OCR answer.
 */
public class RecognizeResult {
    public int code = -1;
    public int cardType;
    public JSONObject info = new JSONObject();
    public String message = "";
    public boolean notOverdue = true;
    public int trackCode;
    public String verifyId = "";

    @Override
    public String toString() {
        return "RecognizeResult{code=" + code + ", cardType=" + cardType + ", message=" + message
                + ", notOverdue=" + notOverdue + ", verifyId=" + verifyId + "}";
    }
}
