package com.selroza.risk.identity.face.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Images and codes of the current session, held in memory between the capture screen, the verify request
 * and the result handed back. faceCheckListBytes holds the verification images (the first is the best
 * frame), faceActivityListBytes the liveness action frames.
 */
public class IntentMemoryData {
    public static List<byte[]> faceCheckListBytes = Collections.synchronizedList(new ArrayList<byte[]>());
    public static List<byte[]> faceActivityListBytes = Collections.synchronizedList(new ArrayList<byte[]>());
    public static List<byte[]> colorfulBytes = Collections.synchronizedList(new ArrayList<byte[]>());
    public static List<String> colorfulStrList = Collections.synchronizedList(new ArrayList<String>());
    public static byte[] resizeImg;
    public static byte[] securityCode;
    public static byte[] faceExposureSecurityCode;
    public static byte[] faceExposureImgBytes;
    public static FaceRect faceRectSuccess;
    public static boolean faceDetectSdkDowngraded;

    public static void initMemory() {
        clearMemory();
    }

    public static void clearMemory() {
        clearVerityFaceImgs();
        clearFaceActivityImgs();
        colorfulBytes.clear();
        colorfulStrList.clear();
        resizeImg = null;
        securityCode = null;
        faceExposureSecurityCode = null;
        faceExposureImgBytes = null;
        faceRectSuccess = null;
        faceDetectSdkDowngraded = false;
    }

    public static void clearVerityFaceImgs() {
        faceCheckListBytes.clear();
    }

    public static void clearFaceActivityImgs() {
        faceActivityListBytes.clear();
    }

    public static void addVerityFaceImgs(byte[] img) {
        faceCheckListBytes.add(img);
    }

    public static void addFaceActivityImgs(byte[] img) {
        faceActivityListBytes.add(img);
    }
}
