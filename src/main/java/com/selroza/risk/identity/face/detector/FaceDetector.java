/*
 * Runs face detection on its own thread. The camera side hands frames in through putFrame. The
 * thread waits on a lock until a frame is pending, passes it with the preview size to the engine,
 * and hands the found faces and the frame to the callback. Only one frame is pending at a time, so
 * a newer frame replaces one the thread has not yet taken. pauseDetect and resumeDetect gate
 * detection without stopping the thread, and release ends the loop.
 */
package com.selroza.risk.identity.face.detector;

import android.os.Bundle;

import com.fenrelin.fcsdk.FsEngine;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detector thread: feeds the newest preview frame to the face engine (older frames are dropped) while
 * detection is resumed, and reports each frame's faces to the callback.
 */
public class FaceDetector extends Thread {
    /**
     * Guards pendingFrame and is the monitor the thread waits on.
     */
    private final Object lock = new Object();
    private volatile int previewWidth;
    private volatile int previewHeight;
    /**
     * At most one frame waiting for the thread; null means there is nothing to do.
     */
    private byte[] pendingFrame;
    /**
     * Set on every put, even while paused, and read by the thumbnail task. It holds the caller's
     * array, not a copy.
     */
    private volatile byte[] latestFrame;
    private volatile boolean detecting = true;
    private volatile boolean released;
    private FsPerFrameCallback callback;

    public FaceDetector(int previewWidth, int previewHeight) {
        super("FaceDetector");
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public void nativeSetConfig(Bundle config) {
        FsEngine.getInstance().setFaceSDKConfig(config);
    }

    public void nativeResume() {
        FsEngine.getInstance().detectFaceSDKResume();
    }

    public void setDetectFrameCallback(FsPerFrameCallback callback) {
        this.callback = callback;
    }

    public void resumeDetect() {
        detecting = true;
    }

    /**
     * Clearing the pending frame keeps a frame put just before the pause from being detected after
     * it.
     */
    public void pauseDetect() {
        detecting = false;
        synchronized (lock) {
            pendingFrame = null;
        }
    }

    public void putFrame(byte[] frame) {
        latestFrame = frame;
        if (!detecting || frame == null) {
            return;
        }
        synchronized (lock) {
            // Cloned because the caller may reuse its buffer while the thread is still reading it.
            // Overwriting a frame the thread has not taken drops that frame.
            pendingFrame = frame.clone();
            lock.notifyAll();
        }
    }

    /** The newest preview frame put, whether detecting or not. */
    public byte[] getLatestFrame() {
        return latestFrame;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * notifyAll wakes the thread if it is waiting, so it sees released and leaves the loop instead
     * of blocking forever.
     */
    public void release() {
        released = true;
        synchronized (lock) {
            pendingFrame = null;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!released) {
            byte[] frame;
            synchronized (lock) {
                while (pendingFrame == null && !released) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread, just as release does.
                        return;
                    }
                }
                frame = pendingFrame;
                pendingFrame = null;
            }
            // Checked again because a pause can land between taking the frame and this point. The
            // frame is null only when release woke the wait; the loop condition then exits.
            if (frame == null || !detecting) {
                continue;
            }
            try {
                Bundle params = new Bundle();
                params.putInt("face_img_width", previewWidth);
                params.putInt("face_img_height", previewHeight);
                params.putBoolean("cameraFaceIsFront", true);
                Bundle result = FsEngine.getInstance().detectFaceSDKFrame(frame, params);
                // Read once so that the null check and the call use the same callback.
                FsPerFrameCallback cb = callback;
                if (cb != null && result != null) {
                    @SuppressWarnings("unchecked")
                    List<Bundle> faces = (List<Bundle>) result.getSerializable("FsSDKFaceInfoList");
                    // A missing face list is passed as an empty one, so the callback never gets
                    // null.
                    cb.facePerFrameCallback(faces == null ? new ArrayList<Bundle>() : faces, frame);
                }
            } catch (Exception e) {
                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "FaceDetector", e);
            }
        }
    }
}
