/*
 * Keeps the one changed preview size in newWidth and newHeight, and the other methods depend on
 * them. changeCameraPreviewSize picks a size and restarts the preview. checkSizeChange then tells
 * the frame callback when a frame has that size, and saveReSizeImg encodes such a frame.
 * resumePreviewSize zeroes the size and restarts at the detection size. Both restarts go through
 * restartPreview, which reinstalls the callback with one buffer of the new size.
 */
package com.selroza.risk.identity.face.biz;

import android.hardware.Camera;

import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNImageUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.List;

/**
 * Switches the running preview to a larger size to take a sharper image after detection (IntentMemoryData
 * .resizeImg), and back to the detection size afterwards.
 */
public class CameraChangeHelper {
    /**
     * 0 means no changed size is in effect; set by changeCameraPreviewSize, cleared by
     * resumePreviewSize.
     */
    private int newWidth;
    private int newHeight;

    public interface CameraPreviewChangeInter {
        void previewChangeCallback(List<Camera.Size> previewSizesList, int finalWidth, int finalHeight, String tipText);
    }

    /** True when the frame has the size the preview was changed to. */
    public boolean checkSizeChange(byte[] data) {
        // A YUV 4:2:0 frame takes width*height*3/2 bytes; 1920×1080 gives 3,110,400, so frames of
        // the old size do not match.
        return newWidth > 0 && data != null && data.length == newWidth * newHeight * 3 / 2;
    }

    public boolean saveReSizeImg(byte[] data, int degrees) {
        try {
            // Encodes at quality 80 with the full frame as both source and output size, rotated by
            // degrees; an exception leaves the previous resizeImg untouched.
            IntentMemoryData.resizeImg = JDCNImageUtils.yuv2JpegRotaingWithoutMirror(data, newWidth, newHeight, 80,
                    newWidth, newHeight, degrees);
            return IntentMemoryData.resizeImg != null;
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "saveReSizeImg", e);
            return false;
        }
    }

    public void resumePreviewSize(Camera camera, Camera.PreviewCallback callback, int width, int height) {
        // Cleared before the restart so checkSizeChange rejects frames from here on.
        newWidth = 0;
        newHeight = 0;
        restartPreview(camera, callback, width, height);
    }

    /**
     * Picks the size the policy locks (lock_camera_preview_width/height) when the camera offers it, else the
     * largest offered size, and restarts the preview with it. False when no other size is offered.
     */
    public boolean changeCameraPreviewSize(Camera camera, Camera.PreviewCallback callback, PolicyConfigForServer policy,
                                           int width, int height, CameraPreviewChangeInter inter) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        int lockW = 0, lockH = 0;
        // If the height fails to parse the lock height stays 0, which no offered size has, so the
        // largest size wins.
        try {
            lockW = Integer.parseInt(policy.verificationSdk.config.lock_camera_preview_width);
            lockH = Integer.parseInt(policy.verificationSdk.config.lock_camera_preview_height);
        } catch (Exception ignore) {
        }
        Camera.Size chosen = null;
        String tip = "max";
        for (Camera.Size s : sizes) {
            // A lock match is taken at once and ends the scan. Example: sizes 640×480, 1280×720,
            // 1920×1080 with lock 1280×720 give 1280×720.
            if (s.width == lockW && s.height == lockH) {
                chosen = s;
                tip = "lock";
                break;
            }
            // Largest by pixel count; on a tie the earlier size stays.
            if (chosen == null || s.width * s.height > chosen.width * chosen.height) {
                chosen = s;
            }
        }
        // Returns false without a restart when nothing is offered or the pick equals the running
        // size; newWidth keeps its value then.
        if (chosen == null || (chosen.width == width && chosen.height == height)) {
            return false;
        }
        newWidth = chosen.width;
        newHeight = chosen.height;
        // The callback hears only after the restart, with the full offered list and "lock" or
        // "max".
        restartPreview(camera, callback, newWidth, newHeight);
        if (inter != null) {
            inter.previewChangeCallback(sizes, newWidth, newHeight, tip);
        }
        return true;
    }

    private static void restartPreview(Camera camera, Camera.PreviewCallback callback, int width, int height) {
        if (camera == null) {
            return;
        }
        // The preview is stopped before the size changes; parameters are re-read so the camera's
        // other settings are kept.
        camera.stopPreview();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        camera.setPreviewCallbackWithBuffer(callback);
        // With a buffer callback, frames arrive only in queued buffers; one buffer is queued here,
        // so the callback must return it with addCallbackBuffer to keep receiving frames.
        camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
        camera.startPreview();
    }
}
