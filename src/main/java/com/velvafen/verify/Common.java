package com.velvafen.verify;

/**
 * Values the face service knows this app by.
 */
public class Common {
    /** The app's package name, as the identity service registers partner apps. */
    public static final String APP_NAME = "com.rallevex.portalmobile";
    /** The authority key the identity service issues to the app; the owner supplies it for a real service. */
    public static final String KEY = "";
    /** Business id of checks that use the face SDK's own flow; their photos upload under category 7. */
    public static final String BUSINESSID_FACE_SDK = "face_sdk";
}
