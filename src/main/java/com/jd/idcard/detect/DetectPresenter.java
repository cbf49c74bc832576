/*
 * Drives ID card capture: camera preview frames are queued as messages to a DetectHandler that
 * runs on its own HandlerThread, and the public on* methods take detection outcomes back and act
 * on them. A chosen frame becomes a Bitmap and then a JPEG. Depending on ocrCheckType, it is then
 * either verified on the server (and possibly recognized there) or reported as recognized right
 * away, with outcomes kept in one OcrResult exposed by getRecognizeState. The volatile flags
 * sendFrames, hacking, paused and started decide which frames are queued, whether the torch is on,
 * and whether callbacks still fire. startDetect must run first because it creates the handler that
 * the other lifecycle calls use, and setPreviewParams supplies the config that ensureStarted needs
 * before detection can start.
 */
package com.jd.idcard.detect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jd.idcard.AppConfig;
import com.jd.idcard.IDUtil;
import com.jd.idcard.R;
import com.jd.idcard.constant.TrackerConstants;
import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.entity.OcrResult;
import com.jd.idcard.entity.RecognizeResult;
import com.jd.idcard.entity.VerifyResult2;
import com.jd.idcard.recognize.FrameInfo;
import com.jd.idcard.recognize.IDCardResult;
import com.jd.idcard.recognize.SdkConfig;
import com.jd.idcard.request.RecognizeRequester;
import com.jd.idcard.request.ThumbnailUploader;
import com.jd.idcard.request.VerifyRequester;
import com.jd.idcard.tracker.TrackerReporter;
import com.jd.idcard.utils.DisplayUtils;
import com.selroza.risk.jdcn.common.camera.JDCNCameraParamCallback;
import com.selroza.risk.jdcn.common.utils.JDCNImageUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 识别 - 实现
 */
public class DetectPresenter implements Camera.PreviewCallback, JDCNCameraParamCallback {

    /**
     * Listener for the UI side. onCaptureStart and onCaptureEnd bracket each upload attempt,
     * onError carries the message shown before a retry, and onFrameDone is raised through
     * finishFrame.
     */
    public interface DetectCallback2 {

        /**
         * 开始拍摄
         */
        void onCaptureStart();

        /**
         * 拍摄结束
         */
        void onCaptureEnd();

        /**
         * 识别到卡片
         * @param cardType 正面是1，反面是2
         */
        void onRecognized(int cardType);

        /**
         * 通知检测状态，同一状态连续出现多次时回调
         *
         * @param status 稳定状态
         */
        void onProgress(int cardType, int status);

        /**
         * 识别成功，但需要闪光防伪
         */
        void onFlashRequired();

        /**
         * 超时回调
         */
        void onTimeout();

        /**
         * 闪光防伪时未检测到卡片
         */
        void onNoCard();

        /**
         * 错误回调，当前主要用于回调校验和识别的错误提示
         *
         * @param type     正面是1，反面是2
         * @param errorMsg 错误提示
         */
        void onError(int type, String errorMsg);

        /**
         * Raised by finishFrame, which reset, startHack, stopHack and onResultFrame (only while
         * frames are being sent) call.
         */
        void onFrameDone();

        void onReset();
    }

    private static final String TAG = "DetectPresenter";

    private final Context context;
    private final DetectCallback2 callback;
    private final IDCardParams params;

    /**
     * Set as soon as the config message is queued and cleared by pause, so that the next
     * ensureStarted sends the config again before MSG_START.
     */
    private volatile boolean started = false;
    /**
     * Gates onPreviewFrame. It is cleared while a captured frame is handled, restored when that
     * handling fails, and set again by reset and startHack.
     */
    private volatile boolean sendFrames = false;
    /**
     * Null until startDetect runs. sendConfigMessage, the notify methods, pause and stop use it
     * without a null check.
     */
    private volatile Handler handler;
    /**
     * True during the flash anti-counterfeit pass. onPreviewFrame switches the torch on while it
     * is true and off otherwise, and it picks MSG_DETECT_HACK for queued frames.
     */
    private volatile boolean hacking = false;
    private volatile boolean paused = false;
    /**
     * -1 means no thumbnail has been uploaded in the current pass, so the next result frame is
     * uploaded regardless of the interval.
     */
    private volatile long lastThumbnailTime = -1;
    /**
     * 1 for the front of the card, 2 for the back; it is copied into each queued frame message and
     * used for tracking page ids.
     */
    private volatile int cardType;
    /**
     * Accumulated outcome handed out by getRecognizeState. setResult(1, 0) follows a successful
     * back side, (0, 1) follows a failure or no retries left, and (0, 3) follows a user cancel.
     */
    private OcrResult recognizeState;
    /** 用于服务端校验的网络请求类 */
    private final VerifyRequester verifyRequester;
    /** 用于识别结果的网络请求类 */
    private final RecognizeRequester recognizeRequester;
    /** 用于上传图片的网络请求类 */
    private final ThumbnailUploader thumbnailUploader;

    /**
     * Starts at 0, so an initial stable status of 0 already counts as a repeat in onStableStatus.
     */
    private int lastStatus;

    /**
     * IDCardResult of every result frame in the current pass, formatted as msg1 for tracking.
     * reset and startHack replace the list rather than clear it.
     */
    private List<IDCardResult> results = new ArrayList<>();
    /**
     * Front frame chosen without flash, kept while the flash pass runs so that
     * recognizeFlashFrames can upload it together with the flash frame.
     */
    private volatile int[] frontFrame = null;
    /**
     * Incremented just before each upload, so the first thumbnail is numbered 1. Nothing here
     * resets it.
     */
    private int thumbnailCount = 0;

    /**
     * Number of consecutive repeats of lastStatus since the last change or progress report.
     */
    private int sameStatusCount = 0;

    /**
     * Null until setPreviewParams runs. ensureStarted does not send a config without it.
     */
    private SdkConfig sdkConfig = null;
    private int previewWidth = 0;
    private int previewHeight = 0;

    /**
     * Detection starts on the front side (cardType 1) until startDetect or restartDetect sets
     * another type.
     */
    public DetectPresenter(Context context, DetectCallback2 callback, IDCardParams params) {
        this.context = context;
        this.callback = callback;
        this.params = params;
        this.cardType = 1;
        this.recognizeState = new OcrResult();

        this.verifyRequester = new VerifyRequester();
        this.recognizeRequester = new RecognizeRequester();
        this.thumbnailUploader = new ThumbnailUploader();
    }

    /**
     * 一帧数据转 Bitmap
     *
     * @param frames    一维像素数组
     * @param width     图片宽
     * @param height    图片高
     * @return Bitmap
     */
    @SuppressLint("DefaultLocale")
    private Bitmap createBitmap(int[] frames, int width, int height) {
        // Bitmap.createBitmap with stride width reads width*height ints from frames. Any
        // Throwable, including running out of memory, is logged and turns into a null return,
        // which callers treat as a failed attempt.
        long start = System.currentTimeMillis();
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(frames, 0, width, width, height, Bitmap.Config.RGB_565);
        } catch (Throwable e) {
            JDCNLogUtils.d(TAG, "failed to create bitmap: " + e.getMessage());
        }
        long cost = System.currentTimeMillis() - start;
        JDCNLogUtils.d(TAG, String.format("create bitmap from frame data: %d ms", cost));
        return bitmap;
    }

    /**
     * 保存图片
     * @param cardType 正面是1，反面是2
     * @param bitmap Bitmap
     */
    private void saveBitmap(int cardType, Bitmap bitmap) {
        // Only writes when the debug flag is non-empty: front frames go to file_f, others to
        // file_b. The old file is deleted first so the new JPEG at quality 80 replaces it.
        if (!TextUtils.isEmpty(AppConfig.debugFlag)) {
            File file;
            if (cardType == 1) {
                file = new File(IDUtil.file_f);
            } else {
                file = new File(IDUtil.file_b);
            }

            file.delete();
            JDCNImageUtils.bitmap2File(bitmap, file.getAbsolutePath(), 80);
        }
    }

    /**
     * 处理校验的结果
     * @param cardType 正面是1，反面是2
     * isTimeOut 是否超时
     */
    private void handleVerifyResult(int cardType, boolean isTimeOut, VerifyResult2 verifyResult) {
        // Success needs both code 0 and a non-empty token; a type 1 result also keeps the token in
        // recognizeState. Since this runs only when ocrCheckType is not 0, a value of 1 takes the
        // verify info as the final result, and any other value makes a synchronous recognize
        // request on this same thread. For example, ocrCheckType 2 on the back side leads to
        // recognize, then handleRecognizeResult. A failure code -4 shows the server message; any
        // other failure shows the generic network error. Both paths end in tryAgain, and
        // trackVerify runs in every non-paused case.
        if (isPaused()) {
            return;
        }
        JDCNLogUtils.d(TAG, "to process verify result: " + verifyResult);

        String status;
        if (verifyResult.code == 0 && !TextUtils.isEmpty(verifyResult.token)) {
            JDCNLogUtils.d(TAG, "服务端校验成功");
            if (1 == verifyResult.type) {
                recognizeState.verifyToken = verifyResult.token;
            }

            if (1 != params.getOcrCheckType()) {
                RecognizeResult recognizeResult = recognizeRequester.recognize(context, verifyResult.token, params, cardType, isTimeOut);
                handleRecognizeResult(recognizeResult, isTimeOut);
            } else {
                if (cardType == 1) {
                    recognizeState.frontInfo = verifyResult.info.toString();
                } else {
                    recognizeState.setResult(1, 0);
                    recognizeState.backInfo = verifyResult.info.toString();
                }

                if (callback != null && !isPaused()) {
                    callback.onRecognized(cardType);
                }
            }
            status = "pass";
        } else {
            JDCNLogUtils.d(TAG, "服务端校验失败");

            recognizeState.setResult(0, 1);
            if (-4 == verifyResult.code) {
                reportFailure(verifyResult.message);
            } else {
                showError(R.string.idcard_network_error);
            }
            status = "reject";
        }
        trackVerify(status, cardType, verifyResult, isTimeOut);
    }

    /**
     * verify returns its result directly, so the upload blocks the calling thread until the server
     * answers.
     */
    private void verifyFrame(int cardType, byte[] data, boolean isTimeOut) {
        if (isPaused()) {
            return;
        }

        //校验页面给服务端
        VerifyResult2 result = verifyRequester.verify(context, params, cardType, data, isTimeOut);
        handleVerifyResult(cardType, isTimeOut, result);
    }

    /**
     * Same as verifyFrame, but sends the non-flash front JPEG and the flash JPEG together.
     */
    private void verifyFrames(int cardType, byte[] front, byte[] flash, boolean isTimeOut) {
        if (isPaused()) {
            return;
        }

        //校验页面给服务端
        VerifyResult2 result = verifyRequester.verifyWithFlash(context, params, cardType, front, flash, isTimeOut);
        handleVerifyResult(cardType, isTimeOut, result);
    }

    /**
     * 处理识别的结果
     * @param recognizeResult RecognizeResult
     * @param isTimeOut 是否超时
     */
    private void handleRecognizeResult(RecognizeResult recognizeResult, boolean isTimeOut) {
        // The tracking key depends on the cardType field, while the info slot depends on
        // recognizeResult.cardType. For example, a back side with code -4 and notOverdue false
        // gets the key ocr_overdue, shows the server message through onError, and goes through
        // tryAgain. The front side always uses ocr_front_ocrResult.
        if (isPaused()) return;

        JDCNLogUtils.d(TAG, "to process recognize result: " + recognizeResult.toString());

        String k;
        String status;
        if (recognizeResult.code == 0) {
            if (cardType == 1) {
                k = "ocr_front_ocrResult";
            } else {
                k = "ocr_back_ocrResult";
            }
            status = "pass";
            if (2 == recognizeResult.cardType) { // 反面
                recognizeState.setResult(1, 0);
                recognizeState.backInfo = recognizeResult.info.toString();
            } else { // 正面
                recognizeState.frontInfo = recognizeResult.info.toString();
            }

            if (callback != null && !isPaused()) {
                callback.onRecognized(recognizeResult.cardType);
            }
        } else {
            status = "reject";
            recognizeState.setResult(0, 1);
            if (-4 == recognizeResult.code) {
                if (cardType == 1) {
                    k = "ocr_front_ocrResult";
                } else if (!recognizeResult.notOverdue) { // 证件过期
                    k = "ocr_overdue";
                } else {
                    k = "ocr_back_ocrResult";
                }
                reportFailure(recognizeResult.message);
            } else { // 其他错误
                if (cardType == 1) {
                    k = "ocr_front_ocrResult";
                } else {
                    k = "ocr_back_ocrResult";
                }
                showError(R.string.idcard_network_error);
            }
        }
        trackRecognize(status, k, recognizeResult, isTimeOut);
    }

    /**
     * Reports with the current cardType field, not the type of the frame that failed. The boolean
     * from tryAgain is not used here.
     */
    private void reportFailure(String errorMsg) {
        if (isPaused()) return;

        if (callback != null) {
            callback.onError(cardType, errorMsg);
        }
        tryAgain();
    }

    /**
     * 校验接口埋点
     */
    private void trackVerify(String reject, int cardType, VerifyResult2 verifyResult, boolean isTimeOut) {
        // The first argument is the event name, "pass" or "reject". The page key is chosen from
        // the card type.
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        param.put("Code", verifyResult.trackCode);
        param.put("serverVerifyid", verifyResult.verifyId);
        param.put("timeout", isTimeOut);
        String ex;
        if (cardType == 1) {
            ex = "ocr_front_result";
        } else {
            ex = "ocr_back_result";
        }
        TrackerReporter.track(context, reject, ex, params, param);
    }

    /**
     * msg2 carries the detector result, msg1 the collected result frames (only when a verify token
     * is set), and msg3 the frame info (only when frame_num is not -1). The elapsed time is
     * logged.
     */
    @SuppressLint("DefaultLocale")
    private void trackDetect(String event, int cardType, IDCardResult result, FrameInfo info, boolean isTimeOut) {
        JDCNLogUtils.d(TAG, "开始埋点");
        long start = System.currentTimeMillis();

        LinkedHashMap<String, Object> trackingParams = new LinkedHashMap<>();
        if (result != null) {
            trackingParams.put("msg2", result.toJson());
        }
        if (!TextUtils.isEmpty(params.getVerifyToken())) {
            trackingParams.put("msg1", TrackerConstants.formatResults(results));
        }
        trackingParams.put("timeout", isTimeOut);

        if (info != null && -1 != info.frame_num) {
            trackingParams.put("msg3", info.toJson());
        }

        String pageId = TrackerConstants.pageId(cardType);
        TrackerReporter.track(context, event, pageId, params, trackingParams);

        long cost = System.currentTimeMillis() - start;
        JDCNLogUtils.d(TAG, String.format("结束埋点, 耗时 %d ms", cost));
    }

    /**
     * Same fields as trackVerify, but the page key k comes from handleRecognizeResult, which may
     * be ocr_overdue.
     */
    private void trackRecognize(String reject, String k, RecognizeResult recognizeResult, boolean isTimeOut) {
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        param.put("Code", recognizeResult.trackCode);
        param.put("serverVerifyid", recognizeResult.verifyId);
        param.put("timeout", isTimeOut);

        TrackerReporter.track(context, reject, k, params, param);
    }

    /**
     * 上传缩略图
     * @param bytes  缩略图数据
     * @param width  宽
     * @param height 高
     * @param path   裁切后的图片路径
     */
    private void saveThumbnail(byte[] bytes, int width, int height, String path) {
        // Turns the YUV preview bytes into a rotated JPEG. A null JPEG, or an exception or empty
        // name from prepareThumbnail, skips the upload without touching thumbnailCount.
        byte[] jpegData = JDCNImageUtils.yuv2JpegRotaing(bytes, width, height, 70, 142, 80, 0);
        if (jpegData == null) {
            return;
        }
        String filename = null;
        try {
            filename = DisplayUtils.prepareThumbnail(context, jpegData);
        } catch (Exception e) {
            JDCNLogUtils.e(TAG, "thumbnail", e);
        }

        if (TextUtils.isEmpty(filename)) {
            return;
        }
        thumbnailCount++;
        thumbnailUploader.upload(context, filename, params, path, thumbnailCount);
    }

    /**
     * 识别出一帧数据
     * @param cardType 正面是1，反面是2
     * @param frames    一帧数据
     * @param w 数据宽
     * @param h 数据高
     * @param result IDCardResult
     * isTimeOut 是否超时
     */
    @SuppressLint("DefaultLocale")
    private boolean recognizeFrame(int cardType, int[] frames, int w, int h, IDCardResult result, boolean isTimeOut) {
        // Returns false when paused or when the Bitmap or JPEG cannot be made. It returns true
        // once the JPEG exists, even if the server later rejects it, because that failure is
        // reported through onError. onCaptureEnd is raised in finally whenever onCaptureStart was.
        // With ocrCheckType 0 nothing is uploaded: the detector's card type is reported, and a
        // back side is marked with setResult(1, 0).
        if (isPaused()) return false;

        if (callback != null) {
            callback.onCaptureStart();
        }
        try {
            Bitmap bitmap = createBitmap(frames, w, h);
            if (bitmap == null) {
                return false;
            }
            saveBitmap(cardType, bitmap);

            //压缩成jpeg去上传到服务端
            byte[] jpegFrame = toJpeg(bitmap);
            if (jpegFrame == null) {
                return false;
            }

            //根据 ocrCheckType 决定是否进行服务端校验
            if (0 != params.getOcrCheckType()) {
                //进行服务端校验
                long start = System.currentTimeMillis();
                verifyFrame(cardType, jpegFrame, isTimeOut);
                long cost = System.currentTimeMillis() - start;
                JDCNLogUtils.d(TAG, String.format("上传耗时 %d ms", cost));
            } else {
                if (callback != null && !isPaused()) {
                    callback.onRecognized(result.cardType);
                    if (cardType == 2) {
                        recognizeState.setResult(1, 0);
                    }
                }
            }
        } finally {
            if (callback != null) {
                callback.onCaptureEnd();
            }
        }
        return true;
    }

    /**
     * 识别出一帧数据
     * @param frontData    正面一帧数据
     * @param flashFrames  闪光时的一帧数据
     * @param w 数据宽
     * @param h 数据高
     * @param result IDCardResult
     * isTimeOut 是否超时
     */
    @SuppressLint("DefaultLocale")
    private boolean recognizeFlashFrames(int cardType, int[] frontData, int[] flashFrames, int w, int h, IDCardResult result, boolean isTimeOut) {
        // Both frames must convert, or the attempt fails. Only the front bitmap is saved for
        // debugging, and toJpeg recycles each bitmap after compressing it.
        if (isPaused()) return false;

        if (callback != null) {
            callback.onCaptureStart();
        }
        try {
            Bitmap frontBitmap = createBitmap(frontData, w, h);
            Bitmap bitmap = createBitmap(flashFrames, w, h);
            if (frontBitmap == null || bitmap == null) {
                return false;
            }
            saveBitmap(cardType, frontBitmap);

            //压缩成jpeg去上传到服务端
            byte[] frontJpegFrame = toJpeg(frontBitmap);
            byte[] jpegFrame = toJpeg(bitmap);
            if (frontJpegFrame == null || jpegFrame == null) {
                return false;
            }

            if (0 != params.getOcrCheckType()) {
                //进行服务端校验
                long start = System.currentTimeMillis();
                verifyFrames(cardType, frontJpegFrame, jpegFrame, isTimeOut);
                long cost = System.currentTimeMillis() - start;
                JDCNLogUtils.d(TAG, String.format("上传耗时 %d ms", cost));
            } else {
                if (callback != null && !isPaused()) {
                    callback.onRecognized(result.cardType);
                    if (cardType == 2) {
                        recognizeState.setResult(1, 0);
                    }
                }
            }
        } finally {
            if (callback != null) {
                callback.onCaptureEnd();
            }
        }
        return true;
    }

    /**
     * bitmap 转 jpeg
     * @param bitmap Bitmap
     * @return jpeg byte
     */
    @SuppressLint("DefaultLocale")
    private byte[] toJpeg(Bitmap bitmap) {
        // The bitmap is recycled after compression, so callers must not draw or reuse it
        // afterwards.
        long start = System.currentTimeMillis();
        byte[] data = DisplayUtils.bitmapToJpeg(bitmap);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        long cost = System.currentTimeMillis() - start;
        JDCNLogUtils.d(TAG, String.format("convert bitmap to jpeg: %d ms", cost));
        return data;
    }

    /**
     * Resolves a string resource and reports it like a server message, so it also goes through
     * tryAgain.
     */
    private void showError(int resid) {
        reportFailure(context.getString(resid));
    }

    /**
     * arg1 and arg2 carry the preview size and obj carries the SdkConfig. started is set as soon
     * as the message is queued, not when the handler applies it.
     */
    private void sendConfigMessage() {
        Message msg = handler.obtainMessage(DetectHandler.MSG_SET_CONFIG);
        msg.arg1 = previewWidth;
        msg.arg2 = previewHeight;
        msg.obj = sdkConfig;
        handler.sendMessage(msg);
        started = true;
    }

    /**
     * 确保 handler 已开始检测
     */
    private void ensureStarted() {
        // After a pause, started is false, so a stored sdkConfig is sent again before MSG_START.
        // Before setPreviewParams has run, nothing is sent, and setPreviewParams starts detection
        // itself once it is called.
        if (!started && sdkConfig != null) {
            sendConfigMessage();
        }

        if (started) {
            notifyStart();
        }
    }

    /**
     * 通知 handler 开始检测
     */
    private void notifyStart() {
        JDCNLogUtils.d(TAG, "notify start ...");
        Message msg = handler.obtainMessage(DetectHandler.MSG_START);
        handler.sendMessage(msg);
    }

    /**
     * 通知 handler 开始闪光防伪检测
     */
    private void notifyStartHack() {
        JDCNLogUtils.d(TAG, "notify start hack ...");
        // The flash pass is started with MSG_RESET_NORMAL.
        Message msg = handler.obtainMessage(DetectHandler.MSG_RESET_NORMAL);
        handler.sendMessage(msg);
    }

    /**
     * 通知 handler 降级，因超时引起
     */
    private void notifyDowngrade() {
        JDCNLogUtils.d(TAG, "notify downgrade ...");
        // Sent by onDowngrade when the downgrade is caused by a timeout.
        Message msg = handler.obtainMessage(DetectHandler.MSG_START_DOWNGRADE);
        handler.sendMessage(msg);
    }

    /**
     * 通知 handler 降级，因出现闪光防伪失败情况
     */
    private void notifyHackDowngrade() {
        JDCNLogUtils.d(TAG, "notify hack downgrade ...");
        // Sent by onDowngrade for a downgrade that is not caused by a timeout.
        Message msg = handler.obtainMessage(DetectHandler.MSG_RESET_DOWNGRADE);
        handler.sendMessage(msg);
    }

    /**
     * Clearing hacking makes the next preview frame switch the torch off. finishFrame also raises
     * onFrameDone.
     */
    private synchronized void stopHack() {
        JDCNLogUtils.d(TAG, "to stop hack ...");
        hacking = false;
        finishFrame();
    }

    /**
     * Logs each time it finds the presenter paused, so aborted steps show up in the log.
     */
    private boolean isPaused() {
        if (paused) {
            JDCNLogUtils.d(TAG, "has paused! abort process ...");
        }
        return paused;
    }

    /**
     * The torch state is reconciled with hacking on every frame by reading the camera parameters.
     * Any exception while doing so drops the frame without queueing it. The byte array is passed
     * to the handler as it is.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        JDCNLogUtils.d(TAG, "Camera.PreviewCallback::onPreviewFrame()");
        try {
            Camera.Parameters parameters;
            parameters = camera.getParameters();
            String flashMode = parameters.getFlashMode();
            if (hacking && Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                JDCNLogUtils.d(TAG, "hacking and open flash ...");
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
            } else if (!hacking && Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                JDCNLogUtils.d(TAG, "not hacking, close flash ...");
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (Throwable e) {
            JDCNLogUtils.e(TAG, "may be something wrong!", e);
            return;
        }

        if (sendFrames) {
            JDCNLogUtils.d(TAG, "is detecting, send frame data ...");
            // Frames for the flash pass use MSG_DETECT_HACK, normal frames use MSG_DETECT. arg1 holds
            // the card type at queuing time, so a later change doesn't relabel queued frames.
            int msgCode = hacking ? DetectHandler.MSG_DETECT_HACK : DetectHandler.MSG_DETECT;
            Message msg = handler.obtainMessage(msgCode);
            msg.arg1 = cardType;
            msg.obj = bytes;
            handler.sendMessage(msg);
        } else {
            JDCNLogUtils.d(TAG, "not detecting, ignore frame data!");
        }
    }

    @Override
    public void previewBufferCreated(byte[] bytes) {
        JDCNLogUtils.d(TAG, "JDCNCameraParamCallback::previewBufferCreated()");
    }

    /**
     * 开始检测
     */
    public void resume() {
        // Clears paused and then starts the handler if it has a config, so it only works after
        // startDetect has created the handler.
        if (paused) {
            JDCNLogUtils.d(TAG, "once paused, restart detecting ...");
            paused = false;
        }
        ensureStarted();
    }

    /**
     * Each call starts a new worker thread and replaces handler. MSG_INIT is queued first, so
     * initialization runs before any config or start message sent later.
     */
    public void startDetect(int cardType) {
        JDCNLogUtils.d(TAG, "start detect of card type: " + cardType);
        this.cardType = cardType;

        HandlerThread workingThread = new HandlerThread("IDCARD_RECOGNIZE");
        workingThread.start();
        handler = new DetectHandler(workingThread.getLooper(), this, params);
        Message start = handler.obtainMessage(DetectHandler.MSG_INIT);
        handler.sendMessage(start);

    }

    /**
     * 设置预览尺寸及裁剪边界坐标
     */
    public void setPreviewParams(int width, int height, float boundW, float boundH) {
        // The config is always stored. When not paused it is sent at once followed by MSG_START;
        // when paused, resume sends it later through ensureStarted.
        JDCNLogUtils.d(TAG, "to set preview params ...");
        sdkConfig = new SdkConfig();
        sdkConfig.boundW = boundW;
        sdkConfig.boundH = boundH;
        previewWidth = width;
        previewHeight = height;

        if (!paused) {
            sendConfigMessage();
            notifyStart();
        }
    }

    /**
     * 检测到帧回调
     *
     * @param cardType 正面是1，反面是2
     * @param data     一帧数据
     * @param w        数据宽
     * @param h        数据高
     * @param result   识别结果
     * @param info     附加信息
     * @param async    是否超时
     */
    @SuppressLint("DefaultLocale")
    public void onFrameCaptured(int cardType, int[] data, int w, int h, IDCardResult result, FrameInfo info, boolean async) {
        // sendFrames is cleared first so no new frames are queued while this frame is handled; a
        // false success turns them back on. A front side without flash is uploaded at once. With
        // flash required, the first front frame is stored, tracked as "end", and followed by
        // MSG_RESET_NORMAL and onFlashRequired, with success true so frames stay off until
        // startHack. The next front frame, arriving while hacking, is paired with the stored one.
        // A back side is tracked and uploaded. Any other card type counts as a failure. The async
        // flag is passed on as the timeout flag.
        if (isPaused()) return;

        sendFrames = false;
        boolean success;

        if (cardType == 1) {
            if (!params.isNeedHack()) {
                JDCNLogUtils.d(TAG, "不需要进行闪光防伪，正面选帧成功 ...");
                success = recognizeFrame(cardType, data, w, h, result, async);
            } else {
                if (hacking) {
                    JDCNLogUtils.d(TAG, "闪光防伪选帧成功 ...");
                    stopHack();
                    trackDetect("end_flash", cardType, result, info, async);
                    if (frontFrame != null) {
                        success = recognizeFlashFrames(cardType, frontFrame, data, w, h, result, async);
                    } else {
                        JDCNLogUtils.d(TAG, "last front data is null, maybe something is wrong!");
                        success = false;
                    }
                } else {
                    JDCNLogUtils.d(TAG, "正面选帧成功，需要闪光防伪 ...");
                    frontFrame = data;
                    success = true;
                    trackDetect("end", cardType, result, info, async);
                    notifyStartHack();
                    if (callback != null) {
                        callback.onFlashRequired();
                    }
                }
            }
        } else if (cardType == 2) {
            JDCNLogUtils.d(TAG, "背面选帧成功");
            trackDetect("end", cardType, result, info, async);
            success = recognizeFrame(cardType, data, w, h, result, async);
        } else {
            success = false;
        }

        if (!success) {
            sendFrames = true;
        }
    }

    /**
     * 超时回调
     *
     * @param info     附加信息
     */
    public void onTimeout(FrameInfo info) {
        // Frames stay off after a timeout. The rejection is tracked before onTimeout is raised,
        // and tryAgain then records whether retries remain.
        if (isPaused()) return;

        JDCNLogUtils.d(TAG, "处理超时");
        sendFrames = false;

        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(params.getVerifyToken())) {
            param.put("msg1", TrackerConstants.formatResults(results));
        }
        if (info != null && -1 != info.frame_num) {
            param.put("msg3", info.toJson());
        }
        TrackerReporter.track(context, "reject", TrackerConstants.pageId(cardType), params, param);

        if (callback != null && !isPaused()) {
            callback.onTimeout();
        }
        tryAgain();
    }

    /**
     * 降级回调
     *
     * @param info     附加信息
     * isTimeout 是否超时导致的降级
     */
    public void onDowngrade(FrameInfo info, boolean isTimeout) {
        // Unlike the other tracking calls, msg1 is always included here. isTimeout picks
        // MSG_START_DOWNGRADE, otherwise MSG_RESET_DOWNGRADE, and both cases are tracked with the
        // event "timeout".
        if (isPaused()) return;

        JDCNLogUtils.d(TAG, "处理降级");
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        param.put("msg1", TrackerConstants.formatResults(results));
        if (info != null && -1 != info.frame_num) {
            param.put("msg3", info.toJson());
        }
        if (isTimeout) {
            notifyDowngrade();
        } else {
            notifyHackDowngrade();
        }

        TrackerReporter.track(context, "timeout", TrackerConstants.pageId(cardType), params, param);
    }

    /**
     * 结果帧回调
     *
     * @param bytes 裁切的图片
     * @param width  宽
     * @param height 高
     * @param result 识别结果
     * @param path 裁切后的图片路径
     */
    public void onResultFrame(byte[] bytes, int width, int height, IDCardResult result, String path) {
        // The interval is in seconds. For example, with an interval of 3 and the last upload at
        // 10000 ms, a frame at 12500 ms is skipped because 2500 is not above 3000, while one at
        // 13001 ms is uploaded.
        if (isPaused()) return;

        if (lastThumbnailTime == -1 ||
                System.currentTimeMillis() - lastThumbnailTime > params.getThumbnailInterval() * 1000) {
            saveThumbnail(bytes, width, height, path);
            lastThumbnailTime = System.currentTimeMillis();
        }
        // A null result still counts for thumbnail timing but adds nothing to results.
        if (result != null) {
            results.add(result);
        }
        // onFrameDone is raised only while frames are being sent, not while a captured frame is
        // being handled.
        if (sendFrames) {
            finishFrame();
        }
    }

    /**
     * 暂停检测
     */
    public void pause() {
        // paused is set first so that the isPaused checks in any work already running stop it from
        // raising further callbacks or requests.
        JDCNLogUtils.d(TAG, "on pause ...");
        paused = true;
        sendFrames = false;
        if (hacking) {
            stopHack();
        }
        // Queued frames and commands are dropped before MSG_RELEASE is queued. This needs
        // the handler that startDetect creates.
        handler.removeCallbacksAndMessages(null);
        Message msg = handler.obtainMessage(DetectHandler.MSG_RELEASE);
        handler.sendMessage(msg);
        // Forces ensureStarted to send the config again on the next resume or restartDetect.
        started = false;
    }

    /**
     * 重试检测
     */
    public void restartDetect(int cardType) {
        // While paused, the call is ignored and the new card type is not stored.
        JDCNLogUtils.d(TAG, "restart detect of card type: " + cardType);

        if (!isPaused()) {
            this.cardType = cardType;
            ensureStarted();
        }
    }

    /**
     * 未检测到回调
     */
    public void onNoCard(FrameInfo info) {
        // Frames stay off, and the UI is told that no card was seen during the flash pass before
        // tryAgain runs.
        if (isPaused()) return;

        JDCNLogUtils.d(TAG, "no card on hack detect ...");
        sendFrames = false;
        if (callback != null) {
            callback.onNoCard();
        }
        tryAgain();
    }

    /**
     * 停止检测
     */
    public void stop() {
        // From API 18 on, quitSafely lets messages already due run before the looper stops; older
        // versions use quit, which drops everything pending.
        JDCNLogUtils.d(TAG, "on stop ...");
        Looper looper = handler.getLooper();
        if (looper != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                looper.quitSafely();
            } else {
                looper.quit();
            }
        }
    }

    /**
     * 状态回调
     *
     * @param stableStatus 稳定状态
     */
    public void onStableStatus(int stableStatus) {
        // A status must arrive once to become lastStatus and then repeat three more times. For
        // example, with lastStatus 0, the sequence 5, 5, 5, 5 gives counts 0, 1, 2, 3, and
        // onProgress fires on the fourth call with the count reset to 0.
        if (isPaused()) return;

        if (lastStatus != stableStatus) {
            lastStatus = stableStatus;
            sameStatusCount = 0;
        } else {
            sameStatusCount++;
            if (sameStatusCount >= 3 && callback != null && !isPaused()) {
                callback.onProgress(cardType, stableStatus);
                sameStatusCount = 0;
            }
        }
    }

    /**
     * Only logs; the worker looper is stopped by stop, not here.
     */
    public void destroy() {
        JDCNLogUtils.d(TAG, "on destroy ...");
    }

    /**
     * 取消操作
     */
    public void cancel() {
        //未展示指引页时记录用户取消
        if (!params.isShowGuidePage()) {
            // A cancel is recorded in the result only when no guide page was shown.
            recognizeState.message = "用户取消";
            recognizeState.setResult(0, 3);
        }

        // Tracking is posted to the worker thread, so it runs after work already queued and reads
        // results at the moment it runs. Nothing is tracked before startDetect has created the
        // handler.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LinkedHashMap<String, Object> param = new LinkedHashMap<>();
                    if (!TextUtils.isEmpty(params.getVerifyToken())) {
                        param.put("msg1", TrackerConstants.formatResults(results));
                    }
                    TrackerReporter.track(context, "exit", TrackerConstants.pageId(cardType), params, param);
                }
            });
        }
    }

    /**
     * Single place that raises onFrameDone, and it skips a null callback.
     */
    public void finishFrame() {
        if (callback != null) {
            callback.onFrameDone();
        }
    }

    /**
     * 获取检测模型文件
     *
     * @return 模型文件
     */
    public File getModelFile() {
        // The model is copied from assets into the app files directory only when it is missing, so
        // later calls reuse the copy. Chunks of up to 4098 bytes are written until read returns
        // -1. On an IOException the partial file is deleted, so the next call tries the copy
        // again. Errors on close are ignored.
        File file = new File(context.getFilesDir(), "jdcard-model.bin");
        if (!file.exists()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getAssets().open("jdcard-model.bin");
                byte[] data = new byte[4098];
                out = context.openFileOutput("jdcard-model.bin", Context.MODE_PRIVATE);
                for (int count; (count = in.read(data)) > -1; ) {
                    out.write(data, 0, count);
                }
            } catch (IOException e) {
                JDCNLogUtils.d(TAG, "failed to process model file!");
                file.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // The file is returned even when the copy failed, in which case it has been removed.
        return file;
    }

    /**
     * 恢复初始状态
     */
    public void reset() {
        // Starts a fresh pass: frames resume, the torch goes off on the next frame, the stored
        // front frame and collected results are dropped, and the state is reset for the current
        // card type.
        sendFrames = true;
        hacking = false;
        results = new ArrayList<>();
        lastThumbnailTime = -1;
        frontFrame = null;
        recognizeState.reset(cardType);
        finishFrame();
    }

    /**
     * 开始闪光防伪检测
     */
    public void startHack() {
        // Unlike reset, frontFrame is kept, because the flash frame found in this pass is uploaded
        // together with it.
        sendFrames = true;
        hacking = true;
        results = new ArrayList<>();
        lastThumbnailTime = -1;
        finishFrame();
    }

    /**
     * 检查是否还有重试次数，同时进行关键的埋点操作
     *
     * @return true：可重新识别，false：不可识别
     */
    public boolean tryAgain() {
        // The retry decision comes from AppConfig. When no retries are left, the result is marked
        // as failed with a message and "allreject" is tracked; otherwise "try_again" is tracked.
        // Detection is not restarted here.
        boolean canTryAgain = AppConfig.canTryAgain();
        if (canTryAgain) {
            TrackerReporter.track(context, "try_again", "ocr", params, new LinkedHashMap<String, Object>());
        } else {
            recognizeState.message = "没有重试次数了";
            recognizeState.setResult(0, 1);
            TrackerReporter.track(context, "allreject", "ocr", params, new LinkedHashMap<String, Object>());
        }
        return canTryAgain;
    }

    /**
     * Returns the same live instance, which later steps in the flow keep updating.
     */
    public OcrResult getRecognizeState() {
        return recognizeState;
    }

}
