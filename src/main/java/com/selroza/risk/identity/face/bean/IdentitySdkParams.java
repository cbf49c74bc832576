/*
 * Holds the inputs of one identity-check request as plain mutable fields with getters and setters,
 * and is Serializable so an instance can be passed as a whole. The only logic is
 * buildLocalSessionId, which fills sessionId locally; setSessionId can replace that value, and
 * whichever of the two runs last decides what getSessionId returns.
 */
package com.selroza.risk.identity.face.bean;

import com.selroza.risk.identity.face.utils.LocalRandomSessionIdUtil;

import java.io.Serializable;

public class IdentitySdkParams implements Serializable {
    private String token;
    private String userId;
    private String accountType;
    private String accountValue;
    private String businessId;
    private String sessionId;
    /**
     * Primitive boolean, so it reads false until setNolight is called, unlike the String fields,
     * which stay null.
     */
    private boolean nolight;
    private String appAuthorityKey;
    private String appName;
    private String idCardToken;
    private String uuid_from_identity;
    private String verifyToken;
    private String verify_type;
    private String extension;


    /**
     * Builds the id as the current epoch milliseconds in decimal followed by the string returned
     * by LocalRandomSessionIdUtil.buildUUid(). For example, millis 1000 and a util result "x" give
     * "1000x". Each call replaces any earlier sessionId, including one set through setSessionId.
     */
    public void buildLocalSessionId() {
        this.sessionId = System.currentTimeMillis() + LocalRandomSessionIdUtil.buildUUid();
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountValue() {
        return accountValue;
    }

    public void setAccountValue(String accountValue) {
        this.accountValue = accountValue;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    /**
     * Returns null until buildLocalSessionId or setSessionId has run on this instance.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isNolight() {
        return nolight;
    }

    public void setNolight(boolean nolight) {
        this.nolight = nolight;
    }

    public String getAppAuthorityKey() {
        return appAuthorityKey;
    }

    public void setAppAuthorityKey(String appAuthorityKey) {
        this.appAuthorityKey = appAuthorityKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIdCardToken() {
        return idCardToken;
    }

    public void setIdCardToken(String idCardToken) {
        this.idCardToken = idCardToken;
    }

    public String getUuid_from_identity() {
        return uuid_from_identity;
    }

    public void setUuid_from_identity(String uuid_from_identity) {
        this.uuid_from_identity = uuid_from_identity;
    }

    public String getVerify_type() {
        return verify_type;
    }

    public void setVerify_type(String verify_type) {
        this.verify_type = verify_type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
