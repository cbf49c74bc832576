/*
 * Switches an Android camera preview to another resolution and then detects when frames at that
 * new size arrive. changePreviewSize stops the preview and picks a target size, either the fixed
 * lock size or one from reSelectPreviewSize, which tries select16_9 and then selectPreviewSize. It
 * then restarts the preview and marks the change as in progress. checkFrameSize is fed each
 * preview frame; the first frame whose byte length matches the target (optionally after a set
 * number of such frames) is turned into a JPEG on a worker thread, and the view is told the change
 * finished. The in-progress flag, the detected flag, bitsPerPixel and the reselected width and
 * height are shared by these calls, and resetCameraPreviewSize restores the source size only after
 * a new-size frame has been seen.
 */
package com.selroza.risk.identity.face.presenter;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import com.selroza.risk.identity.face.IdentityTracker;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.JDCNSize;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.biz.TrackerHelper;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNImageUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Presenter bound to a CameraResizeView; the view is dropped in onDestroy, so each callback path
 * checks it for null first.
 */
public class CameraResizePresenter implements MVPPresenter {

    /**
     * Codes passed to cameraResizeResult: finish after the new-size frame is captured, timeout
     * from handleResizeTimeout, and error when changePreviewSize fails or finds no size.
     */
    public static final int result_changeFinish = 0;
    public static final int result_changeTimeout = 1;
    public static final int result_changeError = 2;

    private static final int MSAG_RESIZE_TIMEOUT = 16;

    public static final int RESIZE_TIMEOUT = 2000;//更改分辨率超时时间

    private CameraResizeView mCameraResizeView;
    /**
     * When true, checkFrameSize returns null for frames of the reselected size outside the capture
     * step; when false, such frames are tracked as a resolution error and their size is returned.
     */
    private boolean mChangePreviewSizeEnable;
    /**
     * Set true before stopPreview in changePreviewSize and cleared by the capture thread or the
     * timeout handler; while true, checkFrameSize counts every incoming frame.
     */
    private boolean mChangePreviewSizeProcessing = false;
    /**
     * Turned true by compareAndSet in checkFrameSize, so only one capture thread starts per
     * change; reset to false at the start of each changePreviewSize.
     */
    private AtomicBoolean mPreviewSizeChanged = new AtomicBoolean(false);
    /**
     * Makes the timeout handler's check of the detected flag and its report happen as one step.
     */
    private final Object mResizeTimeoutLock = new Object();
    /**
     * Bits per pixel of the current preview format, read from the camera parameters; turns width
     * times height into an expected frame byte count.
     */
    private int bitsPerPixel;
    private int mReselectWidth, mReselectHeight;
    /**
     * Constructor values: when perform_get_support_preview_size is true and the device lists at
     * most lock_preview_rule_count sizes, the lock width and height are used instead of searching
     * the list.
     */
    private boolean perform_get_support_preview_size;
    private int lock_camera_preview_width;
    private int lock_camera_preview_height;
    private int lock_preview_rule_count;
    private PolicyConfigForServer policyConfigForServer;
    private TrackerHelper mTrackerHelper;
    private IdentitySdkParams identitySdkParams;
    /**
     * Optional wait: when enabled, capture happens on the delayFrameSize-th matching frame instead
     * of the first.
     */
    private boolean delayFrameEnable = false;
    private int delayFrameSize = 5;
    private int delayFrameCount = 0;

    private long mSourcePreviewBytesSize = 0;//原始预览图流的大小
    private long mResizeEnterTime = 0;//进入更改预览的逻辑时间
    private long mResizeStopPreviewTime1 = 0;//调用stopPreview之前的时间
    private long mResizeStopPreviewTime = 0;//结束旧预览时间
    private long mResizePreviewTime = 0;//启动新预览时间
    private long mResizeStartPreviewTime = 0;//启动新预览时间
    private long mResizePreviewImgGetTime = 0;//接收到新的预览流时间
    private int mFrameNumEndStartPreview = 0;//启动预览后的预览流数量


    /**
     * The tracker helper is built from the same policy config and SDK params that the presenter's
     * own tracking events use.
     */
    public CameraResizePresenter(CameraResizeView cameraResizeView, boolean changePreviewSizeEnable,
                                 boolean perform_get_support_preview_size, int lock_camera_preview_width,
                                 int lock_camera_preview_height, int lock_preview_rule_count,
                                 PolicyConfigForServer policyConfigForServer,
                                 IdentitySdkParams identitySdkParams) {
        mCameraResizeView = cameraResizeView;
        mChangePreviewSizeEnable = changePreviewSizeEnable;
        this.perform_get_support_preview_size = perform_get_support_preview_size;
        this.lock_camera_preview_width = lock_camera_preview_width;
        this.lock_camera_preview_height = lock_camera_preview_height;
        this.lock_preview_rule_count = lock_preview_rule_count;
        this.policyConfigForServer = policyConfigForServer;
        this.identitySdkParams = identitySdkParams;
        mTrackerHelper = new TrackerHelper(policyConfigForServer,identitySdkParams);
    }

    public interface CameraResizeView extends MVPView {
        void cameraResizeResult(int result);
    }

    @Override
    public void onStrart() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // With the reference gone, later callbacks, including one from a running capture thread,
        // skip notification.
        mCameraResizeView = null;
    }

    public boolean isChangePreviewSizeEnable() {
        return mChangePreviewSizeEnable;
    }

    public boolean isChangePreviewSizeProcessing() {
        return mChangePreviewSizeProcessing;
    }

    //更改分辨率超时：未收到新尺寸的预览流时通知上层并上报调试信息
    private void handleResizeTimeout() {
        // Under the lock, an already detected new-size frame wins and the timeout is ignored;
        // otherwise the in-progress flag is cleared and the view gets result_changeTimeout.
        synchronized (mResizeTimeoutLock) {
            if (mPreviewSizeChanged.get()) {
                return;
            }
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "handleResizeTimeout");
            if (mCameraResizeView != null) {
                mChangePreviewSizeProcessing = false;
                mPreviewSizeChanged.set(false);
                mCameraResizeView.cameraResizeResult(result_changeTimeout);
                // Carries every stage timestamp plus the frame count since the restart, so the
                // report shows how far the change got.
                String debugInfo = String.format("mResizeEnterTime = %d , mResizeStopPreviewTime1 = %d , mResizeStopPreviewTime = %d , mResizePreviewTime = %d , mResizeStartPreviewTime = %d , mResizePreviewImgGetTime = %d , mFrameNumEndStartPreview = %d",
                        mResizeEnterTime, mResizeStopPreviewTime1, mResizeStopPreviewTime, mResizePreviewTime,
                        mResizeStartPreviewTime, mResizePreviewImgGetTime, mFrameNumEndStartPreview);
                mTrackerHelper.trackPreviewResizeTimeout(mCameraResizeView.getMVPContext(), debugInfo);
            }
        }
    }

    /**
     * Classifies one preview frame: null when it is not at the reselected size, or when resizing
     * is enabled and no capture starts; zeroSize when this frame starts the capture or the view is
     * gone at that point; the reselected size when resizing is disabled.
     */
    public JDCNSize checkFrameSize(final byte[] fBytes, final int Degrees_for_pre, int sourceWidth, int sourceHeight) {
        if (mChangePreviewSizeProcessing) {
            // Counts every frame during a change, matching or not, for the timeout report.
            mFrameNumEndStartPreview++;
        }

        // Expected length is width*height*bitsPerPixel/8; for NV21 (12 bits) at 640x480 that is
        // 640*480*12/8 = 460800 bytes, so any other length means the frame is still at another
        // size.
        if (fBytes == null || fBytes.length != (mReselectWidth * mReselectHeight * bitsPerPixel) / 8) {
            return null;
        }

        mResizePreviewImgGetTime = System.currentTimeMillis();

        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "改变了分辨率！！！！");
        //判断是否截图并释放camera
        if (mChangePreviewSizeProcessing) {

            //若少取若干帧，此逻辑生效，否则不生效
            if (!delayFrameEnable || ++delayFrameCount == delayFrameSize) {

                //尝试释放成功，调用回调并返回0
                if (mPreviewSizeChanged.compareAndSet(false, true)) {

                    //执行截图,耗时操作，另开线程处理
                    if (mCameraResizeView == null) {
                        return JDCNSize.zeroSize();
                    }
                    // JPEG encoding at quality 80 with rotation runs off the caller's thread; the
                    // processing flag stays true until the image is stored and the view notified.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();

                            //截图
                            IntentMemoryData.resizeImg = JDCNImageUtils.yuv2JpegRotaingWithoutMirror(
                                    fBytes, mReselectWidth, mReselectHeight, 80,
                                    mReselectWidth, mReselectHeight, Degrees_for_pre);

                            //回调更改结果
                            CameraResizeView view = mCameraResizeView;
                            if (view != null) {
                                view.cameraResizeResult(result_changeFinish);
                            }

                            mChangePreviewSizeProcessing = false;

                        }
                    }.start();
                    // zeroSize tells the caller the capture has been started.
                    return JDCNSize.zeroSize();
                }
            }
        }
        //判断是否需要更改分辨率
        if (mChangePreviewSizeEnable) {
            return null;
        } else {
            // Resizing disabled: a frame at the reselected size is tracked with both the caller's
            // source size and the reselected size.
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "命中分辨率错误");
            // Tracking and JSON errors are swallowed, so they never change the returned size.
            try {
                JSONObject obj = new JSONObject();
                if (this.policyConfigForServer.extra != null && this.policyConfigForServer.extra.userId != null) {
                    obj.put("pin", this.policyConfigForServer.extra.userId);
                }
                obj.put("p_Code", "face");
                obj.put("source_width", sourceWidth);
                obj.put("source_height", sourceHeight);
                obj.put("camera_width", mReselectWidth);
                obj.put("camera_height", mReselectHeight);
                if (mCameraResizeView != null) {
                    Context context = mCameraResizeView.getMVPContext();
                    if (context != null) {
                        IdentityTracker.tracker(context, "preview_size_change", obj, identitySdkParams);
                    }
                }
            } catch (Exception e) {
            }
            return new JDCNSize(mReselectWidth, mReselectHeight);
        }
    }


    /**
     * Uses the bitsPerPixel read at the last change or reset; for example 1280x720 NV21 needs
     * 1280*720*12/8 = 1382400 bytes. A null array throws.
     */
    public boolean checkSizeResume(byte[] fBytes, int width, int height) {
        return fBytes.length == (width * height * bitsPerPixel) / 8;
    }

    /**
     * Acts only after a new-size frame has been detected and with a camera: restores the source
     * preview size, reattaches the callback and restarts the preview. Failures are logged, not
     * rethrown.
     */
    public void resetCameraPreviewSize(Camera camera, int sourceWidth, int sourceHeight, Camera.PreviewCallback preview) {
        // 改变预览大小，暂停预览
        if (mPreviewSizeChanged.get() && camera != null) {
            try {
                camera.stopPreview();
                Camera.Parameters parameters = camera.getParameters();
                // Refreshes bitsPerPixel so later checkSizeResume calls use the restored format.
                bitsPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
                if (null != parameters) {
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "resetCameraPreviewSize 重置Camera分辨率 width = " + sourceWidth + " , height = " + sourceHeight);
                    parameters.setPreviewSize(sourceWidth, sourceHeight);
                    camera.setParameters(parameters);
                    camera.setPreviewCallback(preview);
                }
                camera.startPreview();
                
            } catch (Exception e) {
                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "resetCameraPreviewSize", e);
            }
        }
    }

    /**
     * Tracks a completed change with the caller's source size and the size last chosen by
     * changePreviewSize.
     */
    public void changePreviewSizeFinish(int width, int height) {
        try {
            JSONObject obj = new JSONObject();
            if (this.policyConfigForServer.extra != null && this.policyConfigForServer.extra.userId != null) {
                obj.put("pin", this.policyConfigForServer.extra.userId);
            }
            obj.put("p_Code", "face");
            obj.put("source_width", width);
            obj.put("source_height", height);
            obj.put("camera_width", mReselectWidth);
            obj.put("camera_height", mReselectHeight);
            if (mCameraResizeView != null) {
                Context context = mCameraResizeView.getMVPContext();
                if (context != null) {
                    IdentityTracker.tracker(context, "preview_size_change_finish", obj, identitySdkParams);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same payload as changePreviewSizeFinish under a timeout event name.
     */
    public void changePreviewSizeTimeOut(int width, int height) {
        try {
            JSONObject obj = new JSONObject();
            if (this.policyConfigForServer.extra != null && this.policyConfigForServer.extra.userId != null) {
                obj.put("pin", this.policyConfigForServer.extra.userId);
            }
            obj.put("p_Code", "face");
            obj.put("source_width", width);
            obj.put("source_height", height);
            obj.put("camera_width", mReselectWidth);
            obj.put("camera_height", mReselectHeight);
            if (mCameraResizeView != null) {
                Context context = mCameraResizeView.getMVPContext();
                if (context != null) {
                    IdentityTracker.tracker(context, "change_preview_size_timeout", obj, identitySdkParams);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 重置delay选项
     */
    public void setupDelayOptions(boolean isEnable, int delayCount) {
        // The counter restarts at zero, so with delayCount 3 the third matching frame after this
        // call triggers the capture.
        delayFrameEnable = isEnable;
        delayFrameSize = delayCount;
        delayFrameCount = 0;
    }

    /**
     * Starts a change: resets timings and the detected flag, then, given a camera, stops the
     * preview, picks the target size, restarts the preview and leaves detection to checkFrameSize.
     * Any failure, including finding no size, ends in the catch, which reports result_changeError.
     */
    public void changePreviewSize(Camera camera, int sourceWidth, int sourceHeight, Camera.PreviewCallback preview) {
        /**
         * 更改预览大小
         */
        mResizeEnterTime = 0;//进入更改预览的逻辑时间
        mResizeStopPreviewTime = 0;//结束旧预览时间
        mResizePreviewTime = 0;//启动新预览时间
        mResizeStartPreviewTime = 0;//启动预览的时间
        mResizePreviewImgGetTime = 0;//接收到新的预览流时间
        delayFrameCount = 0;

        //记录进入时间
        mResizeEnterTime = System.currentTimeMillis();
        // Cleared so the next matching frame can win compareAndSet again.
        mPreviewSizeChanged.set(false);
        if (camera != null) {
            //埋点
            try {
                JSONObject obj = new JSONObject();
                if (this.policyConfigForServer.extra != null && this.policyConfigForServer.extra.userId != null) {
                    obj.put("pin", this.policyConfigForServer.extra.userId);
                }
                obj.put("p_Code", "face");
                obj.put("source_width", sourceWidth);
                obj.put("source_height", sourceHeight);
                if(mCameraResizeView != null){
                    Context context = mCameraResizeView.getMVPContext();
                    if(context != null){
                        IdentityTracker.tracker(context, "perform_preview_size_change", obj, identitySdkParams);
                    }
                }
            } catch (Exception e) {
            }

            try {
                //设置标志位，设置过程中不许处理预览流
                mChangePreviewSizeProcessing = true;

                //记录停止预览前的时间
                mResizeStopPreviewTime1 = System.currentTimeMillis();

                //stopPreview()方法能够停止预览方法，冻结预览画面，但是camera仍然处于锁定状态，其他程序无法继续使用
                camera.stopPreview();

                //记录停止时间
                mResizeStopPreviewTime = System.currentTimeMillis();

                //获取Camera的高宽参数
                Camera.Parameters parameters = camera.getParameters();
                // Read before frames at the new size arrive, since checkFrameSize sizes its
                // comparison from it.
                bitsPerPixel = ImageFormat.getBitsPerPixel(parameters.getPreviewFormat());
                final List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

                // Wrapped on its own, so a reporting failure, such as a missing view, does not
                // abort the resize.
                try {
                    //上报支持的预览尺寸列表
                    mTrackerHelper.trackerSupportList(mCameraResizeView.getMVPContext(), supportedPreviewSizes, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fixed-size path, taken only when the flag is set and the device lists no more
                // than lock_preview_rule_count sizes; the lock size is applied without checking
                // that it is in the list.
                if (perform_get_support_preview_size && supportedPreviewSizes.size() <= lock_preview_rule_count) {
                    //选择了新的帧大小
                    mReselectWidth = lock_camera_preview_width;
                    mReselectHeight = lock_camera_preview_height;

                    //设置预览大小
                    parameters.setPreviewSize(mReselectWidth, mReselectHeight);
                    //参数复位到Camera
                    camera.setParameters(parameters);
                    //预览图截取
                    camera.setPreviewCallback(preview);

                    //记录预览时间
                    mResizePreviewTime = System.currentTimeMillis();

                    //开启预览
                    camera.startPreview();
                    //记录启动预览时间
                    mFrameNumEndStartPreview = 0;
                    mResizeStartPreviewTime = System.currentTimeMillis();
                    // Without a view the method returns after the preview has restarted; detection
                    // still goes on in checkFrameSize.
                    if (mCameraResizeView == null) {
                        return;
                    }
                    mTrackerHelper.trackPreviewResize(mCameraResizeView.getMVPContext(), mReselectWidth, mReselectHeight);
                } else {
                    // A null result means neither selection step produced a size.
                    Camera.Size suitSize = reSelectPreviewSize(supportedPreviewSizes, sourceWidth, sourceHeight);
                    if (suitSize != null) {
                        //选择了新的帧大小
                        mReselectWidth = suitSize.width;
                        mReselectHeight = suitSize.height;
                        //设置预览大小
                        parameters.setPreviewSize(mReselectWidth, mReselectHeight);
                        //参数复位到Camera
                        camera.setParameters(parameters);
                        //预览图截取
                        camera.setPreviewCallback(preview);

                        //记录预览时间
                        mResizePreviewTime = System.currentTimeMillis();

                        //开启预览
                        camera.startPreview();
                        //记录启动预览时间
                        mFrameNumEndStartPreview = 0;
                        mResizeStartPreviewTime = System.currentTimeMillis();
                        if (mCameraResizeView == null) {
                            return;
                        }
                        mTrackerHelper.trackPreviewResize(mCameraResizeView.getMVPContext(), mReselectWidth, mReselectHeight);
                    } else {
                        // No size found: the source size is put back and the preview restarted so
                        // the camera keeps running, then the throw routes into the error report.
                        parameters.setPreviewSize(sourceWidth, sourceHeight);
                        //参数复位到Camera
                        camera.setParameters(parameters);
                        //预览图截取
                        camera.setPreviewCallback(preview);

                        //记录预览时间
                        mResizePreviewTime = System.currentTimeMillis();

                        //开启预览
                        camera.startPreview();
                        //记录启动预览时间
                        mFrameNumEndStartPreview = 0;
                        mResizeStartPreviewTime = System.currentTimeMillis();
                        if (mCameraResizeView != null) {
                            mTrackerHelper.trackPreviewResize(mCameraResizeView.getMVPContext(), -1, -1);
                        }
                        throw new Exception();
                    }

                }
            } catch (Exception e) {
                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "changePreviewSize", e);
                //通知上层更改结束
                if (mCameraResizeView != null) {
                    // Only reached with a view; without one the failure is just logged.
                    mCameraResizeView.cameraResizeResult(result_changeError);
                    //埋点
                    try {
                        JSONObject obj = new JSONObject();
                        if (this.policyConfigForServer.extra != null && this.policyConfigForServer.extra.userId != null) {
                            obj.put("pin", this.policyConfigForServer.extra.userId);
                        }
                        obj.put("p_Code", "face");
                        obj.put("source_width", sourceWidth);
                        obj.put("source_height", sourceHeight);
                        // The exception object itself is stored as the message value.
                        obj.put("exceptionMsg", e);
                        if(mCameraResizeView != null){
                            Context context = mCameraResizeView.getMVPContext();
                            if(context != null){
                                IdentityTracker.tracker(context, "preview_size_change_exception", obj, identitySdkParams);
                            }
                        }
                    } catch (Exception exception) {
                    }
                }
            }
        }
    }

    //优先使用与源比例相差足够大的Size
    private Camera.Size selectPreviewSize(List<Camera.Size> previewSupportSize, int sourceWidth, int sourceHeight) {
        //宽/高
        float sourceRatio = sourceWidth * 1.0f / sourceHeight;
        //依次尝试的高度上限
        int[] suitHeightArray = {1000, 2000};

        Camera.Size currentSize=null;
        // Tries height cap 1000, then 2000. Example: source 640x480 (1.333) with candidate
        // 1280x720 (1.778) gives 1.778/1.333 = 1.33, which passes the 1.3 test and is returned.
        for (int suitIndex = 0; suitIndex < 2; suitIndex++) {
            currentSize = selectCameraSize(previewSupportSize, sourceRatio, suitHeightArray[suitIndex], sourceWidth, sourceHeight);
            //判断是否获取到合适的尺寸
            if (null != currentSize && currentSize.height != 0) {
                float currentRatio = 1.0f * currentSize.width / currentSize.height;
                float suitScale;
                //处理当前比例和输入比例大小关系的反转
                if (currentRatio > sourceRatio) {
                    suitScale = currentRatio / sourceRatio;
                } else {
                    suitScale = sourceRatio / currentRatio;
                }
                if (suitScale >= 1.3) {
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "ssssssssssssuitScale = " + suitScale);
                    return currentSize;
                }
            }
        }
        // If neither cap passes, the 2000-cap candidate is returned anyway, which may be null or
        // close in ratio.
        return currentSize;
    }
    // 优先匹配标准的相机分辨率（比例）
    private Camera.Size select16_9(final List<Camera.Size> supportedPreviewSizes, final int destWidth, final int destHeight) {
        Camera.Size resultSize = null;
        try {
            Camera.Size preSize = null;
            int count = supportedPreviewSizes.size();
            float perfectRatio = destWidth * 1.0f / destHeight;
            Map<Float, Camera.Size> map = new HashMap<Float, Camera.Size>();
            float ratio;
            // Walks the list from its end.
            for (int i = count - 1; i >= 0; i--) {
                preSize = supportedPreviewSizes.get(i);
                // Skips null or zero-height sizes, sizes with the same area as the target, and
                // sizes whose longer side is not strictly between 300 and 2000; the next check
                // drops ratios below 1.0 or above 2.3.
                if (preSize != null && preSize.height != 0 && preSize.width * preSize.height != destHeight * destWidth && Math.max(preSize.height, preSize.width) < 2000 && Math.max(preSize.height, preSize.width) > 300) {
                    ratio = 1.0f * preSize.width / preSize.height;
                    if (ratio < 1.0f || ratio > 2.3) {
                        continue;
                    }
                    // Keeps only the narrowest size per ratio: 1280x720 and 1920x1080 share 1.778,
                    // so 1280x720 remains.
                    if (!map.containsKey(ratio) || (map.get(ratio) != null && map.get(ratio).width > preSize.width)) {
                        map.put(ratio, preSize);
                    }
                }
            }
            Iterator<Float> it = map.keySet().iterator();
            while (it.hasNext()) {
                ratio = it.next();
                //去掉和目标分辨率比例一样的
                if (ratio == perfectRatio) {
                    it.remove();
                }
            }
            // temp keeps the candidates from before the 1.3 filter, for the fallback below.
            Map<Float, Camera.Size> temp = new HashMap<Float, Camera.Size>();
            temp.putAll(map);
            //去掉和目标比例相差不超过1.3倍的
            it = map.keySet().iterator();
            while (it.hasNext()) {
                ratio = it.next();
                float maxRatio = Math.max(perfectRatio, ratio);
                float minRatio = Math.min(perfectRatio, ratio);
                float scale = maxRatio / minRatio;
                // Example target 640x480 (1.333): 1280x720 (1.778) gives 1.333 and stays; 720x600
                // (1.2) gives 1.11 and is removed.
                if (scale <= 1.3) {
                    it.remove();
                }
            }

            if (map.size() == 0) {
                // If every ratio was close, the widest ratio in temp is used; if temp is empty
                // too, getMaxKey throws and the catch leaves the result null, so
                // reSelectPreviewSize falls back.
                resultSize = temp.get(getMaxKey(temp));
            } else {
                List<Float> maps = new ArrayList<Float>();
                for (Map.Entry<Float, Camera.Size> entry : map.entrySet()) {
                    maps.add(entry.getKey());
                }
                // The bound is size-1 when that exceeds 1, else 1: with 1 or 2 ratios the index is
                // 0, with 4 ratios it is 0 to 2. Order follows HashMap iteration.
                int index = new Random().nextInt(maps.size() - 1 > 1 ? maps.size() - 1 : 1);
                resultSize = map.get(maps.get(index));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultSize;
    }

    /**
     * Sorts the Float keys in natural ascending order and returns the last; an empty map indexes
     * -1 and throws.
     */
    private static float getMaxKey(Map<Float, Camera.Size> map) {
        Object[] key = map.keySet().toArray();
        Arrays.sort(key);
        return (float) key[key.length - 1];
    }

    //防止宽高比例完全相同，寻找比率最大的
    private Camera.Size selectCameraSize(List<Camera.Size> previewSupportSize, float sourceRatio, int suitImageHeight, int destWidth, int destHeight) {
        // Only sizes shorter than the cap count. The first that differs from the target dimensions
        // seeds the choice, and each later one replaces it when its ratio is further from
        // sourceRatio. Example sourceRatio 1.333: 800x600 seeds (difference 0), then 1280x720
        // (1.778, difference 0.444) replaces it.
        int previewCount = previewSupportSize.size();
        Camera.Size suitPreviewSize = null;
        float ratio = 0;
        for (int previewIndex = 0; previewIndex < previewCount; previewIndex++) {
            Camera.Size tempPreviewSize = previewSupportSize.get(previewIndex);
            if (tempPreviewSize.height < suitImageHeight) {
                if (suitPreviewSize == null && (tempPreviewSize.height != destHeight || tempPreviewSize.width != destWidth)) {
                    suitPreviewSize = tempPreviewSize;
                    if (suitPreviewSize.height != 0) {
                        ratio = 1.0f * suitPreviewSize.width / suitPreviewSize.height;
                    } else {
                        ratio = 0;
                    }
                    continue;
                }
                // Zero heights are skipped to avoid dividing by zero; a zero-height seed keeps
                // ratio 0.
                if (tempPreviewSize.height == 0) {
                    continue;
                }
                float tempRatio = 1.0f * tempPreviewSize.width / tempPreviewSize.height;

                //筛选比较合适的预览尺寸，选出与目标比例相差最大的尺寸
                if (Math.abs(tempRatio - sourceRatio) > Math.abs(ratio - sourceRatio)) {
                    suitPreviewSize = tempPreviewSize;
                    ratio = tempRatio;
                }
            }
        }
        return suitPreviewSize;
    }

    /**
     * Prefers select16_9; selectPreviewSize runs only when that returns null, including after an
     * internal exception.
     */
    private Camera.Size reSelectPreviewSize(final List<Camera.Size> supportedPreviewSizes, final int destWidth, final int destHeight) {
        Camera.Size result = select16_9(supportedPreviewSizes, destWidth, destHeight);
        // 如果没找到16:9的分辨率，再使用老逻辑
        if (result == null) {
            result = selectPreviewSize(supportedPreviewSizes,destWidth,destHeight);
        }
        return result;
    }

}
