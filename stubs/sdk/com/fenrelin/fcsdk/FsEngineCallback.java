// Stand-in for the callback interface of the vendor's native face liveness engine (not available here).
package com.fenrelin.fcsdk;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.List;

public interface FsEngineCallback {
    void onFaceDetectCallBack(List<Bitmap> bitmaps, List<byte[]> images, Bundle result, int faceActionType, int code);

    void onFaceSdkInitResult(int code, String msg);
}
