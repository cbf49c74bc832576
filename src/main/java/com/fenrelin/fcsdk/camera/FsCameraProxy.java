/*
 * Calls go in this order: construct, optionally set the preview callback, call openCamera with the
 * view size and startPreview on a texture, then use focusOnPoint and handleZoom, and finally
 * releaseCamera. All methods share mCamera. Failures inside the try blocks are logged, not thrown,
 * and if opening fails mCamera stays null so the later calls do nothing. The size and the two
 * rotations computed in openCamera are exposed through the getters.
 */
package com.fenrelin.fcsdk.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.Collections;
import java.util.List;

/**
 * Front camera (Camera1) behind the preview view: opens it with the preview size nearest to the view,
 * turns the display to the screen rotation and hands NV21 frames to the preview callback, reusing
 * callback buffers when enabled.
 */
public class FsCameraProxy {
    private static final String TAG = "FsCameraProxy";
    private final Activity mActivity;
    private final int mPreviewAdapteSize;
    private final int mAddCallbackBufferEnable;
    private Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * Defaults used until openCamera reads the size back; startPreview sizes the callback buffer
     * from these fields.
     */
    private int mPreviewWidth = 640;
    private int mPreviewHeight = 480;
    private int mdegrees;
    private int degrees_for_pre;
    private int mZoom;

    public FsCameraProxy(Activity activity, int previewAdapteSize, int addCallbackBufferEnable) {
        mActivity = activity;
        mPreviewAdapteSize = previewAdapteSize;
        mAddCallbackBufferEnable = addCallbackBufferEnable;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
    }

    public void openCamera(int width, int height) {
        try {
            // Camera 0 is used when no front camera exists.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            // Reloads the info for the chosen id, because when no camera faces front the loop
            // leaves the last camera's info here.
            Camera.getCameraInfo(id, info);
            mCamera = Camera.open(id);
            Camera.Parameters parameters = mCamera.getParameters();
            // previewAdapteSize 1: the size nearest to the view; otherwise the size nearest to 640x480.
            int wantW = Math.max(width, height), wantH = Math.min(width, height);
            if (mPreviewAdapteSize != 1 || wantW <= 0 || wantH <= 0) {
                wantW = 640;
                wantH = 480;
            }
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            for (Camera.Size s : sizes == null ? Collections.<Camera.Size>emptyList() : sizes) {
                // Sizes are compared by pixel area only, and ties keep the earlier size. A
                // 1080x1920 view wants 1920x1080, so a 1920x1080 entry wins over 1280x720.
                if (best == null || Math.abs(s.width * s.height - wantW * wantH) < Math.abs(best.width * best.height - wantW * wantH)) {
                    best = s;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
            }
            mCamera.setParameters(parameters);
            // Read back from the camera so the fields hold the size actually in effect.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            if (size != null) {
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
            }
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            int screen = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                    : rotation == Surface.ROTATION_270 ? 270 : 0;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // For a front camera the sum is subtracted from 360 to undo the mirroring:
                // orientation 270 with the screen at 90 gives (360 - 0) % 360 = 0.
                mdegrees = (360 - (info.orientation + screen) % 360) % 360;
            } else {
                mdegrees = (info.orientation - screen + 360) % 360;
            }
            // Always the back-camera formula, without the mirror step: the same front camera at
            // screen 90 gives (270 - 90 + 360) % 360 = 180.
            degrees_for_pre = (info.orientation - screen + 360) % 360;
            // Display orientation turns only the on-screen preview; frames passed to the callback
            // keep the sensor orientation.
            mCamera.setDisplayOrientation(mdegrees);
        } catch (Exception e) {
            // On failure mCamera may be null, or open with only part of the setup applied.
            Log.e(TAG, "openCamera", e);
        }
    }

    public void startPreview(SurfaceTexture surface) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewTexture(surface);
        } catch (Exception e) {
            Log.e(TAG, "setPreviewTexture", e);
        }
        if (mPreviewCallback != null) {
            if (mAddCallbackBufferEnable == 1) {
                mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
                // An NV21 buffer holds 12 bits per pixel, width × height × 3/2 bytes, which is
                // 460800 for 640x480. Only this one buffer is queued, so further frames arrive
                // only when a buffer is added back to the camera.
                mCamera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight * 3 / 2]);
            } else {
                mCamera.setPreviewCallback(mPreviewCallback);
            }
        }
        mCamera.startPreview();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            try {
                // The callback is cleared first so no frame is delivered while the camera stops
                // and releases.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                Log.e(TAG, "releaseCamera", e);
            }
            // Cleared even when release threw, so later calls see no camera.
            mCamera = null;
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getmPreviewWidth() {
        return mPreviewWidth;
    }

    public int getmPreviewHeight() {
        return mPreviewHeight;
    }

    public int getmdegrees() {
        return mdegrees;
    }

    public int getDegrees_for_pre() {
        return degrees_for_pre;
    }

    /** Focuses on the touched point (view coordinates mapped to the camera's -1000..1000 area). */
    public void focusOnPoint(int x, int y, int viewWidth, int viewHeight) {
        if (mCamera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                // Maps view coordinates linearly onto -1000..1000: in a 1080-wide view, x=540
                // gives 0 and x=0 gives -1000. The 200-unit square is clipped at the edges.
                int cx = x * 2000 / viewWidth - 1000, cy = y * 2000 / viewHeight - 1000;
                Rect rect = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
                        Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
                // One focus area with weight 800 on the camera's 1 to 1000 scale.
                parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 800)));
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(parameters);
            }
            // Auto focus runs even when focus areas are unsupported, and has no completion
            // callback.
            mCamera.autoFocus(null);
        } catch (Exception e) {
            Log.e(TAG, "focusOnPoint", e);
        }
    }

    public void handleZoom(boolean isZoomIn) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()) {
                // Steps one zoom index from the camera's current value, clamped to
                // 0..getMaxZoom(); mZoom only keeps the last value set.
                mZoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + (isZoomIn ? 1 : -1)));
                parameters.setZoom(mZoom);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            Log.e(TAG, "handleZoom", e);
        }
    }
}
