package com.selroza.risk.identity.face.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Face and frame data of the current round, shared by the screen and its tracker.
 */
public class TrackerFaceFrameData {
    public static final List<FaceInfo> faceInfoList = Collections.synchronizedList(new ArrayList<FaceInfo>());
    public static FaceInfo faceInfoFrameSuccess;
    public static FrameInfo frameInfo = new FrameInfo();
}
