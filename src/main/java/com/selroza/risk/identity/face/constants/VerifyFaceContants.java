/*
 * Holds the log tag the face-verify classes use when they log errors.
 */
package com.selroza.risk.identity.face.constants;

public class VerifyFaceContants {
    public static final String LOG_TAG = "VerifyFace";
}
