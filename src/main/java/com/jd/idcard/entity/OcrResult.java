package com.jd.idcard.entity;

/**
 * Outcome of the scan so far: the recognized side infos (the server's OCR answers as JSON text),
 * the front's verify token, and the state (1 done, 0 not) with its code (0 success, 1 failure,
 * 3 cancelled by the user).
 */
public class OcrResult {
    public String frontInfo;
    public String backInfo;
    public String verifyToken;
    public String message;
    public String detail;
    private int state = 0;
    private int code = 1;

    public int getState() {
        return state;
    }

    public int getCode() {
        return code;
    }

    public void setResult(int state, int code) {
        this.state = state;
        this.code = code;
    }

    /**
     * Starts the given side again: its info and the overall outcome are dropped, the other side's
     * info is kept.
     */
    public void reset(int cardType) {
        if (cardType == 1) {
            frontInfo = null;
            verifyToken = null;
        } else {
            backInfo = null;
        }
        state = 0;
        code = 1;
        message = null;
    }
}
