/*
 * Drives the device camera through the Camera1 API: openCamera picks a preview size, sets NV21,
 * binds the surface and starts a buffered preview, reporting the size and any error to the
 * ICameraView. Frames arrive on the preview callback in one shared byte array. The camera fills it
 * again only after addCallbackBuffer returns it, so the receiver must call that after each frame
 * or no more frames arrive.
 */
package com.selroza.risk.jdcn.common.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.List;

/**
 * Opens the back camera (Camera1) on a surface and delivers NV21 preview frames through one reused
 * callback buffer: the frame receiver gives the buffer back with {@link #addCallbackBuffer()}.
 */
public class JDCNCameraPresenter {

    public interface ICameraView {
        void previewBound(int width, int height);

        void resizeSurface(Camera.Size size);

        void cameraException(Exception e);

        Context getMVPContext();
    }

    private static final String TAG = "JDCNCameraPresenter";
    /** Largest preview taken: frames are sent to the detector one by one. */
    private static final int MAX_PREVIEW_WIDTH = 1280;

    private ICameraView view;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private JDCNCameraParamCallback paramCallback;
    private byte[] buffer;

    public JDCNCameraPresenter(ICameraView view) {
        this.view = view;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        this.previewCallback = callback;
    }

    public void setPreviewSelfCallback(JDCNCameraParamCallback callback) {
        this.paramCallback = callback;
    }

    public void openCamera(SurfaceHolder holder) {
        try {
            // Closing any earlier camera first lets openCamera run again, e.g. after the surface
            // is recreated, without holding two.
            releaseCamera();
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Read back after setParameters, because the size actually applied is the one the
            // buffer and surface must match.
            Camera.Size preview = camera.getParameters().getPreviewSize();
            if (view != null) {
                view.resizeSurface(preview);
            }
            camera.setPreviewDisplay(holder);
            // NV21 uses 12 bits per pixel: 1280x720 gives 1280*720*3/2 = 1382400 bytes.
            buffer = new byte[preview.width * preview.height * 3 / 2];
            if (paramCallback != null) {
                // The receiver learns the array before the camera starts filling it.
                paramCallback.previewBufferCreated(buffer);
            }
            camera.addCallbackBuffer(buffer);
            camera.setPreviewCallbackWithBuffer(previewCallback);
            camera.startPreview();
            if (view != null) {
                view.previewBound(preview.width, preview.height);
            }
        } catch (Exception e) {
            JDCNLogUtils.e(TAG, "openCamera", e);
            // A failure anywhere in setup releases the half-opened camera before the view is told.
            releaseCamera();
            if (view != null) {
                view.cameraException(e);
            }
        }
    }

    /**
     * Picks the largest area whose width is at most MAX_PREVIEW_WIDTH: from 1920x1080, 1280x720
     * and 640x480 it takes 1280x720. If no size qualifies it returns null and the camera's default
     * size is kept.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (s.width <= MAX_PREVIEW_WIDTH && (best == null || s.width * s.height > best.width * best.height)) {
                    best = s;
                }
            }
        }
        return best;
    }

    public void addCallbackBuffer() {
        if (camera != null && buffer != null) {
            camera.addCallbackBuffer(buffer);
        }
    }

    public void focus() {
        if (camera == null) {
            return;
        }
        try {
            // Cancelling first lets a new focus pass start even while an earlier one is running.
            camera.cancelAutoFocus();
            camera.autoFocus(null);
        } catch (Exception e) {
            JDCNLogUtils.e(TAG, "focus", e);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                // Detaching the callback before stopping keeps frames from arriving while the
                // camera is torn down.
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                JDCNLogUtils.e(TAG, "releaseCamera", e);
            }
            // Cleared even when release throws, so later calls see no camera and can reopen one.
            camera = null;
        }
    }

    public void release() {
        releaseCamera();
        previewCallback = null;
        paramCallback = null;
        view = null;
    }
}
