/*
 * Holds an access token and a business id. Setters store null as an empty string, and getters also
 * map an unset null field to an empty string, so callers never receive null.
 */
package com.rallevex.portalmobile.entity;

public class FaceToken {
    private String accessToken;
    private String businessId;

    public String getAccessToken() {
        return accessToken == null ? "" : accessToken;
    }

    public String getBusinessId() {
        return businessId == null ? "" : businessId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken == null ? "" : accessToken;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId == null ? "" : businessId;
    }
}
