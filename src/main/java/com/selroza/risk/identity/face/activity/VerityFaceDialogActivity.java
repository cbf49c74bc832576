/*
 * Runs a camera-based face liveness check in a dialog-style screen, sends the captured images for
 * server verification, and reports one result code to VerityFaceEngine before finishing. Preview
 * frames arrive in onPreviewFrame and go to a background "detect" HandlerThread that feeds
 * FsEngine. FsEngine reports progress through onFaceDetectCallBack, which posts messages to a
 * main-looper handler that drives the UI and the stop and verify steps. After a successful
 * detection, an optional preview-resolution change and an optional exposure change run, each
 * tracked by its own AtomicInteger state, before a Loader sends the request. Atomic flags shared
 * by the camera, detect, check-preview and main threads decide whether a frame is processed,
 * whether a stop reason is acted on, and whether a response is still expected.
 */
package com.selroza.risk.identity.face.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fenrelin.fcsdk.FsEngine;
import com.fenrelin.fcsdk.FsEngineCallback;
import com.fenrelin.fcsdk.camera.FsCameraProxy;
import com.fenrelin.fcsdk.camera.FsAllPreviewCameraTextureView;
import com.selroza.risk.identity.face.R;
import com.selroza.risk.identity.face.VerityFaceEngine;
import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.biz.CameraChangeHelper;
import com.selroza.risk.identity.face.biz.ExposureChangeHelper;
import com.selroza.risk.identity.face.biz.FaceConfigHelper;
import com.selroza.risk.identity.face.biz.TipTextHelper;
import com.selroza.risk.identity.face.biz.TrackerFaceDialogHelper;
import com.selroza.risk.identity.face.biz.VerityFaceDialogAnim;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.protocol.ThumbnailUpReportProtocol;
import com.selroza.risk.identity.face.utils.BrightnessTools;
import com.selroza.risk.identity.face.utils.ImageUtils;
import com.selroza.risk.identity.face.view.VerityFaceDialog;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives detection results from FsEngine through FsEngineCallback and raw preview frames through
 * Camera.PreviewCallback. Every exit path reports one code to VerityFaceEngine.callbackFinishSDK:
 * 0 success, 1 server rejection, 3 user cancel, 8 model load failure.
 */
public class VerityFaceDialogActivity extends FragmentActivity implements FsEngineCallback, Camera.PreviewCallback {

    private FsCameraProxy mCameraProxy;
    /**
     * Latest preview frame. It is written on the camera callback thread and read by the upload
     * pool thread and by showCover on the main thread, so it is volatile.
     */
    private volatile byte[] mPreviewData = null;
    private TrackerFaceDialogHelper mTrackerHelper;
    private CountDownTimer mDetectFrameTimer;
    /**
     * Starts at 1000, the value countDownTimerDetectStart treats as the silent phase. Each 1004
     * callback replaces it with the SDK's action type, which then selects tracking events, tip
     * text and the per-action timeout.
     */
    private int mCurrentActionType = 1000;

    private ImageView loading_cover_bg, img_btn_close, animationView, mPreviewCoverIv;
    private View progressView;
    private TextView detect_tips_txtId, detect_step_txtId;
    private ConstraintLayout faceCheck_Layout, faceCheck_non_full_screen;

    private LinearLayout textureViewParent;
    private FsAllPreviewCameraTextureView cameraTextureView;

    private VerityFaceDialog warnDialog;
    private PolicyConfigForServer policyConfigForServer;
    private IdentitySdkParams mIdentitySdkParams;
    /**
     * Retries still allowed. performDetectTryAgain decrements it, and getDialogStyleForRetryCount
     * offers "try again" only while it is above zero.
     */
    private int retryCount_total_last = 1;
    /**
     * One-based attempt number sent with tracking events. It goes up by one on each retry.
     */
    private int retryCount_point = 1;
    /**
     * Detection timeout in seconds. It is re-read from policy at the start of each round and
     * replaced per action in the ACTION_CHANGE handler.
     */
    private int sdk_face_detection_timeout = 10;
    /**
     * Seconds before the close button is forced visible.
     */
    private int nosense_timeout = 3;

    private boolean resizeEnable = false;
    private boolean delayFrameEnable = false;
    /**
     * Used only when delayFrameEnable is set: the checker completes the resize on the frame where
     * delayFrameCount reaches exactly this value. With 5, the fifth frame with a changed size
     * completes it.
     */
    private int delayFrameSize = 5;
    private int delayFrameCount = 0;
    private boolean faceExposureEnable = false;
    private int sceneConfig = 1;
    /**
     * Seconds that resetPreviewSizeTimer waits before forcing the resize step to complete.
     */
    private int hookTime = 2;
    private CameraChangeHelper cameraChangeHelper;
    private ExposureChangeHelper exposureChangeHelper;
    private VerityFaceDialogAnim loadingAnimUtils;

    /**
     * Stop reasons passed to performOnStopDetected. Each leads to one branch of its switch.
     */
    private final int STOP_DETECT_FOR_SUCCESS = 0;
    private final int STOP_DETECT_FOR_TIMEOUT = 1;
    private final int STOP_DETECT_FOR_ACT_PAUSE = 2;
    private final int STOP_DETECT_FOR_ACT_DISCONTINUE = 3;

    private FaceConfigHelper mFaceConfigHelper;
    private TipTextHelper mTipTextHelper;
    private BrightnessTools brightnessTools;

    /**
     * The first onResume starts detection directly. Later onResume calls treat the return as an
     * interruption.
     */
    private AtomicBoolean isFirstInPage = new AtomicBoolean(true);
    private AtomicBoolean isActForeground = new AtomicBoolean(true);  //当前页面是否在前端
    /**
     * True while a detection round is open. DETECT_FACE frames are processed only while it is set,
     * and performOnStopDetected clears it with compareAndSet so only the first stop reason in a
     * round acts.
     */
    private AtomicBoolean isDetectOpenFrame = new AtomicBoolean(false);
    /**
     * Set when a round starts. The next preview frame consumes it to push the face config and
     * resume the SDK instead of being detected.
     */
    private AtomicBoolean isDetectOpenResume = new AtomicBoolean(false);
    /**
     * Set just before a successful finish so the onResume that may follow does not show the
     * "interrupted" dialog.
     */
    private AtomicBoolean isVerifySuccessCallback = new AtomicBoolean(false);
    /**
     * True from sending the verify request until its response is consumed. It blocks a second
     * concurrent request and decides whether a response-error dialog may appear.
     */
    private AtomicBoolean isReqNetVerifyProcess = new AtomicBoolean(false);
    /**
     * False during the silent phase. The first 1004 callback sets it, which switches tracking and
     * tip text to action mode.
     */
    private AtomicBoolean isCallbackActChange = new AtomicBoolean(false);
    /**
     * Resize progress: INITIAL, then START when the change begins, END once the change call
     * returns, then COMPLETED from the checker thread or the timeout timer.
     */
    private AtomicInteger changePreviewSizeState = new AtomicInteger(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
    /**
     * Exposure progress: INITIAL, then ON when the change is requested, then OFF when
     * ExposureChangeHelper reports completion.
     */
    private AtomicInteger changeExposureState = new AtomicInteger(CHANGE_EXPOSURE_STATE_INITIAL);
    /**
     * Last server result code. It is copied into the serverCode bundle entry on success and
     * failure.
     */
    private int mSeverCode;
    /**
     * Message shown in the failure dialog and passed to callbackFinishSDK by verityFail.
     */
    private String serverErrorMsg = "";
    private final String serverCode_Key = "serverCode";  //服务端错误返回码

    private static final int CHANGE_PREVIEW_SIZE_STATE_INITIAL = 0;
    private static final int CHANGE_PREVIEW_SIZE_STATE_START = 1;
    private static final int CHANGE_PREVIEW_SIZE_STATE_END = 2;
    private static final int CHANGE_PREVIEW_SIZE_STATE_COMPLETED = 3;
    private static final int CHANGE_EXPOSURE_STATE_INITIAL = 0;
    private static final int CHANGE_EXPOSURE_STATE_ON = 1;
    private static final int CHANGE_EXPOSURE_STATE_OFF = 2;

    /**
     * restartLoader and destroyLoader share this ID, so a new request replaces a previous one and
     * onPause cancels the current one.
     */
    private final int LOADER_ID_CODE = 100001;

    // 弹框类型
    private static final int DIALOG_SINGLE = 1;
    private static final int DIALOG_TRY_AGAIN = 2;
    private static final int DIALOG_TO_LINK = 3;

    // 网络验证任务回调
    public LoaderManager.LoaderCallbacks<Bundle> requestIdentityVerifyCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new RequestVerifyLoader(VerityFaceDialogActivity.this, mIdentitySdkParams);
        }

        @Override
        public void onLoadFinished(Loader loader, Bundle data) {
            // A result that arrives while the screen is in the background is dropped. onResume
            // then clears the request flag and shows the interrupted dialog.
            if (isActForeground != null && !isActForeground.get()) {
                return;
            }
            checkVerifyResponse(data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };

    /**
     * Kinds of warning given to showWarn. Only PERFORM_RESPONSE_ERROR is shown conditionally.
     */
    private final int PERFORM_RESUME = 1;
    private final int PERFORM_TIMEOUT = 2;
    private final int PERFORM_DISCONTINUE = 3;
    private final int PERFORM_RESPONSE_ERROR = 4;

    /**
     * Message codes for the main-thread handler. Each matches one case in UIHandlerCallback.
     */
    private final int UIHANDLER_DETECT_SUCCESS = 16;
    private final int UIHANDLER_DETECT_DISCONTINUE = 17;
    private final int UIHANDLER_REQ_VERIFY = 18;
    private final int UIHANDLER_VERIFY_FINISH = 19;
    private final int UIHANDLER_VERIFY_SUCCESS = 32;
    private final int UIHANDLER_DETECT_ACTION_CHANGE = 20;
    private final int UIHANDLER_DETECT_TIPS_TEXT = 21;
    private final int UIHANDLER_CHANGEPREVIEW_COMPLETE = 22;
    private final int UIHANDLER_CHANGEPREVIEW_RESUME = 23;
    private final int UIHANDLER_CHANGEEXPOSURE_COMPLETE = 48;
    /**
     * Created lazily by performTaskUIHandler and destroyed in onPause and onDestroy. Destroying it
     * drops pending messages, including a delayed VERIFY_FINISH.
     */
    private Handler uiHandler = null;
    private ScheduledExecutorService upReportPool;
    /**
     * Index into face_action_rules for the current round. Each retry advances it and stops at the
     * last rule.
     */
    private int faceActionsRulesPosition = 0;
    /**
     * Step shown in the "(n/total)" text. It is 1 for the silent step and goes up by one on each
     * action change.
     */
    private int detectFaceCurrentStep = 0;

    // phase同步
    private final int DETECT_FACE = 1;
    private final int CHANGE_EXPOSURE_ON = 101;
    private final int CHANGE_EXPOSURE_PROCESSING = 102;
    private final int CHANGE_EXPOSURE_OFF = 103;

    private HandlerThread detectFaceThread = null;
    private Handler detectFaceHandler = null;
    /**
     * Sequence number for thumbnail uploads. cancelUpReport resets it to 0, so each round's first
     * upload gets 1 from incrementAndGet.
     */
    private AtomicInteger imageCountRequest = new AtomicInteger(0);

    // checkPreviewSize线程
    private HandlerThread checkPreviewThread = null;
    private Handler checkPreviewHandler = null;
    /**
     * Timer that forces the resize step to complete after hookTime seconds if no changed frame is
     * confirmed.
     */
    private CountDownTimer resetPreviewSizeTimer;


    @Override
    public void onBackPressed() {
        // super handles the back press, then the user cancel is reported with code 3.
        super.onBackPressed();
        verityUserCancel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so it comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.vf_activity_face_nonfull_screen_check);

        // Prepares the static image store that later steps fill and the verify request reads.
        // onDestroy clears it.
        IntentMemoryData.initMemory();

        // 初始化
        try {
            // If either extra is missing, the field stays null. Each policy read below then throws
            // and falls back to its default.
            policyConfigForServer = (PolicyConfigForServer) getIntent().getSerializableExtra("PolicyConfigForServer");
            mIdentitySdkParams = (IdentitySdkParams) getIntent().getSerializableExtra("IdentitySdkParams");
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }


        // 默认存在一次重试机会
        try {
            // For example, "2" allows two retries. A missing or non-numeric value gives 1.
            retryCount_total_last = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_retry_count);
        } catch (Exception e) {
            retryCount_total_last = 1;
        }

        // 分辨率切换
        try {
            // Boolean.parseBoolean returns true only for "true" in any case and false otherwise,
            // so the catch covers only a missing config chain.
            resizeEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.resolutionImageFlag);
        } catch (Exception e) {
            resizeEnable = false;
        }

        try {
            nosense_timeout = Integer.parseInt(policyConfigForServer.verificationSdk.config.nosense_timeout);
        } catch (Exception e) {
            nosense_timeout = 3;
        }

        try {
            delayFrameEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.delay_frame_flag);
        } catch (Exception e) {
            delayFrameEnable = false;
        }

        try {
            delayFrameSize = Integer.parseInt(policyConfigForServer.verificationSdk.config.delay_frame_size);
        } catch (Exception e) {
            delayFrameSize = 5;
        }


        // 人脸曝光
        try {
            faceExposureEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.face_exposure_flag);
        } catch (Exception e) {
            faceExposureEnable = false;
        }

        // Built from the policy, which may be null. The helper supplies the exposure rule and
        // values used in tracking and the exposure change.
        exposureChangeHelper = new ExposureChangeHelper(policyConfigForServer);


        try {
            sceneConfig = Integer.parseInt(policyConfigForServer.verificationSdk.config.scene_config);
        } catch (Exception e) {
            sceneConfig = 1;
        }

        try {
            hookTime = Integer.parseInt(policyConfigForServer.verificationSdk.config.hook_time);
        } catch (Exception e) {
            hookTime = 2;
        }

        mFaceConfigHelper = new FaceConfigHelper();
        mTipTextHelper = new TipTextHelper();
        brightnessTools = new BrightnessTools();
        cameraChangeHelper = new CameraChangeHelper();
        loadingAnimUtils = new VerityFaceDialogAnim();

        // The tracker keeps per-attempt frame data and sends the enter event at once.
        mTrackerHelper = new TrackerFaceDialogHelper(mIdentitySdkParams);
        mTrackerHelper.trackEnter(this, policyConfigForServer);

        // The views and camera proxy are built before SDK init so they exist even if init fails
        // and the activity finishes.
        initView();

        // 初始化so
        FsEngine.getInstance().setFaceSDKCallback(this);
        boolean initResult = FsEngine.getInstance().initFaceSDKModel(this);
        // On model load failure, reports code 8 and finishes without starting the worker threads.
        if (!initResult) {
            veritySoInitFail();
            return;
        }


        // The detect thread must exist before frames can be analysed, because detectFaceFrame does
        // nothing while its handler is null.
        startDetectFaceThread();
        if (resizeEnable) {
            // The check thread exists only when resizing is enabled. sendCheckPreviewFrame does
            // nothing without it.
            startCheckPreviewThread();
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: pending UI messages are dropped, the worker threads quit, then the
        // camera, the engine and the static image store are released.
        super.onDestroy();
        destroyUIHandler();
        stopDetectFaceThread();
        stopCheckPreviewThread();
        mCameraProxy.releaseCamera();
        FsEngine.getInstance().release();
        IntentMemoryData.clearMemory();
    }

    @Override
    public void onFaceSdkInitResult(int resultCode, String resultDescription) {

    }

    /**
     * 人脸检测回调
     *
     * @param images       图片列表
     * @param imgStreams   图片byte流
     * @param faceInfoData 人脸数据
     */
    @Override
    public void onFaceDetectCallBack(List<Bitmap> images, List<byte[]> imgStreams, Bundle faceInfoData, int actionType, int resultType) {
        // Result 1001 means the action check is done. Images are stored before the UI message is
        // posted, so they are ready when the request starts.
        if (resultType == 1001) {  //检测动作完成,开始进行网络校验操作
            buildDetectSuccessData(imgStreams, faceInfoData);

            // 埋点数据整理
            mTrackerHelper.buildFaceInfoFrameSuccess(faceInfoData);
            mTrackerHelper.trackerGetFaceSDKFrameInfo();
            mTrackerHelper.trackActionEnd(this, mCurrentActionType, policyConfigForServer);
            // Moves the rest of the success flow to the main looper, where the UI and
            // performOnStopDetected run.
            performTaskUIHandler(UIHANDLER_DETECT_SUCCESS, 0, null);
        } else if (resultType == 1004) {  //检测新的动作开始
            // The first action change ends the silent phase in tracking. Later ones end the
            // previous action.
            if (isCallbackActChange.compareAndSet(false, true)) { // 第一次有动作
                mTrackerHelper.trackSilenceEnd(this, policyConfigForServer);
            } else {
                mTrackerHelper.trackActionEnd(this, mCurrentActionType, policyConfigForServer);
            }
            mTrackerHelper.trackActionBegin(this, actionType, policyConfigForServer);
            // Set after tracking the new action's start and before posting, because the
            // ACTION_CHANGE handler reads this field to pick the timeout.
            mCurrentActionType = actionType;
            performTaskUIHandler(UIHANDLER_DETECT_ACTION_CHANGE, 0, null);
        } else if (resultType == 1099
                || resultType == 1098) {
            // 1099 and 1098 end the exposure step. Both post CHANGEEXPOSURE_COMPLETE, so the
            // request goes ahead even when concat fails; only 1099 stores the concat image.
            if (resultType == 1099) {
                JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "concat done!");
                buildConcatSuccessData(imgStreams, faceInfoData);
            } else {
                JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "concat fail!");
            }

            performTaskUIHandler(UIHANDLER_CHANGEEXPOSURE_COMPLETE, 0, null);
            int imgWidth = faceInfoData.getInt("img_width", 0);
            int imgHeight = faceInfoData.getInt("img_height", 0);
            // For a 640 by 480 frame this gives "{640, 480}". Missing keys give "{0, 0}".
            String previewSizeStr = String.format("{%d, %d}", imgWidth, imgHeight);
            mTrackerHelper.onChangeExposureEnd(this, previewSizeStr,
                    exposureChangeHelper.getExposureRule(), exposureChangeHelper.getExposureCompensationValues(), policyConfigForServer);
        } else if (resultType == 1015) { //检测中断
            performTaskUIHandler(UIHANDLER_DETECT_DISCONTINUE, 0, null);
        }

        // 设置提示语
        String tipText = "";
        // After an action change, only callback 1011 updates the tip, using the current action's
        // text. During the silent phase, the callback type itself picks the text. An empty text
        // leaves the tip unchanged.
        if (isCallbackActChange.get()) {
            if (resultType != 1011) {
                return;
            }

            tipText = mTipTextHelper.getTipTextByActionType(mCurrentActionType);
            if (TextUtils.isEmpty(tipText)) {
                return;
            }
        } else {
            tipText = mTipTextHelper.getSilentTipTextByCallbackType(resultType);

            if (TextUtils.isEmpty(tipText)) {
                return;
            }
        }

        performTaskUIHandler(UIHANDLER_DETECT_TIPS_TEXT, 0, tipText);
    }

    /**
     * Stores the exposure security code and the first concat image in the static store. Failures
     * are ignored, leaving earlier values in place.
     */
    private void buildConcatSuccessData(List<byte[]> imgStreams, Bundle faceInfoData) {
        try {
            IntentMemoryData.faceExposureSecurityCode = faceInfoData.getByteArray("security_code");
        } catch (Exception e) {

        }

        try {
            if (imgStreams != null && imgStreams.size() > 0) {
                IntentMemoryData.faceExposureImgBytes = imgStreams.get(0);
            }

        } catch (Exception e) {

        }
    }

    // 构建SDK分析成功后的，data数据
    private void buildDetectSuccessData(List<byte[]> imgStreams, Bundle faceInfoData) {
        try {
            // The security code is stored only when imageCrcFlag parses as true. Otherwise the
            // previous value stays.
            if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.imageCrcFlag)) {
                IntentMemoryData.securityCode = faceInfoData.getByteArray("security_code");
            }
        } catch (Exception e) {

        }

        try {
            // Both lists are cleared first so a retry does not add to a previous round's images.
            IntentMemoryData.clearVerityFaceImgs();
            IntentMemoryData.clearFaceActivityImgs();
            // With images [a, b, c, d], the verify list gets a and d, and the action list gets b,
            // c and d. With one image only a is stored, and the action list stays empty.
            if (imgStreams != null && imgStreams.size() > 0) {
                IntentMemoryData.addVerityFaceImgs(imgStreams.get(0));  //第一张为最优图

                if (imgStreams.size() > 1) {
                    IntentMemoryData.addVerityFaceImgs(imgStreams.get(imgStreams.size() - 1)); //最后一张图片

                    for (int i = 1; i < imgStreams.size(); i++) {
                        IntentMemoryData.addFaceActivityImgs(imgStreams.get(i)); //动作验证图片
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared first so the stop below cannot show a dialog and late loader results are
        // dropped. onResume shows the interrupted dialog instead.
        isActForeground.set(false);
        // The texture view is detached here and re-added in onResume.
        textureViewParent.removeView(cameraTextureView);

        mTrackerHelper.trackerListClear();

        if (resizeEnable) {
            // Puts back the original preview size and exposure if a change was started, so the
            // next round starts from the normal camera state.
            resumePreviewSize();
        }

        if (faceExposureEnable) {
            resumeExposure();
        }

        // Drops pending UI work and cancels the verify request before the round is stopped.
        destroyUIHandler();
        destroyIdentityVerify();
        if (loadingAnimUtils != null) {
            loadingAnimUtils.animationStopVerify(animationView);
        }

        // Closes any open round with the pause reason, which clears the captured images.
        performOnStopDetected(STOP_DETECT_FOR_ACT_PAUSE);
        brightnessTools.resetOldScreenBright(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving after finish() are ignored.
        if (isFinishing()) {
            return;
        }

        // 设定人脸识别帧配置
        mPreviewData = data;
        // The first frame after a round starts pushes the face config and resumes the SDK. Mode
        // 1000 is used when no action list is configured and 1002 otherwise.
        if (isDetectOpenResume.compareAndSet(true, false)) {
            Bundle configParams = new Bundle();
            int[] faceAction = changeFaceDetectActions(faceActionsRulesPosition);
            configParams.putInt("liveMode", faceAction == null ? 1000 : 1002);
            Bundle faceData = mFaceConfigHelper.buildServerFaceConfig(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), faceAction);

            FsEngine.getInstance().setFaceSDKConfig(faceData);
            FsEngine.getInstance().detectFaceSDKResume();
        } else {
            try {
                // Uses the camera's current preview size, which may differ from the proxy's size
                // during a resize. If reading parameters throws, the method returns before the
                // buffer is handed back.
                Camera.Size size = camera.getParameters().getPreviewSize();
                detectFaceFrame(data, size.width, size.height);
            } catch (Exception e) {
                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "maybe camera is in a bad state.!", e);
                return;
            }
        }

        // 分辨率切换的校验处理
        int stateCheckSize = changePreviewSizeState.get();
        // Frames go to the size checker only in the START and END states, that is, after a resize
        // begins and before it is confirmed.
        if (resizeEnable && stateCheckSize >= CHANGE_PREVIEW_SIZE_STATE_START && stateCheckSize < CHANGE_PREVIEW_SIZE_STATE_COMPLETED) {
            sendCheckPreviewFrame(data);
        }
        // Hands the frame buffer back to the camera for the next preview callback.
        camera.addCallbackBuffer(data);
    }

    /**
     * 开始检测
     */
    private void performDetectInitAndStart() {
        // Resets per-round counters and flags. Both change states go back to INITIAL, and frames
        // queued from a previous round are removed.
        delayFrameCount = 0;

        // 重置标志位
        isDetectOpenResume.set(true);
        isDetectOpenFrame.set(true);
        clearFaceMessages();
        isCallbackActChange.set(false);
        changePreviewSizeState.set(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
        changeExposureState.set(CHANGE_EXPOSURE_STATE_INITIAL);
        if (detectFaceHandler != null) {
            detectFaceHandler.removeMessages(DETECT_FACE);
        }

        // 开启检测超时计时
        try {
            sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_face_detection_timeout);
        } catch (Exception e) {
            sdk_face_detection_timeout = 10;
        }
        // Action type 1000 makes a timeout be tracked as a silent-phase timeout.
        countDownTimerDetectStart(sdk_face_detection_timeout, 1000);

        // 上报图片
        try {
            // Thumbnail upload starts only when the policy enables it. A missing config is
            // ignored.
            openUpReport(policyConfigForServer.verificationSdk.config.sdk_verification_report_enable);
        } catch (Exception e) {

        }

        // 更新UI提示
        try {
            // Strategy "1" counts only the silent step. Otherwise it adds the current rule's
            // action count: with two actions the text reads "(1/3)". If the rules are missing, the
            // step text is hidden.
            int stepsTotal = 1;
            detectFaceCurrentStep = 1;  //静默验证
            if (!policyConfigForServer.verificationSdk.config.sdk_face_identify_strategy.equals("1")) {
                stepsTotal += policyConfigForServer.faceSdk.config.face_action_rules.get(faceActionsRulesPosition).face_actions.size();
            }
            String tipText = "请保持不动";
            String stepText = "刷脸认证中(" + detectFaceCurrentStep + "/" + stepsTotal + ")";
            setTipsAndStepText(tipText, stepText, View.VISIBLE);
        } catch (Exception e) {
            setTipsAndStepText("请保持不动", "faceRulesError", View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActForeground.set(true);
        // Reattaches the preview view removed in onPause.
        textureViewParent.addView(cameraTextureView);
        if (isFirstInPage.compareAndSet(true, false)) { //第一次进入页面，直接开始启动
            performDetectInitAndStart();
        } else {
            //已回调校验成功时不再提示中断
            if (isVerifySuccessCallback.get()) {
                isVerifySuccessCallback.set(false);
            } else {
                showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, "验证中断，请重试");
            }

            //网络校验是否在进行中
            isReqNetVerifyProcess.set(false);
        }

        // 拉起屏幕亮度
        boolean isSuccess = brightnessTools.setOpenBackgroundLight(this);
        mIdentitySdkParams.setNolight(!isSuccess);
    }

    private void verityUserCancel() {
        Bundle bundle = new Bundle();
        // Tracks rejection with reason 3 and reports code 3 with an empty bundle.
        mTrackerHelper.allRejectFaceFinish(this, retryCount_point, 3, policyConfigForServer);
        VerityFaceEngine.getInstance().callbackFinishSDK(3, "user cancel", mIdentitySdkParams.getVerifyToken(), bundle);
        finish();
    }

    private void verityFail() {
        Bundle bundle = new Bundle();
        // Reports code 1 with the last server code and message.
        bundle.putString(serverCode_Key, mSeverCode + "");
        mTrackerHelper.allRejectFaceFinish(this, retryCount_point, 1, policyConfigForServer);
        VerityFaceEngine.getInstance().callbackFinishSDK(1, serverErrorMsg, mIdentitySdkParams.getVerifyToken(), bundle);
        finish();
    }

    private void veritySoInitFail() {
        // Reports code 8 when the face model cannot be loaded.
        VerityFaceEngine.getInstance().callbackFinishSDK(8, "model load failed", mIdentitySdkParams.getVerifyToken(), new Bundle());
        finish();
    }

    private void veritySuccessFinish() {
        Bundle bundle = new Bundle();
        // Reports code 0 with the server code, after the success animation delay.
        bundle.putString(serverCode_Key, mSeverCode + "");
        VerityFaceEngine.getInstance().callbackFinishSDK(0, "verity Success", mIdentitySdkParams.getVerifyToken(), bundle);
        finish();
    }


    private void initView() {
        img_btn_close = findViewById(R.id.img_btn_close);
        detect_tips_txtId = findViewById(R.id.detect_tips_txtId);
        detect_step_txtId = findViewById(R.id.detect_step_txtId);
        loading_cover_bg = findViewById(R.id.loading_cover_bg);
        progressView = findViewById(R.id.progress);
        animationView = findViewById(R.id.animation_view);
        faceCheck_non_full_screen = findViewById(R.id.faceCheck_non_full_screen);
        faceCheck_Layout = findViewById(R.id.faceCheck_Layout);
        mPreviewCoverIv = findViewById(R.id.previewview_cover_iv);
        textureViewParent = findViewById(R.id.preview_parent);
        // The camera preview view is built in code rather than in the layout. onResume and onPause
        // add and remove it from preview_parent.
        cameraTextureView = new FsAllPreviewCameraTextureView(this);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        cameraTextureView.setLayoutParams(params);
        // The proxy comes from the texture view, and this activity becomes its preview callback,
        // so frames reach onPreviewFrame.
        mCameraProxy = cameraTextureView.getCameraProxy();
        mCameraProxy.setPreviewCallback(this);

        findShowClose();
    }

    private void findShowClose() {
        img_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the cancel, then tracks the exit click.
                verityUserCancel();
                mTrackerHelper.trackClickExitButton(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
            }
        });

        faceCheck_non_full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the screen area reveals the close button before the timeout.
                img_btn_close.setVisibility(View.VISIBLE);
            }
        });

        // After nosense_timeout seconds (3 gives 3000 ms), the close button is shown unless a
        // warning dialog is showing, because showDialogForType hides it.
        img_btn_close.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (warnDialog != null && warnDialog.isShowing()) {
                    return;
                }

                img_btn_close.setVisibility(View.VISIBLE);
            }
        }, nosense_timeout * 1000);
    }

    /**
     * An empty tips or step string leaves that text unchanged. A negative stepShow leaves the step
     * visibility unchanged.
     */
    private void setTipsAndStepText(String tips, String step, int stepShow) {
        if (!TextUtils.isEmpty(tips)) {
            detect_tips_txtId.setText(tips);
        }

        if (!TextUtils.isEmpty(step)) {
            detect_step_txtId.setText(step);
        }

        if (stepShow >= 0) {
            detect_step_txtId.setVisibility(stepShow);
        }
    }

    private void performDetectTryAgain() {
        faceCheck_Layout.setVisibility(View.VISIBLE);
        loading_cover_bg.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        img_btn_close.setVisibility(View.VISIBLE);
        // Uses up one retry and moves to the next attempt number before tracking it.
        retryCount_total_last--;
        retryCount_point++;
        mTrackerHelper.trackTryAgain(this, retryCount_point, policyConfigForServer);
        mTrackerHelper.trackerListClear();
        try {
            // The rule index advances but stops at the last one: with three rules the rounds use
            // 0, 1, 2, 2.
            if (faceActionsRulesPosition < policyConfigForServer.faceSdk.config.face_action_rules.size() - 1) {
                faceActionsRulesPosition++;
            }
        } catch (Exception ignore) {
        }

        // Camera changes from the previous round are undone before the new round starts.
        if (resizeEnable) {
            resumePreviewSize();
        }

        if (faceExposureEnable) {
            resumeExposure();
        }

        hideCover();
        performDetectInitAndStart();
        // Each retry gets a new local session ID.
        mIdentitySdkParams.buildLocalSessionId();
    }

    private void showWarn(int dialogType, int dialogMsgType, String dialogMsg) {
        // No dialog is shown in the background. onResume handles the interruption prompt.
        if (!isActForeground.get()) {
            return;
        }

        // A response-error dialog appears only if a request was outstanding, and showing it clears
        // that flag so one response gives at most one dialog.
        if (dialogMsgType == PERFORM_RESUME
                || dialogMsgType == PERFORM_TIMEOUT
                || dialogMsgType == PERFORM_DISCONTINUE
                || (dialogMsgType == PERFORM_RESPONSE_ERROR && isReqNetVerifyProcess.compareAndSet(true, false))) {
            showDialogForType(dialogType, dialogMsg);
        }
    }

    private void closeWarnDialog() {
        if (warnDialog != null) {
            warnDialog.dismiss();
            warnDialog = null;
        }
    }

    private void showDialogForType(int dialogType, String dialogMsg) {
        if (isFinishing()) {
            return;
        }

        // While a dialog is showing, a new message is ignored. The same dialog object is reused
        // until closeWarnDialog clears it.
        if (warnDialog != null && warnDialog.isShowing()) {
            return;
        }

        if (warnDialog == null) {
            warnDialog = new VerityFaceDialog(this);
        }

        warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back in the dialog closes it and reports a user cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWarnDialog();
                    verityUserCancel();
                    return true;
                }
                return false;
            }
        });

        boolean isSingle = dialogType == DIALOG_SINGLE;
        // DIALOG_TO_LINK labels the positive button as "more info". The other types label it as
        // "try again".
        String msgPositive = dialogType == DIALOG_TO_LINK ? "更多信息" : "再试一次";
        warnDialog.setMessage(dialogMsg)
                .setNegtive("取消")
                .setSingle(isSingle)
                .setPositive(msgPositive)
                .setSureKnow("我知道了")
                .setOnClickBottomListener(new VerityFaceDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The link option opens the guide page and leaves the dialog open.
                        if (dialogType == DIALOG_TO_LINK) {
                            VerifyFAQWebActivity.intentTo(VerityFaceDialogActivity.this, policyConfigForServer.verificationSdk.config.new_guide_link);
                            mTrackerHelper.trackClickMore(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
                        } else {
                            // Retry restarts detection, then closes the dialog.
                            performDetectTryAgain();
                            closeWarnDialog();
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        closeWarnDialog();
                        verityUserCancel();
                        mTrackerHelper.trackClickExitDialogue(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
                    }

                    @Override
                    public void onSureKnowClick() {
                        // The acknowledge button ends the flow as a failure with the server
                        // message.
                        closeWarnDialog();
                        verityFail();
                    }
                });

        if (!isFinishing() && !warnDialog.isShowing()) {
            warnDialog.show();
            // The detection layout and close button are hidden while the dialog is up.
            // performDetectTryAgain shows them again.
            faceCheck_Layout.setVisibility(View.INVISIBLE);
            img_btn_close.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With the default of one retry, the first failure offers "try again". Once that retry is
     * used, the count is 0 and only the single-button style is offered.
     */
    private int getDialogStyleForRetryCount() {
        int dialogStyle = DIALOG_TRY_AGAIN;
        if (retryCount_total_last > 0) {
            dialogStyle = DIALOG_TRY_AGAIN;
        } else {
            dialogStyle = DIALOG_SINGLE;
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "no retry times!");
        }

        return dialogStyle;
    }

    /**
     * 设置动作组合
     */
    private int[] changeFaceDetectActions(int position) {
        int[] actions = null;
        try {
            List<String> actionsConfig = policyConfigForServer.faceSdk.config.face_action_rules.get(position).face_actions;
            if (actionsConfig != null && actionsConfig.size() > 0) {
                actions = new int[actionsConfig.size()];
                for (int i = 0; i < actionsConfig.size(); i++) {
                    actions[i] = Integer.parseInt(actionsConfig.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return actions;
    }

    private void startCheckPreviewThread() {
        if (checkPreviewThread == null) {
            // The named thread and its handler are created only once. The handler runs
            // CheckPreviewSizeHandlerCallback on that thread.
            checkPreviewThread = new HandlerThread("checkPreviewSize");
        }
        checkPreviewThread.start();

        if (checkPreviewHandler == null) {
            checkPreviewHandler = new Handler(checkPreviewThread.getLooper(), new CheckPreviewSizeHandlerCallback());
        }
    }

    private void stopCheckPreviewThread() {
        if (checkPreviewThread != null) {
            // Quits the looper, then drops queued frames and clears both references.
            checkPreviewThread.quit();
            checkPreviewThread = null;
        }

        if (checkPreviewHandler != null) {
            checkPreviewHandler.removeCallbacksAndMessages(null);
            checkPreviewHandler = null;
        }
    }

    private void sendCheckPreviewFrame(byte[] data) {
        if (checkPreviewHandler != null) {
            // Each frame is queued as a message whose obj is the frame array itself.
            Message message = checkPreviewHandler.obtainMessage();
            message.obj = data;
            checkPreviewHandler.sendMessage(message);
        }
    }

    private void startDetectFaceThread() {
        if (detectFaceThread == null) {
            // The detect thread serialises all FsEngine frame and exposure calls.
            detectFaceThread = new HandlerThread("detect");
        }
        detectFaceThread.start();

        if (detectFaceHandler == null) {
            detectFaceHandler = new Handler(detectFaceThread.getLooper(), new DetectFaceHandlerCallback());
        }
    }

    private void stopDetectFaceThread() {
        if (detectFaceThread != null) {
            detectFaceThread.quit();
            detectFaceThread = null;
        }

        if (detectFaceHandler != null) {
            detectFaceHandler.removeCallbacksAndMessages(null);
            detectFaceHandler = null;
        }
    }

    /**
     * 人脸检测识别帧
     */
    private void detectFaceFrame(byte[] data, int width, int height) {
        int phase = 0;
        if (detectFaceHandler != null) {
            // While exposure is ON, frames are tagged for the exposure phase. Otherwise they go to
            // normal detection.
            phase = changeExposureState.get() == CHANGE_EXPOSURE_STATE_ON ? CHANGE_EXPOSURE_PROCESSING : DETECT_FACE;
            Message msg = detectFaceHandler.obtainMessage(phase);
            msg.arg1 = width;
            msg.arg2 = height;
            msg.obj = data;
            detectFaceHandler.sendMessage(msg);
        }
    }

    /**
     * Stops uploads at once and resets the sequence counter for the next round.
     */
    private void cancelUpReport() {
        if (imageCountRequest != null) {
            imageCountRequest.set(0);
        }
        if (upReportPool != null) {
            upReportPool.shutdownNow();
            upReportPool = null;
        }
    }

    private void openUpReport(boolean isOpen) {
        if (!isOpen) {
            return;
        }

        // Default interval is 3 seconds. A value of "5" uploads at 0, 5, 10 seconds and so on,
        // with sequence numbers 1, 2, 3.
        int upReportImgTime = 3;
        try {
            upReportImgTime = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_report_thumbnail_interval);
        } catch (Exception e) {

        }
        // Any earlier schedule is stopped first, so only one upload loop runs.
        cancelUpReport();

        if (upReportPool == null) {
            upReportPool = Executors.newScheduledThreadPool(1);
        }

        upReportPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Uploads the latest frame with the proxy's preview size and rotation. Nothing is
                // sent before the first frame arrives.
                if (mPreviewData != null) {
                    ThumbnailUpReportProtocol.uploadVerifyRecord(VerityFaceDialogActivity.this, mPreviewData, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), imageCountRequest.incrementAndGet(), mCameraProxy.getDegrees_for_pre(), false, "", mIdentitySdkParams);
                }
            }
        }, 0, upReportImgTime, TimeUnit.SECONDS);
    }

    private void checkVerifyResponse(Bundle bundle) {
        if (loadingAnimUtils != null) {
            loadingAnimUtils.animationStopVerify(animationView);
        }
        // A missing decrypted result is treated as a system error, subject to the
        // request-in-flight check in showWarn.
        IdentityResultIn obj = (IdentityResultIn) bundle.getSerializable("resultDecrypt");
        if (obj == null) {
            showWarn(getDialogStyleForRetryCount(), PERFORM_RESPONSE_ERROR, "系统异常，请稍后再试");
            return;
        }
        IdentityResultIn.Data data = obj.getData();
        mSeverCode = obj.getCode();
        if (obj.getCode() == 0) {
            if (data != null) {
                mTrackerHelper.trackPass(this, retryCount_point, data.getVerifyId(), policyConfigForServer);
            }

            // Success moves the UI on only if a request was outstanding. Tracking of the pass runs
            // regardless.
            if (isReqNetVerifyProcess.compareAndSet(true, false)) {
                performTaskUIHandler(UIHANDLER_VERIFY_SUCCESS, 0, null);
            }

            mTrackerHelper.trackAllPass(this, retryCount_point, policyConfigForServer);
        } else {
            if (data != null) {
                mTrackerHelper.trackReject(this, retryCount_point, mSeverCode, data.getVerifyId(), policyConfigForServer);
            }

            // The message shown is the prompt message if present, else the top-level message, else
            // the generic system error text.
            if (data != null && !TextUtils.isEmpty(data.getPromptMsg())) {
                serverErrorMsg = data.getPromptMsg();
            } else {
                serverErrorMsg = TextUtils.isEmpty(obj.getMsg()) ? "系统异常，请稍后再试" : obj.getMsg();
            }

            // These codes show the single-button dialog whatever retries remain. 1103 shows the
            // guide-link dialog. Any other code follows the retry count.
            if (mSeverCode == 1160
                    || mSeverCode == 1159
                    || mSeverCode == 1183
                    || mSeverCode == 1161
                    || mSeverCode == 50
                    || mSeverCode == 1187
                    || mSeverCode == 1154
                    || mSeverCode == 108
                    || mSeverCode == 1186) {
                showWarn(DIALOG_SINGLE, PERFORM_RESPONSE_ERROR, serverErrorMsg);
            } else if (mSeverCode == 1103) {
                showWarn(DIALOG_TO_LINK, PERFORM_RESPONSE_ERROR, serverErrorMsg);
            } else {
                showWarn(getDialogStyleForRetryCount(), PERFORM_RESPONSE_ERROR, serverErrorMsg);
            }
        }
    }

    /**
     * Replaces any running timer. For example, 10 gives a 10000 ms countdown. actionType only
     * picks the timeout tracking event, with 1000 meaning the silent phase.
     */
    public void countDownTimerDetectStart(int second, int actionType) {
        countDownTimerDetectCancel();
        if (mDetectFrameTimer == null) {
            mDetectFrameTimer = new CountDownTimer(second * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isFinishing()) {
                        return;
                    }
                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }

                    // Timeout stops the round first. The tracking below runs even if the round was
                    // already stopped.
                    performOnStopDetected(STOP_DETECT_FOR_TIMEOUT);
                    mTrackerHelper.trackDetectTimeout(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
                    if (1000 == actionType) {
                        mTrackerHelper.silenceDetectTimeout(VerityFaceDialogActivity.this, retryCount_point, policyConfigForServer);
                    } else {
                        mTrackerHelper.trackActionFail(VerityFaceDialogActivity.this, mCurrentActionType, policyConfigForServer);
                    }
                }
            }.start();
        }
    }

    public void countDownTimerDetectCancel() {
        if (mDetectFrameTimer != null) {
            mDetectFrameTimer.cancel();
            mDetectFrameTimer = null;
        }
    }

    /**
     * Removes queued normal frames so the detector always works on recent data instead of a
     * backlog.
     */
    private void clearFaceMessages() {
        if (detectFaceHandler != null) {
            detectFaceHandler.removeMessages(DETECT_FACE);
        }
    }

    private void performOnStopDetected(int type) {
        // Only the first stop reason in a round acts: if a timeout and a discontinue both arrive,
        // the later one is ignored. Each reason stops uploads and the timeout timer.
        if (isDetectOpenFrame.compareAndSet(true, false)) {
            cancelUpReport();
            countDownTimerDetectCancel();
            switch (type) {
                case STOP_DETECT_FOR_SUCCESS:
                    // After success, the resize runs first if enabled, then exposure, and the
                    // request is sent only when neither is needed.
                    if (resizeEnable) { // 需要切换分辨率
                        performChangePreviewSize();
                    } else if (faceExposureEnable) { // 需要进行人脸曝光
                        performChangeExposure();
                    } else {
                        performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
                    }
                    break;
                case STOP_DETECT_FOR_TIMEOUT:
                    // Timeout and discontinue discard the captured images, so a retry must capture
                    // new ones.
                    IntentMemoryData.clearVerityFaceImgs();
                    IntentMemoryData.clearFaceActivityImgs();
                    String mainTipMsg = "刷脸超时，请再试一次";
                    showWarn(getDialogStyleForRetryCount(), PERFORM_TIMEOUT, mainTipMsg);
                    break;
                case STOP_DETECT_FOR_ACT_PAUSE:
                    // Clears the request flag before warning, so a response-error dialog cannot
                    // follow the pause.
                    isReqNetVerifyProcess.set(false);
                    String actPauseMsg = "验证中断，请重试";
                    showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, actPauseMsg);
                    IntentMemoryData.clearVerityFaceImgs();
                    IntentMemoryData.clearFaceActivityImgs();
                    break;
                case STOP_DETECT_FOR_ACT_DISCONTINUE:
                    IntentMemoryData.clearVerityFaceImgs();
                    IntentMemoryData.clearFaceActivityImgs();
                    mTrackerHelper.trackActionBreak(this, mCurrentActionType, policyConfigForServer);
                    String discontinueMsg = "人脸出框，请重试";
                    showWarn(getDialogStyleForRetryCount(), PERFORM_DISCONTINUE, discontinueMsg);
                    break;
            }
        }
    }

    /**
     * Runs on the detect thread and handles normal frames and the three exposure phases, in queue
     * order.
     */
    public class DetectFaceHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            int phase = msg.what;
            switch (phase) {
                case DETECT_FACE:
                    // Normal frames are analysed only while a round is open. They use the proxy's
                    // preview size, and frames still queued after one is processed are dropped.
                    if ((msg.obj != null) && isDetectOpenFrame.get()) {
                        Bundle faceInfo = new Bundle();
                        faceInfo.putInt("face_img_width", mCameraProxy.getmPreviewWidth());
                        faceInfo.putInt("face_img_height", mCameraProxy.getmPreviewHeight());
                        faceInfo.putBoolean("cameraFaceIsFront", true);
                        byte[] nv21Data = (byte[]) msg.obj;
                        if (null != nv21Data && 0 != nv21Data.length) {
                            Bundle resultBundle = FsEngine.getInstance().detectFaceSDKFrame(nv21Data, faceInfo);
                            mTrackerHelper.buildTrackerFaceFrameDataFaceInfoList(resultBundle);
                            clearFaceMessages();
                        }
                    }
                    break;
                // Turns concat on, starts the exposure change, and once it completes moves the
                // state from ON to OFF and queues the OFF message. The compareAndSet means only
                // one completion acts.
                case CHANGE_EXPOSURE_ON:
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "set face sdk concat control ON");
                    FsEngine.getInstance().setFaceSDKConcatControl(1);
                    mTrackerHelper.onChangeExposureBegin(VerityFaceDialogActivity.this, policyConfigForServer);
                    exposureChangeHelper.changeExposure(mCameraProxy, new ExposureChangeHelper.ExposureChangeCallback() {
                        @Override
                        public void onCompleted() {
                            if (!isFinishing() && changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_ON, CHANGE_EXPOSURE_STATE_OFF)) {
                                if (detectFaceHandler != null) {
                                    Message message = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_OFF);
                                    detectFaceHandler.sendMessage(message);
                                }
                            }
                        }
                    });

                    break;
                // Turns concat off. The SDK's 1099 or 1098 callback then ends the step.
                case CHANGE_EXPOSURE_OFF:
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "set face sdk concat control OFF");
                    FsEngine.getInstance().setFaceSDKConcatControl(0);
                    break;
                // During exposure, frames are analysed with the camera's own size from the message
                // args. The result is not tracked, and frames are not dropped as in normal
                // detection.
                case CHANGE_EXPOSURE_PROCESSING:
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "detect face sdk frame for exposure");
                    if ((msg.obj != null) && changeExposureState.get()
                            == CHANGE_EXPOSURE_STATE_ON) {
                        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, String.format("face image width=%d, height=%d", msg.arg1, msg.arg2));
                        Bundle faceInfo = new Bundle();
                        faceInfo.putInt("face_img_width", msg.arg1);
                        faceInfo.putInt("face_img_height", msg.arg2);
                        faceInfo.putBoolean("cameraFaceIsFront", true);
                        byte[] nv21Data = (byte[]) msg.obj;
                        if (null != nv21Data && 0 != nv21Data.length) {
                            FsEngine.getInstance().detectFaceSDKFrame(nv21Data, faceInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    }

    /**
     * Runs on the check-preview thread. Each frame is tested for the new size, and the first
     * confirming frame completes the resize step.
     */
    public class CheckPreviewSizeHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            byte[] data = (byte[]) msg.obj;
            if (null == data || data.length <= 0) {
                return false;
            }

            if (cameraChangeHelper.checkSizeChange(data)) {
                // Without delay, the first changed frame confirms the resize. With delay, the
                // frame where the count reaches delayFrameSize confirms it.
                if (!delayFrameEnable || ++delayFrameCount == delayFrameSize) {
                    // Confirmation works only after the change call has returned (END). The image
                    // is then saved with the preview rotation and the UI is told to continue.
                    if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END, CHANGE_PREVIEW_SIZE_STATE_COMPLETED)) {
                        IntentMemoryData.resizeImg = null;
                        boolean result = cameraChangeHelper.saveReSizeImg(data, mCameraProxy.getDegrees_for_pre());
                        mTrackerHelper.trackPreviewResizeCheckSucc(VerityFaceDialogActivity.this, "check reSizeSuccess ：" + result, policyConfigForServer);

                        performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
                    }
                }
            }

            return false;
        }
    }



    private void performChangePreviewSize() {
        // Runs once per round. The timeout timer starts before the change so a stalled change
        // still completes after hookTime seconds, for example 2.
        if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_INITIAL, CHANGE_PREVIEW_SIZE_STATE_START)) {
            resetPreviewSizeTimerStart(hookTime);
            mTrackerHelper.trackPerformPreviewSizeChange(this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), policyConfigForServer);
            try {
                cameraChangeHelper.changeCameraPreviewSize(mCameraProxy.getCamera(), this, policyConfigForServer, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), new CameraChangeHelper.CameraPreviewChangeInter() {
                    @Override
                    public void previewChangeCallback(List<Camera.Size> cameraPreviewSizeList, int previewWidthTemp, int previewHeightTemp, String size) {
                        try {
                            mTrackerHelper.trackerSupportList(VerityFaceDialogActivity.this, cameraPreviewSizeList, size, policyConfigForServer);
                            mTrackerHelper.changePreviewSizeFinish(VerityFaceDialogActivity.this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), previewWidthTemp, previewHeightTemp, policyConfigForServer);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                // A failed change is only tracked. The state still moves to END, and the timer or
                // checker completes it.
                mTrackerHelper.changePreviewSizeException(this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), e, policyConfigForServer);
            }

            // END lets the checker accept frames. The compareAndSet leaves COMPLETED untouched if
            // the timer already fired.
            changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START, CHANGE_PREVIEW_SIZE_STATE_END);
        }
    }

    private void resetPreviewSizeTimerStart(int second) {
        resetPreviewSizeTimerCancel();

        if (resetPreviewSizeTimer == null) {
            resetPreviewSizeTimer = new CountDownTimer(second * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }

                    // If neither the checker nor an earlier timer completed the step, it is forced
                    // to COMPLETED and the flow continues, so the request is sent even without a
                    // confirmed frame.
                    if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START, CHANGE_PREVIEW_SIZE_STATE_COMPLETED)
                            || changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END, CHANGE_PREVIEW_SIZE_STATE_COMPLETED)) {
                        mTrackerHelper.trackPreviewResizeTimeout(VerityFaceDialogActivity.this, "超时", policyConfigForServer);
                        performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
                    }
                }
            }.start();
        }
    }

    private void resetPreviewSizeTimerCancel() {
        if (resetPreviewSizeTimer != null) {
            resetPreviewSizeTimer.cancel();
            resetPreviewSizeTimer = null;
        }
    }

    private void performChangeExposure() {
        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "perform change exposure ...");
        // Runs once per round. The exposure work itself runs on the detect thread so it is ordered
        // with the frames.
        if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_INITIAL, CHANGE_EXPOSURE_STATE_ON)) {
            if (detectFaceHandler != null) {
                Message message = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_ON);
                detectFaceHandler.sendMessage(message);
            }
        }
    }

    private void resumePreviewSize() {
        // The camera is reset only if a change was started. The state always returns to INITIAL.
        if (changePreviewSizeState.get() >= CHANGE_PREVIEW_SIZE_STATE_START) {
            cameraChangeHelper.resumePreviewSize(mCameraProxy.getCamera(), this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
        }
        changePreviewSizeState.set(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
    }

    private void resumeExposure() {
        // Camera exposure is restored only while the change is ON. The helper is cancelled and the
        // state reset in every case.
        if (changeExposureState.get() == CHANGE_EXPOSURE_STATE_ON) {
            exposureChangeHelper.resumeExposure(mCameraProxy);
        }
        exposureChangeHelper.cancel();
        changeExposureState.set(CHANGE_EXPOSURE_STATE_INITIAL);
    }

    /************************************************  UI Handler  *********************************************************/
    private void createUIHandler() {
        if (uiHandler == null) {
            // Bound to the main looper, so every UI message runs on the main thread.
            uiHandler = new Handler(getMainLooper(), new UIHandlerCallback());
        }
    }

    private void destroyUIHandler() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Recreates the handler if it was destroyed, so a post after onPause still runs. The local
     * copy is used after the null check.
     */
    private void performTaskUIHandler(int what, long delay, Object data) {
        createUIHandler();
        Handler handler = uiHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(what);
        message.obj = data;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Main-thread dispatcher for the detection, resize, exposure and verify steps.
     */
    public class UIHandlerCallback implements Handler.Callback {

        private UIHandlerCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UIHANDLER_VERIFY_FINISH:
                    loadingAnimUtils.animationStopVerify(animationView);
                    // Set before finishing so a following onResume does not show the interrupted
                    // dialog.
                    isVerifySuccessCallback.set(true);
                    veritySuccessFinish();
                    break;
                case UIHANDLER_REQ_VERIFY:
                    progressView.setVisibility(View.GONE);
                    // Starts a request only if none is outstanding. A second post during a pending
                    // request does nothing.
                    if (isReqNetVerifyProcess.compareAndSet(false, true)) {
                        requestIdentityVerify();
                        loadingAnimUtils.animationReqVerityProcess(animationView);
                    }
                    break;
                case UIHANDLER_VERIFY_SUCCESS:
                    setTipsAndStepText("刷脸认证成功", "", View.INVISIBLE);
                    loadingAnimUtils.animationReqVeritySuccess(animationView);
                    // The success text and animation stay for 1500 ms before the result is
                    // reported.
                    performTaskUIHandler(UIHANDLER_VERIFY_FINISH, 1500, null);
                    break;
                case UIHANDLER_DETECT_SUCCESS:
                    setTipsAndStepText("刷脸认证中", "请勿退出", View.INVISIBLE);
                    progressView.setVisibility(View.GONE);
                    loadingAnimUtils.animationReqVerityProcess(animationView);
                    // Freezes the last frame on screen, then closes the round with the success
                    // reason.
                    showCover();
                    performOnStopDetected(STOP_DETECT_FOR_SUCCESS);
                    break;
                case UIHANDLER_DETECT_DISCONTINUE:
                    performOnStopDetected(STOP_DETECT_FOR_ACT_DISCONTINUE);
                    break;
                case UIHANDLER_DETECT_ACTION_CHANGE:
                    try {
                        // Actions 1002 to 1005 use their own policy timeout. Other types keep the
                        // current value, and a bad value falls back to 10 seconds.
                        if (mCurrentActionType == 1002) {
                            sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1002);
                        } else if (mCurrentActionType == 1003) {
                            sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1003);
                        } else if (mCurrentActionType == 1004) {
                            sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1004);
                        } else if (mCurrentActionType == 1005) {
                            sdk_face_detection_timeout = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1005);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sdk_face_detection_timeout = 10;
                    }
                    countDownTimerDetectStart(sdk_face_detection_timeout, mCurrentActionType);
                    // With two actions, the total is 3, and the first action change shows "(2/3)".
                    int stepsTotal = policyConfigForServer.faceSdk.config.face_action_rules.get(faceActionsRulesPosition).face_actions.size() + 1;
                    detectFaceCurrentStep += 1;
                    String stepText = "刷脸认证中(" + detectFaceCurrentStep + "/" + stepsTotal + ")";
                    setTipsAndStepText("", stepText, View.VISIBLE);
                    break;
                case UIHANDLER_DETECT_TIPS_TEXT:
                    Object tipText = msg.obj;
                    if (tipText != null) {
                        String text = tipText.toString();
                        detect_tips_txtId.setText(text);
                    }
                    break;
                case UIHANDLER_CHANGEPREVIEW_COMPLETE:
                    // With exposure enabled, the new preview size is kept through the exposure
                    // step and restored when it ends. Otherwise it is restored now and the request
                    // starts.
                    if (faceExposureEnable) {
                        performChangeExposure();
                    } else {
                        resumePreviewSize();
                        performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
                    }
                    break;
                case UIHANDLER_CHANGEPREVIEW_RESUME:
                    hideCover();
                    break;
                case UIHANDLER_CHANGEEXPOSURE_COMPLETE:
                    // After exposure, both camera changes are undone before the request.
                    if (resizeEnable) {
                        resumePreviewSize();
                    }

                    resumeExposure();
                    performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
                    break;
                default:
                    break;
            }
            return false;
        }
    }


    /**
     * Converts the latest NV21 frame to a bitmap, rotates it by the negative preview angle, and
     * shows it over the preview. A failed conversion leaves the cover image hidden, while the
     * loading background is still shown.
     */
    private void showCover() {
        if (mPreviewCoverIv.getVisibility() != View.VISIBLE) {
            Bitmap bitmap = ImageUtils.nv21ToBitmap(this, mPreviewData, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
            bitmap = ImageUtils.rotateBitmap(bitmap, -mCameraProxy.getDegrees_for_pre());
            if (null != bitmap) {
                mPreviewCoverIv.setImageBitmap(bitmap);
                mPreviewCoverIv.setVisibility(View.VISIBLE);
            }
        }
        if (loading_cover_bg.getVisibility() != View.VISIBLE) {
            loading_cover_bg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading background and the frozen frame so the live preview shows again.
     */
    private void hideCover() {
        if (loading_cover_bg.getVisibility() == View.VISIBLE) {
            loading_cover_bg.setVisibility(View.INVISIBLE);
        }

        if (mPreviewCoverIv.getVisibility() == View.VISIBLE) {
            mPreviewCoverIv.setVisibility(View.INVISIBLE);
        }
    }

    private void destroyIdentityVerify() {
        // Cancels the verify loader so its result is not delivered.
        getSupportLoaderManager().destroyLoader(LOADER_ID_CODE);
    }

    private void requestIdentityVerify() {
        // restartLoader drops any earlier loader with this ID and starts a new RequestVerifyLoader
        // built from the current params.
        getSupportLoaderManager().restartLoader(LOADER_ID_CODE, null, requestIdentityVerifyCallbacks);
    }
}
