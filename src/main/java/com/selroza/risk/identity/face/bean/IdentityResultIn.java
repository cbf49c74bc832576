package com.selroza.risk.identity.face.bean;

import java.io.Serializable;

/**
 * Answer of the verify server: code 0 passes; data carries the verify id and the text to show.
 */
public class IdentityResultIn implements Serializable {
    private int code;
    private String msg;
    private Data data;

    public static class Data implements Serializable {
        private String verifyId;
        private String promptMsg;

        public String getVerifyId() {
            return verifyId;
        }

        public String getPromptMsg() {
            return promptMsg;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }
}
