// Stand-in for the vendor's native face liveness engine (a .so library and its model, not available here).
// It takes every non-empty NV21 frame it is fed as a frame with a face in it: after a resume it asks for each
// configured action in turn (code 1004), then reports detection done (code 1001) with that frame as a JPEG.
// While the exposure concat control is on, the next frame is returned as the concat image (code 1099).
package com.fenrelin.fcsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fenrelin.fcsdk.bean.FsSDKFrameInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class FsEngine {
    private static final FsEngine INSTANCE = new FsEngine();
    private FsEngineCallback callback;
    private int[] actions = new int[0];
    private int actionIndex;
    private boolean detecting;
    private int concat;
    private FsSDKFrameInfo frameInfo = new FsSDKFrameInfo();

    public static FsEngine getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initFaceSDKModel(Context context) {
        frameInfo = new FsSDKFrameInfo();
        return context != null;
    }

    public synchronized void setFaceSDKCallback(FsEngineCallback callback) {
        this.callback = callback;
    }

    /** Reads the actions to ask for ("face_actions", int[]); none means a silent check. */
    public synchronized void setFaceSDKConfig(Bundle config) {
        int[] a = config == null ? null : config.getIntArray("face_actions");
        actions = a == null ? new int[0] : a;
    }

    public synchronized void detectFaceSDKResume() {
        actionIndex = 0;
        detecting = true;
        frameInfo = new FsSDKFrameInfo();
    }

    public synchronized void setFaceSDKConcatControl(int control) {
        concat = control;
    }

    public synchronized FsSDKFrameInfo getFaceSDKFrameInfo() {
        return frameInfo;
    }

    public Bundle detectFaceSDKFrame(byte[] nv21, Bundle params) {
        Bundle out = new Bundle();
        int w = params.getInt("face_img_width"), h = params.getInt("face_img_height");
        if (nv21 == null || nv21.length < w * h * 3 / 2 || w <= 0 || h <= 0) {
            return out;
        }
        FsEngineCallback cb;
        int code, action = 1000;
        synchronized (this) {
            cb = callback;
            frameInfo.frame_num++;
            frameInfo.find_face++;
            Bundle face = new Bundle();
            face.putInt("x0", 0);
            face.putInt("y0", 0);
            face.putInt("width", w);
            face.putInt("height", h);
            ArrayList<Bundle> faces = new ArrayList<>();
            faces.add(face);
            out.putSerializable("FsSDKFaceInfoList", faces);
            out.putBundle("FsSDKFaceInfo", face);
            out.putInt("img_width", w);
            out.putInt("img_height", h);
            if (concat == 1) {
                concat = 0;
                code = 1099;
            } else if (!detecting) {
                return out;
            } else if (actionIndex < actions.length) {
                action = actions[actionIndex++];
                code = 1004;
            } else {
                detecting = false;
                code = 1001;
            }
        }
        if (cb != null) {
            cb.onFaceDetectCallBack(new ArrayList<>(), code == 1004 ? new ArrayList<>()
                    : Collections.singletonList(toJpeg(nv21, w, h)), out, action, code);
        }
        return out;
    }

    public synchronized void release() {
        detecting = false;
        concat = 0;
        callback = null;
    }

    /** The frame as a JPEG (NV21 to ARGB, then the platform's encoder), as the engine hands out face images. */
    private static byte[] toJpeg(byte[] nv21, int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = nv21[y * w + x] & 0xff;
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(luma + (int) (1.402f * v)), g = clamp(luma - (int) (0.344f * u + 0.714f * v)),
                        b = clamp(luma + (int) (1.772f * u));
                argb[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, bos);
        return bos.toByteArray();
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }
}
