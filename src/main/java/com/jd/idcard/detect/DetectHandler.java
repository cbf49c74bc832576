/*
 * Runs ID card detection on the Looper thread given to the constructor, turning queued messages
 * into calls on the shared IDCardRecognizer and reporting each outcome to a DetectPresenter. Setup
 * messages load the model and store preview size and SdkConfig. Start and reset messages choose
 * normal or downgraded mode. Detect messages run one frame through plain or hack detection. The
 * handler keeps three pieces of state: ocrStartTime, downgradeStartTime and downgraded. Result
 * callbacks read them to decide on downgrade and timeout. MSG_SET_CONFIG should be handled before
 * any start or reset message, since those pass sdkConfig to the recognizer and detection uses the
 * stored preview size.
 */
package com.jd.idcard.detect;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.recognize.DetectCallback;
import com.jd.idcard.recognize.FrameInfo;
import com.jd.idcard.recognize.IDCardRecognizer;
import com.jd.idcard.recognize.IDCardResult;
import com.jd.idcard.recognize.OcrConfig;
import com.jd.idcard.recognize.SdkConfig;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.io.File;

public class DetectHandler extends Handler {

    private static final String TAG = "DetectHandler";

    /**
     * Message payloads follow from handleMessage. MSG_SET_CONFIG carries width in arg1, height in
     * arg2 and an SdkConfig in obj. MSG_DETECT and MSG_DETECT_HACK carry the card type in arg1 and
     * the frame bytes in obj.
     */
    public static final int MSG_INIT = 0;
    public static final int MSG_SET_CONFIG = 10;
    public static final int MSG_START = 20;
    public static final int MSG_RESET_NORMAL = 21;
    public static final int MSG_START_DOWNGRADE = 22;
    public static final int MSG_RESET_DOWNGRADE = 23;
    public static final int MSG_DETECT = 30;
    public static final int MSG_DETECT_HACK = 40;
    public static final int MSG_RELEASE = 90;

    private final DetectPresenter environment;

    private final IDCardRecognizer recognizer;

    private final IDCardParams params;

    private String sdkVersion = "";

    /**
     * A value of -1 means the timer is not running. ocrStartTime is set only by MSG_START, so
     * timeouts cannot fire before the first start.
     */
    private long ocrStartTime = -1;
    private long downgradeStartTime = -1;
    private boolean downgraded = false;

    private int previewWidth, previewHeight;
    private SdkConfig sdkConfig;

    public DetectHandler(Looper looper, DetectPresenter environment, IDCardParams params) {
        super(looper);
        this.environment = environment;
        this.recognizer = IDCardRecognizer.getInstance();
        this.params = params;
    }

    /**
     * Static accessors used by the anonymous DetectCallback instances below to reach this
     * handler's private state.
     */
    public static IDCardRecognizer getRecognizer(DetectHandler handler) {
        return handler.recognizer;
    }

    /**
     * A missing model file is logged, but syncInit is still called, with an empty path. The SDK
     * version read afterwards is attached to every result frame.
     */
    private void initRecognizer() {
        File file = environment.getModelFile();

        if (file.exists()) {
            recognizer.syncInit(file.getAbsolutePath());
        } else {
            JDCNLogUtils.d(TAG, "model file not exist!");
            recognizer.syncInit("");
        }

        sdkVersion = recognizer.getSdkVersion();
    }

    /**
     * Picks the downgrade or normal OcrConfig from the current mode and stamps the requested card
     * type on it before detecting at the stored preview size.
     */
    private void runDetect(final int cardType, final byte[] data) {
        OcrConfig ocrConfig = downgraded ?
            params.getOcrDowngradeConfig() : params.getOcrConfig();
        ocrConfig.cardType = cardType;

        recognizer.detect(data, previewWidth, previewHeight, ocrConfig, new DetectCallback() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onResult(int state, int[] frameBuffer,
                                 int width, int height, IDCardResult result) {
                JDCNLogUtils.d(TAG, String.format("on detect result: state=%d, cardType=%d",
                    state, result != null ? result.cardType : -1));

                // state 8: card captured
                if (state == 8) {
                    // Captured: the presenter gets the frame and frame info, and any MSG_DETECT
                    // still queued is dropped so no more frames are analysed.
                    FrameInfo frameInfo = getRecognizer(DetectHandler.this).getDetectFrameInfo();
                    getEnvironment(DetectHandler.this).onFrameCaptured(cardType, frameBuffer,
                        width, height, result, frameInfo, isDowngraded(DetectHandler.this));
                    removeMessages(MSG_DETECT);
                } else {
                    // Not captured: the state goes to the presenter, then the downgrade check
                    // runs, but only while still in normal mode.
                    getEnvironment(DetectHandler.this).onStableStatus(state);

                    if (!isDowngraded(DetectHandler.this) &&
                        checkDowngrade(DetectHandler.this, state)) {
                        JDCNLogUtils.d(TAG, "need process downgrade");
                        FrameInfo frameInfo = getRecognizer(DetectHandler.this).getDetectFrameInfo();
                        getEnvironment(DetectHandler.this).onDowngrade(frameInfo, true);
                    }
                    if (isOcrCheckDueFor(DetectHandler.this)) {
                        JDCNLogUtils.d(TAG, "need process timeout");
                        // Timeout clears every pending message and callback on this handler,
                        // stopping further queued detection before onTimeout is reported.
                        removeCallbacksAndMessages(null);
                        FrameInfo frameInfo = getRecognizer(DetectHandler.this).getDetectFrameInfo();
                        getEnvironment(DetectHandler.this).onTimeout(frameInfo);
                    }
                }

                // Runs for every result, captured or not, with the original input bytes rather
                // than frameBuffer.
                getEnvironment(DetectHandler.this).onResultFrame(
                    data, width, height, result, getSdkVersion(DetectHandler.this));
            }
        });
    }

    /**
     * Any state other than 3 restarts the no-card timer. Downgrade fires only when state 3 lasts
     * strictly longer than getDowngradeTime(). Example with a limit of 5000 ms: a card is seen at
     * t=1000, then state 3 at t=4000 gives 3000, so false. State 3 at t=6500 gives 5500, so true.
     * Downgrading then sets downgraded and stops the timer with -1, so it cannot fire again until
     * a reset restarts it.
     */
    private boolean shouldDowngrade(int state) {
        boolean needProcessDowngrade = false;

        // state 3: no card in the frame
        if (state == 3) {
            if (downgradeStartTime != -1) {
                long duration = System.currentTimeMillis() - downgradeStartTime;
                needProcessDowngrade = duration > params.getDowngradeTime();
            }
        } else {
            JDCNLogUtils.d(TAG, "检测到有身份证，重置降级检查时间");
            downgradeStartTime = System.currentTimeMillis();
        }

        if (needProcessDowngrade) {
            downgradeStartTime = -1;
            downgraded = true;
        }

        return needProcessDowngrade;
    }

    public static boolean checkDowngrade(DetectHandler handler, int state) {
        return handler.shouldDowngrade(state);
    }

    /**
     * Same flow as runDetect but with the hack configs and detectHack. Here state 11 means
     * captured, and state 3 is reported as onNoCard.
     */
    private void runHackDetect(final int cardType, final byte[] data) {
        OcrConfig ocrConfig = downgraded ?
            params.getOcrDowngradeHackConfig() : params.getOcrHackConfig();

        recognizer.detectHack(data, previewWidth, previewHeight, ocrConfig, new DetectCallback() {
            @Override
            @SuppressLint("DefaultLocale")
            public void onResult(int state, int[] frameBuffer,
                                 int width, int height, IDCardResult result) {
                JDCNLogUtils.d(TAG, String.format("on hack detect result: state=%d, cardType=%d",
                    state, result != null ? result.cardType : -1));
                // state 11: hack check passed and card captured, state 3: no card
                if (state == 11) {
                    FrameInfo frameInfo = getRecognizer(DetectHandler.this).getDetectHackFrameInfo();
                    getEnvironment(DetectHandler.this).onFrameCaptured(cardType, frameBuffer,
                        width, height, result, frameInfo, isDowngraded(DetectHandler.this));
                    // Drops queued hack frames once a card is captured.
                    removeMessages(MSG_DETECT_HACK);
                } else if (state == 3) {
                    FrameInfo frameInfo = getRecognizer(DetectHandler.this).getDetectFrameInfo();
                    // The no-card branch reports frame info only; it skips the status, downgrade
                    // and timeout handling of the last branch.
                    getEnvironment(DetectHandler.this).onNoCard(frameInfo);
                } else {
                    getEnvironment(DetectHandler.this).onStableStatus(state);

                    if (!isDowngraded(DetectHandler.this) &&
                        checkDowngrade(DetectHandler.this,state)) {
                        JDCNLogUtils.d(TAG, "need process downgrade");
                        FrameInfo frameInfo = getRecognizer(DetectHandler.this).getDetectFrameInfo();
                        getEnvironment(DetectHandler.this).onDowngrade(frameInfo, false);
                    }
                    if (isOcrCheckDueFor(DetectHandler.this)) {
                        JDCNLogUtils.d(TAG, "need process timeout");
                        removeCallbacksAndMessages(null);
                        FrameInfo frameInfo = getRecognizer(DetectHandler.this).getDetectFrameInfo();
                        getEnvironment(DetectHandler.this).onTimeout(frameInfo);
                    }
                }

                getEnvironment(DetectHandler.this).onResultFrame(
                    data, width, height, result, getSdkVersion(DetectHandler.this));
            }
        });
    }

    /**
     * The limit is inclusive. With getOcrCheckTime() of 20000 and a start at t=0, the check first
     * returns true at exactly t=20000.
     */
    private boolean isOcrCheckDue() {
        return (ocrStartTime != -1) &&
            (System.currentTimeMillis() - ocrStartTime >= params.getOcrCheckTime());
    }

    public static boolean isDowngraded(DetectHandler handler) {
        return handler.downgraded;
    }

    public static DetectPresenter getEnvironment(DetectHandler handler) {
        return handler.environment;
    }

    public static boolean isOcrCheckDueFor(DetectHandler handler) {
        return handler.isOcrCheckDue();
    }

    public static String getSdkVersion(DetectHandler handler) {
        return handler.sdkVersion;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_INIT:
                initRecognizer();
                break;
            // Only stored here. The config reaches the recognizer at the next start or reset
            // message.
            case MSG_SET_CONFIG:
                previewWidth = msg.arg1;
                previewHeight = msg.arg2;
                sdkConfig = (SdkConfig) msg.obj;
                break;
            // A fresh session restarts both the overall timeout clock and the downgrade timer, in
            // normal mode.
            case MSG_START:
                ocrStartTime = System.currentTimeMillis();
                downgradeStartTime = System.currentTimeMillis();
                downgraded = false;
                recognizer.syncSetSdkConfig(sdkConfig);
                environment.reset();
                break;
            // Returns to normal mode without touching ocrStartTime, so the overall timeout keeps
            // counting from the last MSG_START, then asks the presenter to begin hack detection.
            case MSG_RESET_NORMAL:
                downgradeStartTime = System.currentTimeMillis();
                downgraded = false;
                recognizer.syncSetSdkConfig(sdkConfig);
                environment.startHack();
                break;
            // Enters downgraded mode directly. The -1 timer keeps shouldDowngrade from firing.
            case MSG_START_DOWNGRADE:
                downgraded = true;
                downgradeStartTime = -1;
                recognizer.syncSetSdkConfig(sdkConfig);
                environment.reset();
                break;
            // Downgraded counterpart of MSG_RESET_NORMAL. ocrStartTime is likewise left running.
            case MSG_RESET_DOWNGRADE:
                downgraded = true;
                downgradeStartTime = -1;
                recognizer.syncSetSdkConfig(sdkConfig);
                environment.startHack();
                break;
            case MSG_DETECT:
                runDetect(msg.arg1, (byte[]) msg.obj);
                break;
            case MSG_DETECT_HACK:
                runHackDetect(msg.arg1, (byte[]) msg.obj);
                break;
            // Releases the recognizer. Any detect message handled afterwards still calls it.
            case MSG_RELEASE:
                recognizer.syncRelease();
                break;
            default:
                break;
        }
    }
}
