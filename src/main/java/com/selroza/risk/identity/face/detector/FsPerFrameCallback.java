package com.selroza.risk.identity.face.detector;

import android.os.Bundle;

import java.util.List;

/**
 * Per-frame results of the detector thread: the faces the engine found in the frame, and the frame.
 */
public interface FsPerFrameCallback {
    void facePerFrameCallback(List<Bundle> faceInfoList, byte[] frameData);

    void faceActionAnimationChange(int actionType);
}
