/*
 * Serializable holder for the inputs of a policy-config request, passed to ReqPolicyConfigLoader
 * inside a Bundle under the key "GetPolicyConfigReqParams". The app name, authority key and
 * business id are sent both inside and outside the encrypted payload. The verify token goes only
 * into the encrypted extra block, and the optional Extension adjusts the request timeout.
 */
package com.selroza.risk.identity.verify.bean;

import java.io.Serializable;

public class GetPolicyConfigReqParams implements Serializable {

    private String appName;//合作方应用包名

    private String appAuthorityKey;
    private String businessId;
    private String verifyToken;

    private Extension extension;

    public static class Extension implements Serializable{
        /**
         * ReqPolicyConfigLoader uses this only when it is above 5; a missing Extension or a value
         * of 5 or less keeps its default of 10.
         */
        private int configRequestTimeout; // 去配置的时候CS端的超时时间

        public int getConfigRequestTimeout() {
            return configRequestTimeout;
        }

        public void setConfigRequestTimeout(int configRequestTimeout) {
            this.configRequestTimeout = configRequestTimeout;
        }
    }

    public String getAppAuthorityKey() {
        return appAuthorityKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getBusinessId() {
        return businessId;
    }

    public Extension getExtension() {
        return extension;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setAppAuthorityKey(String appAuthorityKey) {
        this.appAuthorityKey = appAuthorityKey;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

    /**
     * The argument is stored unchanged as the verify token; the loader sends it as "token" in the
     * encrypted extra object.
     */
    public void setVerifyToken(String perSessionToken) {
        this.verifyToken = perSessionToken;
    }
}
