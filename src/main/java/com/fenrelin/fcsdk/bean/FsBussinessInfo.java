/*
 * Carries the parameters for one business verification (AppName, AppAuthorityKey,
 * VerifyBusinessType, BusinessId, PhotoType, ip, bizScene, sessionId, LoginKey, Pin, name, idCard
 * and a FsBaseDeviceInfo) in a single object. Instances can only come from Builder.build(),
 * because the constructor is private. After build() the public fields can still be written, and
 * the getters return whatever they currently hold.
 */
package com.fenrelin.fcsdk.bean;

public class FsBussinessInfo {
    /**
     * These empty-string defaults never survive construction. The constructor assigns every field
     * from the Builder, whose unset fields are null, so any value not set on the Builder reads
     * back as null.
     */
    public String AppName = "";
    public String AppAuthorityKey = "";
    public String VerifyBusinessType = "";
    public String BusinessId = "";
    public String PhotoType = "";
    public String ip = "";
    public String bizScene = "";
    public String sessionId = "";
    public String LoginKey = "";
    public String Pin = "";
    public String name = "";
    public String idCard = "";

    /**
     * Holds the same reference the Builder was given, with no copy, so several instances built
     * from one Builder share one FsBaseDeviceInfo.
     */
    public FsBaseDeviceInfo ShieldInfo;

    /**
     * Copies the Builder's thirteen values field by field with no validation, so any combination,
     * including all nulls, is accepted.
     */
    private FsBussinessInfo(Builder builder) {
        AppName = builder.AppName;
        AppAuthorityKey = builder.AppAuthorityKey;
        VerifyBusinessType = builder.VerifyBusinessType;
        BusinessId = builder.BusinessId;
        LoginKey = builder.LoginKey;
        ShieldInfo = builder.ShieldInfo;
        PhotoType = builder.PhotoType;
        ip = builder.ip;
        bizScene = builder.bizScene;
        sessionId = builder.sessionId;
        Pin = builder.Pin;
        name = builder.name;
        idCard = builder.idCard;
    }


    /**
     * Each setter stores its argument and returns this same Builder so calls can be chained. A
     * repeated call keeps the last value, and the order of calls has no effect.
     */
    public static final class Builder {
        private String AppName;
        private String AppAuthorityKey;
        private String VerifyBusinessType;
        private String BusinessId;
        private String LoginKey;
        private FsBaseDeviceInfo ShieldInfo;
        private String PhotoType;
        private String ip;
        private String bizScene;
        private String sessionId;
        private String Pin;
        private String name;
        private String idCard;

        public Builder() {
        }

        public Builder AppName(String val) {
            AppName = val;
            return this;
        }

        public Builder AppAuthorityKey(String val) {
            AppAuthorityKey = val;
            return this;
        }

        public Builder VerifyBusinessType(String val) {
            VerifyBusinessType = val;
            return this;
        }

        public Builder BusinessId(String val) {
            BusinessId = val;
            return this;
        }

        public Builder PhotoType(String val) {
            PhotoType = val;
            return this;
        }


        public Builder ShieldInfo(FsBaseDeviceInfo ShieldInfo) {
            this.ShieldInfo = ShieldInfo;
            return this;
        }

        public Builder LoginKey(String val) {
            LoginKey = val;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder bizScene(String bizScene) {
            this.bizScene = bizScene;
            return this;
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder Pin(String pin) {
            this.Pin = pin;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder idCard(String idCard) {
            this.idCard = idCard;
            return this;
        }

        /**
         * Can be called more than once. Each call makes a new instance from the Builder's current
         * values, so setter calls made afterwards affect only later builds.
         */
        public FsBussinessInfo build() {
            return new FsBussinessInfo(this);
        }
    }

    /**
     * The getters read the public fields directly, so they also show any writes made to those
     * fields after build().
     */
    public String getAppAuthorityKey() {
        return AppAuthorityKey;
    }

    public String getAppName() {
        return AppName;
    }


    public String getBusinessId() {
        return BusinessId;
    }


    public String getPhotoType() {
        return PhotoType;
    }

    public FsBaseDeviceInfo getShieldInfo() {
        return ShieldInfo;
    }

    public String getLoginKey() {
        return LoginKey;
    }


    public String getVerifyBusinessType() {
        return VerifyBusinessType;
    }

    public String getIp() {
        return ip;
    }

    public String getBizScene() {
        return bizScene;
    }


    public String getSessionId() {
        return sessionId;
    }

    public String getPin() {
        return Pin;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }
}
