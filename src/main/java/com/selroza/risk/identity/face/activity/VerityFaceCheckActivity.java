/*
 * Runs a camera face liveness check and hands the result back through VerityFaceEngine callbacks.
 * onCreate reads the policy config from the launching intent. onResume builds the views and
 * camera, and the first preview frame creates a background FaceDetector that receives every later
 * frame. Detector callbacks drive the progress ring, tip text and per-action countdowns under
 * mCountDownTimerLock. When frames are selected, an optional colorful stage and an optional
 * preview-resize stage run, then handleFrameDetectEnd starts the verify loader and the image
 * service. Shared static buffers in IntentMemoryData and TrackerFaceFrameData carry the images and
 * tracking data, and retryCount_total_last limits how many times tryAgain can restart detection.
 */
package com.selroza.risk.identity.face.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.fenrelin.fcsdk.FsEngine;
import com.fenrelin.fcsdk.FsEngineCallback;
import com.fenrelin.fcsdk.bean.FsSDKFrameInfo;
import com.fenrelin.fcsdk.camera.FsCameraProxy;
import com.fenrelin.fcsdk.camera.FsAllPreviewCameraTextureView;
import com.selroza.risk.identity.face.R;
import com.selroza.risk.identity.face.VerityFaceEngine;
import com.selroza.risk.identity.face.bean.FaceInfo;
import com.selroza.risk.identity.face.bean.FaceRect;
import com.selroza.risk.identity.face.bean.FrameInfo;
import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.JDCNSize;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.bean.TrackerFaceFrameData;
import com.selroza.risk.identity.face.biz.FaceConfigHelper;
import com.selroza.risk.identity.face.biz.TipTextHelper;
import com.selroza.risk.identity.face.biz.TrackerHelper;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.detector.FaceDetector;
import com.selroza.risk.identity.face.detector.FsPerFrameCallback;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.pool.FaceDetectStatusPool;
import com.selroza.risk.identity.face.pool.FsThreadPool;
import com.selroza.risk.identity.face.presenter.CameraResizePresenter;
import com.selroza.risk.identity.face.presenter.ColorfulPresenter;
import com.selroza.risk.identity.face.presenter.ThumbnailPresenter;
import com.selroza.risk.identity.face.service.AysImgIntentService;
import com.selroza.risk.identity.face.utils.BrightnessTools;
import com.selroza.risk.identity.face.utils.ImageUtils;
import com.selroza.risk.identity.face.view.CircleProgress;
import com.selroza.risk.identity.face.view.VerityFaceDialog;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 人脸扫描核验界面
 */
public class VerityFaceCheckActivity extends FragmentActivity implements FsEngineCallback, FsPerFrameCallback,
        CameraResizePresenter.CameraResizeView, ColorfulPresenter.ColorfulView, Camera.PreviewCallback,
        ThumbnailPresenter.ThumbnailView, View.OnClickListener {

    private FsAllPreviewCameraTextureView cameraTextureView;// 相机预览view
    private IdentitySdkParams mIdentitySdkParams;
    private PolicyConfigForServer policyConfigForServer;
    private VerityFaceDialog warnDialog;
    private TextView actionTextView;// sdk引导提示框
    private CircleProgress mCircleProgress;//进度条
    private ConstraintLayout mMainRl;//主布局layout
    private ImageView mPreviewCoverIv;//预览cover
    private RelativeLayout mLottieRl;
    public ImageView faceAnimationView;
    private RelativeLayout lay_loading;
    private ThumbnailPresenter mThumbnailPresenter;
    /**
     * Written on every preview frame and read by getPreviewData for the presenters and by
     * changePreviewSize for the cover snapshot. It holds the same array that onPreviewFrame
     * returns to the camera through addCallbackBuffer, so a later frame can refill it.
     */
    private volatile byte[] mPreviewData = null;//全局暂存相机预览帧数据
    private boolean sdk_verification_report_enable;
    /**
     * Attempt number sent with every tracker call. It starts from the intent extra (default 1) and
     * tryAgain increments it on each retry that is not a return from the FAQ page.
     */
    private int retryCount_point = 1;//重试次数
    /**
     * Remaining retries, parsed from sdk_verification_retry_count. tryAgain decrements it, and
     * each failure path checks it is above 0 before offering the try-again dialog; otherwise the
     * check ends with failure code 1.
     */
    private int retryCount_total_last = 1;
    /**
     * Seconds for the silent-phase countdown, started with actionName 1000. It stays 10 when the
     * config value is missing or not an integer.
     */
    private int timeout_detect_frame = 10;//采集每一帧时间超时限制时间
    /**
     * Seconds before detection switches to the downgraded config. If parsing fails it keeps the
     * int default of 0, which makes the timer finish almost at once.
     */
    private int timeout_policy_downGrade;//降级倒计时时间
    /**
     * Interval passed to startImagesRecordsTask when thumbnail reporting is enabled. It stays 3
     * when parsing fails.
     */
    private int timeDur_Tracker_interval = 3;
    private TextView txtId_countDownTime;//显示采集每一帧时间阈值
    /**
     * Set to true only when the downgrade timer finishes, and not reset by tryAgain. It is
     * reported to the tracker and copied into IntentMemoryData.faceDetectSdkDowngraded when frames
     * are selected.
     */
    private volatile boolean isDownGrade = false;
    /**
     * Scene 2 skips the server request and finishes once the image service starts. Scene 3 reports
     * success through callbackFinishSDKAttachImg. Any unparsable value falls back to 1.
     */
    private int scene_config = 1;// 配置的业务场景
    /**
     * Action codes as strings, for example "1003". Each call to getFaceActionRulesPositionActions
     * replaces the list. It feeds the detector config builders and the index lookup in
     * setCircleProgress.
     */
    private List<String> face_actions = new ArrayList<>();// sdk动作配置集合
    /**
     * Index of the next rule set to take from face_action_rules. It advances once in onCreate and
     * once per tryAgain, and stops advancing at the end of the list.
     */
    private int face_action_rules_position = 0;// sdk不同动作配置集合遍历属性
    private List<PolicyConfigForServer.Face_action_rules> face_action_rules;// sdk动作配置集合遍历对象
    /**
     * Becomes 1000 when the strategy is "1" and 1002 when it is "2" or when parsing fails. Only
     * mode 1000 starts the downgrade timer when a face first appears.
     */
    private int liveMode = 1002;// sdk检测活体模式
    private boolean mColorfulEnable = false;//炫彩模式标志
    private ColorfulPresenter mColorfulPresenter;
    private boolean mImageSecurityCodeEnable = false;//SDK核验加密模式标志

    private boolean mBottomJumpEnable = false;//底部跳转H5
    private TextView mBottomJumpTv;
    private String mBottomJumpText = "";
    private String mBottomJumpColor = "";
    private int mSeverCode;// 请求网络回来的错误码

    /**
     * 1000 stands for the silent phase before any action starts. A 1004 callback replaces it with
     * the started action code so that action end, break and fail events can be tracked.
     */
    private int mCurrentActionType = 1000;
    private static final int MSG_CCOUNTDOWN_DOWNGRADE_TIMERSTART = 20;

    private static final int MSG_COLORFUL_START = 17;
    private static final int MSG_DIALOG_CLEAR_SHOW_STATUS = 19;
    private static final int MSG_RESOLUTIONCHANGE_RETRY = 21;
    private static final int MSG_CHANGE_PREVIEWSIZE = 22;
    private static final int DIALOG_SINGLE = 1;
    private static final int DIALOG_TRY_AGAIN = 2;
    private static final int DIALOG_TO_LINK = 3;
    private MainHandler mMainHandler;
    /**
     * Bundle from the 1001 callback. The colorful and resize stages keep it here so they can pass
     * it to handleFrameDetectEnd once they finish.
     */
    private Bundle mFrameSelectEndBundle;

    private CameraResizePresenter mCameraResizePresenter;
    /**
     * Passed to CameraResizePresenter and set to false when the config value cannot be read.
     */
    private boolean perform_get_support_preview_size;

    /**
     * Preview-size lock rules handed to CameraResizePresenter. If parsing fails they fall back to
     * 1 rule and 640 by 480.
     */
    private int lock_preview_rule_count;
    private int lock_camera_preview_width;
    private int lock_camera_preview_height;

    private TextView mFaqTv;
    private boolean mFaqEnable;
    private String mFaqText;
    private String mFaqUrl;
    /**
     * Page opened by the positive button of a DIALOG_TO_LINK dialog.
     */
    private String new_guide_link;//导航引导接入页地址

    /**
     * Two-second guard started by changePreviewSize. If it finishes first, it reports the resize
     * as timed out through cameraResizeResult(1).
     */
    private CountDownTimer resetPreviewSizeTimer;
    private CountDownTimer mDetectFrameTimer;//采集超时倒计时
    private CountDownTimer mDownGradeTimer;//降级倒计时
    private FsCameraProxy mCameraProxy;
    private FaceConfigHelper mFaceConfigHelper;//SDK底层配置帮助类
    private FaceDetector mFaceDetector;//帧检测线程
    /**
     * Cleared by cancelReqFaceFrame. onFaceDetectCallBack ignores detector results while this is
     * false.
     */
    private volatile boolean mDetecting = true;//采集帧开关
    /**
     * Set by the detect countdown's onFinish under mCountDownTimerLock, so a frame-selection
     * callback that arrives later is dropped and queued UI updates are skipped.
     */
    private volatile boolean mDetectFrameTimeout = false;//采集是否已超时
    private TrackerHelper mTrackerHelper;//埋点工具类
    private boolean openmp_flag;
    /**
     * Set to true on the main thread after an action begins. Callback type 1011 then shows that
     * action's tip instead of the silent-phase tip. It is reset on resume, retry and the colorful
     * start.
     */
    private boolean isNotCallbackActChange = false;

    /**
     * Static flag set when changing the brightness throws, and cleared in onPause.
     */
    public static boolean noLight;
    /**
     * Brightness saved by setOpenBackgroundLight before it forces 255, and restored by
     * resetOldScreenBright.
     */
    private int oldScreenBright;
    private TipTextHelper mTipTextHelper;
    private boolean faceIsShow = false;
    /**
     * Ensures the downgrade-start message is sent at most once for this activity instance, on the
     * first frame with a face.
     */
    private boolean faceIsShow_timeStart = false;
    /**
     * Formatted second strings keyed by seconds left, so each value such as 7 is formatted to "07"
     * only once.
     */
    private SparseArray<String> mCountDownStrCache = new SparseArray<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // IntentMemoryData is initialised before any callback can write captured frames into it,
        // and onDestroy clears it.
        super.onCreate(savedInstanceState);
        IntentMemoryData.initMemory();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mFaceConfigHelper = new FaceConfigHelper();
        mTipTextHelper = new TipTextHelper();
        // The shared thread pool is created here and shut down in onDestroy.
        FsThreadPool.initThreadPool();
        mMainHandler = new MainHandler(this);
        //获取传入的参数
        initPolicyConfigParams();
        //埋点初始化
        mTrackerHelper = new TrackerHelper(policyConfigForServer, mIdentitySdkParams);
        //进入SDK
        mTrackerHelper.trackEnter(this);
        // Picks the first action rule set before any detector config is built. The views and
        // camera are created later, in onResume.
        getFaceActionRulesPositionActions();
    }

    /**
     * 全屏显示
     */
    private void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout flags need API 16, and the display-cutout mode set below exists only from API
        // 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
    }

    //初始化化页面
    private void initView() {
        // initView runs on every onResume, so the layout, camera view and engine callback are
        // rebuilt each time the activity returns to the foreground.
        setContentView(R.layout.vf_activity_face_check_new);

        //外面背景容器
        mMainRl = findViewById(R.id.face_check_content);//主layout

        //动画布局父容器
        mLottieRl = findViewById(R.id.animation_container);

        //圆形进度ProgressBar
        mCircleProgress = findViewById(R.id.circle_progress_bar);

        // The progress ring starts empty; the max value times 0 is 0.
        mCircleProgress.setValue(mCircleProgress.getMaxValue() * 0f);

        lay_loading = findViewById(R.id.lay_loading);

        //提示用语textView
        actionTextView = findViewById(R.id.tip);

        //采集超时时间显示
        txtId_countDownTime = findViewById(R.id.txtId_countDownTime);

        mFaqTv = findViewById(R.id.faq);
        // mFaqEnable has already been forced to false when either the FAQ URL or the text is
        // empty.
        if (mFaqEnable) {
            mFaqTv.setText(mFaqText);
            mFaqTv.setOnClickListener(this);
        } else {
            mFaqTv.setVisibility(View.GONE);
        }

        //预览cover
        mPreviewCoverIv = findViewById(R.id.previewview_cover_iv);

        initFaceActionsAnimations();

        // Thumbnail capture starts only when the verification report is enabled, and tryAgain
        // restarts it in the same way.
        if (sdk_verification_report_enable) {
            mThumbnailPresenter.startImagesRecordsTask(timeDur_Tracker_interval);
        }

        // A new preview view is added on each resume, so mCameraProxy always points at the proxy
        // of the newest view.
        cameraTextureView = new FsAllPreviewCameraTextureView(this);
        mCameraProxy = cameraTextureView.getCameraProxy();
        ((android.widget.LinearLayout) findViewById(R.id.preview_parent)).addView(cameraTextureView);

        //初始化sdk检测核心
        FsEngine.getInstance().initFaceSDKModel(this);
        //初始化sdk返回的引擎
        FsEngine.getInstance().setFaceSDKCallback(this);
        // Without this call onPreviewFrame receives no frames, and no FaceDetector is ever
        // created.
        mCameraProxy.setPreviewCallback(this);

        //退出当前页面按钮
        ImageView mMainExit = findViewById(R.id.face_identity_verify_cancel_button);
        mMainExit.setOnClickListener(this);

        mBottomJumpTv = findViewById(R.id.jump);
        if (mBottomJumpEnable) {
            mBottomJumpTv.setText(mBottomJumpText);
            try {
                // Color.parseColor throws IllegalArgumentException for an unknown or empty string,
                // and the catch then falls back to a fixed blue.
                mBottomJumpTv.setTextColor(Color.parseColor(mBottomJumpColor));
            } catch (Exception e) {
                mBottomJumpTv.setTextColor(Color.parseColor("#3967ff"));
            }
            mBottomJumpTv.setOnClickListener(this);
        }
    }

    private void initFaceActionsAnimations() {
        try {
            faceAnimationView = this.findViewById(R.id.animation_view);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "initFaceActionsAnimations", e);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Foreground flag: false from here until the next onResume sets it back.
        isActForeground.set(false);
        try {
            mThumbnailPresenter.cancelImagesRecordsTask();
            // Detection, tracking data, the engine, every timer and the colorful stage are torn
            // down before any dialog is shown.
            FaceDetectStatusPool.resetDetectStatus();
            trackerListClear();
            FsEngine.getInstance().release();
            countDownDetectCancel();
            countDownDownGradeTimerCancel();
            resetPreviewSizeTimerCancel();
            if (mColorfulPresenter != null) {
                mColorfulPresenter.onStop();
            }
            cancelReqFaceFrame();
            // On a normal pause with retries left, a try-again dialog is shown and the pending
            // server request is dropped. isShowFragment_retry makes the next onResume skip
            // automatic detection. When leaving for the FAQ page, only the request is dropped, and
            // onResume calls tryAgain instead.
            if (!mGotoFAQ) {
                if (retryCount_total_last > 0) {
                    showDialogForType(DIALOG_TRY_AGAIN, "验证中断，请重试");
                    cancelrequestIdentityVerifyServer();
                }
                isShowFragment_retry = true;
            } else {
                isShowFragment_retry = true;
                cancelrequestIdentityVerifyServer();
            }
            noLight = false;
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onPause", e);
        }
    }

    //获得传入的参数
    private void initPolicyConfigParams() {
        // Each config field is read in its own try, so a missing nested object (a
        // NullPointerException) or an unparsable number only affects that one field and leaves its
        // default in place.
        try {
            policyConfigForServer = (PolicyConfigForServer) getIntent().getSerializableExtra("PolicyConfigForServer");
            mIdentitySdkParams = (IdentitySdkParams) getIntent().getSerializableExtra("IdentitySdkParams");
            retryCount_point = getIntent().getIntExtra("retry_count_isOcrUse", 1);
            String sdk_face_identify_strategy = policyConfigForServer.verificationSdk.config.sdk_face_identify_strategy;
            // Any other strategy value keeps the default liveMode of 1002.
            if (sdk_face_identify_strategy.equals("1")) {
                liveMode = 1000;
            } else if (sdk_face_identify_strategy.equals("2")) {
                liveMode = 1002;
            }
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }

        try {
            sdk_verification_report_enable = policyConfigForServer.verificationSdk.config.sdk_verification_report_enable;
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
            sdk_verification_report_enable = false;
        }

        try {
            retryCount_total_last = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_retry_count);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }
        try {
            timeout_detect_frame = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_face_detection_timeout);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }
        try {
            timeout_policy_downGrade = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_face_detection_degradation_time);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }

        try {
            timeDur_Tracker_interval = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_report_thumbnail_interval);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }

        try {
            face_action_rules = policyConfigForServer.faceSdk.config.face_action_rules;
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }

        try {
            mBottomJumpEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.jump_other_verification_flag);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }

        // These reads sit outside a try, but they are reached only after the flag parsed as true,
        // which needs the same config chain to be non-null.
        if (mBottomJumpEnable) {
            mBottomJumpText = policyConfigForServer.verificationSdk.config.jump_text;
            mBottomJumpColor = policyConfigForServer.verificationSdk.config.jump_colour;
        }

        try {
            mColorfulEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.facedazzle_flag);
            // The presenter exists only when the colorful flag is true. Everywhere else the code
            // checks mColorfulPresenter for null before using it.
            if (mColorfulEnable) {
                mColorfulPresenter = new ColorfulPresenter(this, policyConfigForServer);
            }
        } catch (Exception e) {
            mColorfulEnable = false;
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
        }

        try {
            mImageSecurityCodeEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.imageCrcFlag);
        } catch (Exception e) {
        }

        try {
            scene_config = Integer.parseInt(policyConfigForServer.verificationSdk.config.scene_config);
        } catch (Exception e) {
            scene_config = 1;
        }

        // Local flag used only by CameraResizePresenter; a value that cannot be read leaves it
        // false.
        boolean resolutionImageFlag = false;
        try {
            resolutionImageFlag = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.resolutionImageFlag);
        } catch (Exception e) {
        }


        try {
            perform_get_support_preview_size = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.perform_get_support_preview_size);
        } catch (Exception e) {
            perform_get_support_preview_size = false;
        }


        try {
            lock_preview_rule_count = Integer.parseInt(policyConfigForServer.verificationSdk.config.lock_preview_rule_count);
        } catch (Exception e) {
            lock_preview_rule_count = 1;
        }

        try {
            lock_camera_preview_width = Integer.parseInt(policyConfigForServer.verificationSdk.config.lock_camera_preview_width);
        } catch (Exception e) {
            lock_camera_preview_width = 640;
        }

        try {
            lock_camera_preview_height = Integer.parseInt(policyConfigForServer.verificationSdk.config.lock_camera_preview_height);
        } catch (Exception e) {
            lock_camera_preview_height = 480;
        }


        // Built after the lock_* values are parsed because it receives them as constructor
        // arguments.
        mCameraResizePresenter = new CameraResizePresenter(this, resolutionImageFlag, perform_get_support_preview_size,
                lock_camera_preview_width,
                lock_camera_preview_height,
                lock_preview_rule_count, policyConfigForServer, mIdentitySdkParams);


        boolean delayFrameFlag = false;
        try {
            delayFrameFlag = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.delay_frame_flag);
        } catch (Exception e) {
        }

        // Defaults to 5 delay frames when the value is missing or unparsable.
        int delayFrameSize = 5;
        try {
            delayFrameSize = Integer.parseInt(policyConfigForServer.verificationSdk.config.delay_frame_size);
        } catch (Exception e) {
        }
        mCameraResizePresenter.setupDelayOptions(delayFrameFlag, delayFrameSize);


        mThumbnailPresenter = new ThumbnailPresenter(this, mIdentitySdkParams);


        try {
            new_guide_link = policyConfigForServer.verificationSdk.config.new_guide_link;
            mFaqEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.faqFlag);
            mFaqUrl = policyConfigForServer.verificationSdk.config.faqUrl;
            mFaqText = policyConfigForServer.verificationSdk.config.faqText;
            // FAQ is turned off unless both the URL and the text are present, so the FAQ view
            // never shows empty text or opens an empty link.
            if (mFaqEnable && (TextUtils.isEmpty(mFaqUrl) || TextUtils.isEmpty(mFaqText))) {
                mFaqEnable = false;
            }
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "", e);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isActForeground.set(true);
        try {
            // Runs before the resume branches below so that txtId_countDownTime and the other
            // views exist when the countdown starts.
            initView();
            // The detector exists only after an earlier preview frame. Otherwise the engine itself
            // is resumed.
            if (mFaceDetector != null) {
                mFaceDetector.nativeResume();
            } else {
                FsEngine.getInstance().detectFaceSDKResume();
            }
            // This branch runs when the preceding onPause did not set the retry flag: detection
            // restarts with the silent countdown under actionName 1000.
            if (!isShowFragment_retry) {
                mDetecting = true;
                requestFaceFrame();
                countDownDetectStart(timeout_detect_frame, 1000);
                if (mFaceDetector != null) {
                    mFaceDetector.resumeDetect();
                }
            } else {
                // The app returned after an interrupted check with no retries left and not from
                // the FAQ page, so the check ends with failure code 1.
                if (retryCount_total_last <= 0 && !mGotoFAQ) {
                    VerityFaceEngine.getInstance().callbackFinishSDK(1, "核验失败，回到桌面后返回，重试耗尽。", mIdentitySdkParams.getVerifyToken(), new Bundle());
                    mTrackerHelper.allFinishIdentity(this, retryCount_point);
                    finish();
                }
            }
            setOpenBackgroundLight();
            // Coming back from FAQ: tryAgain sees mGotoFAQ still true, so it does not use up a
            // retry. The flag is cleared afterwards.
            if (mGotoFAQ) {
                tryAgain();
                mGotoFAQ = false;
            }
            isNotCallbackActChange = false;
            mCurrentActionType = 1000;
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onResume", e);
            mTrackerHelper.allFinishIdentity(this, retryCount_point);
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static image buffers are cleared and pool threads are stopped before the detector and
        // camera are released.
        IntentMemoryData.clearMemory();
        FsThreadPool.shutdownNow();
        if (mFaceDetector != null) {
            mFaceDetector.release();
        }
        if (mCameraResizePresenter != null) {
            mCameraResizePresenter.onDestroy();
        }
        try {
            if (mCameraProxy != null) {
                mCameraProxy.releaseCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 主线程Handler
     */
    public static class MainHandler extends Handler {
        /**
         * Holds the activity weakly so that queued messages, such as the 300 ms delayed colorful
         * start, do not keep a destroyed activity alive.
         */
        public WeakReference<VerityFaceCheckActivity> mHost;

        public MainHandler(VerityFaceCheckActivity activity) {
            mHost = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VerityFaceCheckActivity activity;

            // Once the activity has been collected, pending messages are dropped.
            if ((activity = mHost.get()) == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CCOUNTDOWN_DOWNGRADE_TIMERSTART://开始计算看是否开始降级
                    // arg1 carries the downgrade delay in seconds, set in facePerFrameCallback.
                    activity.countDownDownGradeTimerStart(msg.arg1);
                    break;
                case MSG_COLORFUL_START:
                    activity.colorfulStart();
                    break;
                case MSG_DIALOG_CLEAR_SHOW_STATUS:
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "清除对话框显示中的状态信息");
                    break;
                case MSG_RESOLUTIONCHANGE_RETRY:
                    activity.showRetryDialog((String) msg.obj);
                    break;
                case MSG_CHANGE_PREVIEWSIZE:
                    activity.changePreviewSize();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 相机视频预览流数据输出
     *
     * @param data
     * @param camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Every frame first updates mPreviewData. The detector is created lazily from the first
        // frame, using the proxy's current preview size.
        if (!isFinishing()) {
            mPreviewData = data;
            if (mFaceDetector == null) {
                JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "重新创建线程 width = " + mCameraProxy.getmPreviewWidth() + "  height = " + mCameraProxy.getmPreviewHeight());
                mFaceDetector = new FaceDetector(mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
                //底层诊断参数配置
                mFaceDetector.nativeSetConfig(mFaceConfigHelper.buildServerFaceConfig(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), face_actions));
                mFaceDetector.setDetectFrameCallback(this);
                mFaceDetector.start();
                // The colorful and thumbnail presenters are bound to this detector when it is
                // created.
                if (mColorfulPresenter != null) {
                    mColorfulPresenter.init(mFaceDetector, mCameraProxy.getDegrees_for_pre());
                }
                mThumbnailPresenter.init(mFaceDetector, mCameraProxy.getDegrees_for_pre());
            }

            // Resize handling applies only when the presenter allows preview-size changes.
            boolean enableChangeSize = mCameraResizePresenter != null && mCameraResizePresenter.isChangePreviewSizeEnable() && !isFinishing();

            // While a resize is in progress, frames go to checkFrameSize instead of the detector.
            // A positive size means the new resolution has arrived, so detection pauses, a retry
            // dialog is queued and the detector adopts that size.
            if (enableChangeSize && isPerformChangePreviewSize.get()) {
                JDCNSize jdcnSize = mCameraResizePresenter.checkFrameSize(data, mCameraProxy.getDegrees_for_pre(), mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
                if (jdcnSize != null && jdcnSize.getWidth() > 0 && jdcnSize.getHeight() > 0) {
                    cancelReqFaceFrame();
                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RESOLUTIONCHANGE_RETRY, "系统开小差，请重试！"));
                    mFaceDetector.setPreviewSize(jdcnSize.getWidth(), jdcnSize.getHeight());
                }
            } else if (enableChangeSize && performChangeAndResume.get()) {
                boolean checkRemoveCover = mCameraResizePresenter.checkSizeResume(data, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
                if (checkRemoveCover) {
                    if (performChangeAndResume.compareAndSet(true, false)) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mPreviewCoverIv.setVisibility(View.GONE);

                            }
                        });
                    }
                }
            } else {
                // Normal path: the frame is queued for detection.
                mFaceDetector.putFrame(data);
            }
            // The buffer goes back to the camera after every branch, so the camera can keep
            // delivering frames.
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Dialog弹窗监听
     *
     * @param dialogType
     * @param msgText
     */
    private void showDialogForType(int dialogType, String msgText) {
        // Only one warning dialog is shown at a time; a second request while one is showing is
        // dropped.
        if (isFinishing()) {
            return;
        }
        if (warnDialog != null && warnDialog.isShowing()) {
            return;
        }
        if (warnDialog == null) {
            warnDialog = new VerityFaceDialog(this);
        }

        // The back key while the dialog is open counts as a user cancel (result 3) and closes the
        // activity.
        warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeWarnDialog();
                    verityUserCancel();
                    return true;
                }
                return false;
            }
        });
        // 是否单选按钮
        boolean isSingle = false;
        String positiveText = "再试一次";
        // DIALOG_SINGLE switches the dialog to single-button mode, and DIALOG_TO_LINK changes only
        // the positive label.
        switch (dialogType) {
            case DIALOG_SINGLE:
                isSingle = true;
                break;
            case DIALOG_TRY_AGAIN:
                positiveText = "再试一次";
                break;
            case DIALOG_TO_LINK:
                positiveText = "更多信息";
                break;
        }
        warnDialog.setMessage(msgText)
                .setNegtive("取消")
                .setPositive(positiveText)
                .setSureKnow("我知道了")
                .setSingle(isSingle)
                .setOnClickBottomListener(new VerityFaceDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // The link type opens the guide page and leaves the dialog open. Other
                        // types restart detection through tryAgain.
                        if (dialogType == DIALOG_TO_LINK) {
                            VerifyFAQWebActivity.intentTo(VerityFaceCheckActivity.this, new_guide_link);
                        } else {
                            tryAgain();
                            closeWarnDialog();
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        closeWarnDialog();
                        verityUserCancel();
                        VerityFaceCheckActivity.this.finish();
                    }

                    @Override
                    public void onSureKnowClick() {
                        // A stored server code of 1183 ends with result 6 through verityWarn.
                        // Every other code ends with failure result 1.
                        closeWarnDialog();
                        if (mSeverCode == 1183) {
                            verityWarn();
                        } else {
                            verityFailFinish("校验失败，请返回上层重试");
                        }
                    }
                });
        // isFinishing is checked again because the activity may have started finishing while the
        // dialog was being set up.
        if (!isFinishing() && !warnDialog.isShowing()) {
            warnDialog.show();
        }
    }

    private void closeWarnDialog() {
        // The field is cleared so the next showDialogForType builds a new dialog with fresh
        // listeners for its own type.
        if (warnDialog != null) {
            warnDialog.dismiss();
            warnDialog = null;
        }
    }

    private void verityWarn() {
        // Result 6. Like the two methods below, it reads the token from the engine's params rather
        // than from mIdentitySdkParams, and it tracks the face end before finishing and the
        // identity end after.
        VerityFaceEngine.getInstance().callbackFinishSDK(6, "环境存在风险", VerityFaceEngine.getInstance().getIdentitySdkParams().getVerifyToken(), new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point, 6);
        this.finish();
        mTrackerHelper.allFinishIdentity(this, retryCount_point, 6);
    }

    private void verityFailFinish(String msg) {
        // Result 1 with the given message.
        VerityFaceEngine.getInstance().callbackFinishSDK(1, msg, VerityFaceEngine.getInstance().getIdentitySdkParams().getVerifyToken(), new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point, 1);
        this.finish();
        mTrackerHelper.allFinishIdentity(this, retryCount_point, 1);
    }

    private void verityUserCancel() {
        // Result 3, user cancel. It is used by the back key, the dialog's negative button and
        // onBackPressed.
        VerityFaceEngine.getInstance().callbackFinishSDK(3, "用户取消核验", VerityFaceEngine.getInstance().getIdentitySdkParams().getVerifyToken(), new Bundle());
        mTrackerHelper.allFinishFace(this, retryCount_point, 3);
        this.finish();
        mTrackerHelper.allFinishIdentity(this, retryCount_point, 3);
    }

    //显示重试对话框
    private void showRetryDialog(String msg) {
        // Stops the countdown and restores brightness before asking. With no retries left, the
        // check finishes with failure result 1 instead.
        countDownDetectCancel();
        resetOldScreenBright();
        //界面指引复原
        setShowTipTestReset();
        mThumbnailPresenter.cancelImagesRecordsTask();
        if (retryCount_total_last > 0) {
            showDialogForType(DIALOG_TRY_AGAIN, msg);
        } else {
            VerityFaceEngine.getInstance().callbackFinishSDK(1, "核验失败", mIdentitySdkParams.getVerifyToken(), new Bundle());
            mTrackerHelper.allFinishFace(this, retryCount_point);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel button: a frame-info snapshot is taken before the exit is tracked, and then the
        // tracking lists are cleared.
        if (v.getId() == R.id.face_identity_verify_cancel_button) {
            try {
                //界面状态重置
                getFaceSDKFrameInfo();
                mTrackerHelper.trackExist(this, retryCount_point);
                trackerListClear();
            } catch (Exception e) {
                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "initView", e);
            }
            VerityFaceEngine.getInstance().callbackFinishSDK(3, "用户取消核验", mIdentitySdkParams.getVerifyToken(), new Bundle());
            mTrackerHelper.allFinishFace(this, retryCount_point);
            finish();
        } else if (v.getId() == R.id.faq) {
            // mGotoFAQ stops onPause and tryAgain from using up a retry. The current detector
            // config is cached so that tryAgain can reuse it when the user comes back.
            mGotoFAQ = true;
            mFAQCacheDetectConfig = mFaceConfigHelper.buildServerFaceConfig(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), face_actions);
            VerifyFAQWebActivity.intentTo(this, mFaqUrl);
            mTrackerHelper.trackClickFaq(this);
        } else if (v.getId() == R.id.jump) {
            // Result 7 reports that the user chose the other verification route.
            VerityFaceEngine.getInstance().callbackFinishSDK(7, "用户点击跳转", mIdentitySdkParams.getVerifyToken(), new Bundle());
            mTrackerHelper.allFinishFace(this, retryCount_point);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity; the cancel callback (result 3) follows.
        super.onBackPressed();
        verityUserCancel();
    }

    @Override
    public void onFaceSdkInitResult(int initCode, String errorString) {
        // sdk初始化的结果回调
        if (2001 == initCode) {
            VerityFaceEngine.getInstance().callbackFinishSDK(4, "没有相机权限，或so没有成功加载", "", new Bundle());
            mTrackerHelper.allFinishFace(this, retryCount_point);
            finish();
            mTrackerHelper.allFinishIdentity(this, retryCount_point);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 0表示赋予权限，-1表示是禁止权限
        if (cameraTextureView != null) {
            // A permission denied with the rationale flag false (API 23 and above) finishes the
            // activity after tracking, without a result callback.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                        boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[i]);
                        if (!shouldShowRequestPermissionRationale) {
                            mTrackerHelper.allFinishFace(this, retryCount_point);
                            finish();
                            mTrackerHelper.allFinishIdentity(this, retryCount_point);
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // FaceSDK检测结果回调,存储原始图像
    @Override
    public void onFaceDetectCallBack(final List<Bitmap> mBitmapList, final List<byte[]> listForByte, Bundle bundle, int currentFrame, final int callbackType) {
        // Results that arrive after detection is paused or after the countdown has expired are
        // discarded.
        if (!mDetecting || mDetectFrameTimeout) {
            return;
        }
        // Shares the lock with the countdown's onFinish, so a timeout and a frame selection cannot
        // run their state changes at the same time.
        synchronized (mCountDownTimerLock) {
            //获取检测到的照片
            if (callbackType == 1001) {//1001 可生成图片, 检测结束了
                if (mImageSecurityCodeEnable) {
                    IntentMemoryData.securityCode = bundle.getByteArray("security_code");
                }
                try {
                    Bundle faceRectBundle = bundle.getBundle("FsSDKFaceInfo");
                    if (faceRectBundle != null) {
                        FaceRect faceRect = new FaceRect();
                        faceRect.setX0(faceRectBundle.getInt("x0"));
                        faceRect.setY0(faceRectBundle.getInt("y0"));
                        faceRect.setWidth(faceRectBundle.getInt("width"));
                        faceRect.setHeight(faceRectBundle.getInt("height"));
                        IntentMemoryData.faceRectSuccess = faceRect;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    getFaceSDKFrameInfo();
                    //动作结束
                    mTrackerHelper.trackActionEnd(this, mCurrentActionType);
                    //检测结束
                    mTrackerHelper.trackDetectEnd(this, retryCount_point, isDownGrade);
                    // Frames left from an earlier attempt are logged to the tracker and removed
                    // first, so the list only holds this attempt.
                    if (IntentMemoryData.faceCheckListBytes != null && IntentMemoryData.faceCheckListBytes.size() > 0) {
                        mTrackerHelper.trackerTestMethod(this, "checkListSize", "onFaceDetectCallBack", "size : " + IntentMemoryData.faceCheckListBytes.size());
                        IntentMemoryData.faceCheckListBytes.clear();
                    }
                    // The check list keeps the first frame and, when there are several, also the
                    // last. The backup list gets frames 1 to n-1. For example, [a,b,c,d] gives the
                    // check list [a,d] and the backup list [b,c,d].
                    if (listForByte != null && listForByte.size() > 0) {
                        IntentMemoryData.faceCheckListBytes.add(listForByte.get(0));
                        if (listForByte.size() > 1) {
                            IntentMemoryData.faceCheckListBytes.add(listForByte.get(listForByte.size() - 1));

                            //存储备用图片
                            for (int i = 1; i < listForByte.size(); i++) {
                                IntentMemoryData.faceActivityListBytes.add(listForByte.get(i));
                            }
                        }
                        IntentMemoryData.faceDetectSdkDowngraded = isDownGrade;
                        // Colorful mode: the bundle is kept, and the colorful stage starts 300 ms
                        // later through the handler. Its finish, colorfulProcessFinish, continues
                        // to the resize stage or to handleFrameDetectEnd.
                        if (mColorfulEnable) {
                            mFrameSelectEndBundle = bundle;
                            if (mColorfulPresenter != null) {
                                mColorfulPresenter.colorfulStartPre();
                            }
                            mMainHandler.sendEmptyMessageDelayed(MSG_COLORFUL_START, 300L);
                        } else {
                            // Without colorful mode, a permitted resize runs first on the main
                            // thread. Otherwise the end handling starts directly.
                            if (mCameraResizePresenter != null && mCameraResizePresenter.isChangePreviewSizeEnable()) {
                                mFrameSelectEndBundle = bundle;
                                mMainHandler.sendEmptyMessage(MSG_CHANGE_PREVIEWSIZE);
                            } else {
                                handleFrameDetectEnd(bundle);
                            }
                        }
                    }
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onFaceDetectCallBack", e);
                }
            } else if (callbackType == 1004) {//1004 动作开始
                //上一次动作结束,除了第一次动作
                trackerListClear();
                if (mCurrentActionType != 1000) {
                    mTrackerHelper.trackActionEnd(this, mCurrentActionType);
                }
                mTrackerHelper.trackActionBegin(this, currentFrame);
                mCurrentActionType = currentFrame;
            } else if (callbackType == 1015) {//1015 动作中断,停止帧采集
                mTrackerHelper.trackActionBreak(this, mCurrentActionType);
                cancelReqFaceFrame();
            }
        }

        // UI changes are posted to the main looper and skipped if the countdown expired in the
        // meantime.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDetectFrameTimeout) {
                    return;
                }
                // For an action start, the action's countdown restarts and the progress ring moves
                // to that action's slot.
                if (callbackType == 1004) {
                    isNotCallbackActChange = true;
                    faceActionAnimationChange(currentFrame);
                    timeOutTextShow(currentFrame);
                    setCircleProgress(currentFrame);
                } else if (callbackType == 1001) {
                    //进度条设为最大值
                    mCircleProgress.setValue(mCircleProgress.getMaxValue());
                } else if (callbackType == 1015) {
                    if (mColorfulPresenter != null) {
                        if (mColorfulPresenter.isColorfulMode()) {
                            mColorfulPresenter.stopColorful();
                        }
                    }
                    showRetryDialog("人脸出框，请重试");
                }
                // Tip text is updated for every callback type, including types not handled above.
                setShowSilenceTipsText(currentFrame, callbackType);
            }
        });
    }


    private void setShowSilenceTipsText(int currentFrame, int callbackType) {
        // While colorful mode runs, its presenter owns the tip text, so nothing is changed here.
        if (mColorfulPresenter != null && mColorfulPresenter.isColorfulMode()) {
            return;
        }
        String tipText = null;
        // After an action begins, type 1011 shows that action's tip. Every other type uses the
        // silent-phase tip table. An empty tip leaves the current text as it is.
        if (isNotCallbackActChange && callbackType == 1011) {
            tipText = mTipTextHelper.getTipTextByActionType(mCurrentActionType);
            if (TextUtils.isEmpty(tipText)) {
                return;
            }
        } else {
            tipText = mTipTextHelper.getSilentTipTextByCallbackType(callbackType);
            if (TextUtils.isEmpty(tipText)) {
                return;
            }
        }
        actionTextView.setText(tipText);
    }

    /**
     * 设置圆形进度条进入的
     *
     * @param currentFrame
     */
    private void setCircleProgress(int currentFrame) {
        try {
            if (face_actions != null && face_actions.size() > 0) {
                // Example: with actions ["1002","1003"] and frame 1003, the index is 1, so
                // position 2 over 3 slots gives two thirds of max. An unknown code gives index -1,
                // so position 0 and an empty ring. The last slot is filled by the 1001 callback.
                int position = face_actions.indexOf(currentFrame + "") + 1;
                Log.e("onFaceDetectCallBack", "face_actions position : " + position);
                //设置进度值
                float progressFraction = (float) position / (float) (face_actions.size() + 1);
                mCircleProgress.setValue(mCircleProgress.getMaxValue() * progressFraction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 采集超时时间设置
     *
     * @param currentFrame
     */
    private void timeOutTextShow(int currentFrame) {
        // The running timer is cancelled first, because countDownDetectStart only builds a timer
        // when the field is null.
        countDownDetectCancel();
        int currentFace_action_timeout = 10;
        try {
            String sdk_face_action_timeout = "";
            // 未配置超时的动作使用默认值
            boolean hasActionTimeout = true;
            // Only actions 1002 to 1005 have configured timeouts. Other codes, a missing value or
            // an unparsable one keep 10 seconds.
            switch (currentFrame) {
                case 1002:
                    sdk_face_action_timeout = policyConfigForServer.faceSdk.config.face_action_timeout_1002;
                    break;
                case 1003:
                    sdk_face_action_timeout = policyConfigForServer.faceSdk.config.face_action_timeout_1003;
                    break;
                case 1004:
                    sdk_face_action_timeout = policyConfigForServer.faceSdk.config.face_action_timeout_1004;
                    break;
                case 1005:
                    sdk_face_action_timeout = policyConfigForServer.faceSdk.config.face_action_timeout_1005;
                    break;
                default:
                    hasActionTimeout = false;
                    break;
            }
            if (hasActionTimeout) {
                currentFace_action_timeout = Integer.parseInt(sdk_face_action_timeout);
            }
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "timeOutTextShow", e);
        }
        try {
            //设置采集帧超时的限定时间
            countDownDetectStart(currentFace_action_timeout, currentFrame);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "timeOutTextShow", e);
        }
    }


    /**
     * 降级倒计时启动
     */
    public void countDownDownGradeTimerStart(int countTime) {
        // Only one downgrade timer runs at a time; a call while one is active is ignored.
        // countTime is in seconds and ticks every second.
        if (mDownGradeTimer == null) {
            mDownGradeTimer = new CountDownTimer(countTime * 1000, 1000) {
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
                    // The field is cleared so that countDownDownGradeTimerCancel and later starts
                    // see no active timer.
                    countDownDownGradeTimerCancel();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The frame info is captured on the main thread before the downgrade
                            // is tracked.
                            getFaceSDKFrameInfo();
                        }
                    });
                    try {
                        isDownGrade = true;
                        //DowngradeTimer倒计时结束埋点
                        mTrackerHelper.trackDowngrage(VerityFaceCheckActivity.this, retryCount_point);
                        trackerListClear();
                    } catch (Exception e) {
                        JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "countDownDownGradeTimerStart", e);
                    }
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "人脸降级！！！！！");
                    // From here on, the downgraded config applies to the running detector, or to
                    // the engine if no detector exists yet.
                    if (mFaceDetector != null) {
                        mFaceDetector.nativeSetConfig(mFaceConfigHelper.buildServerFaceConfigDowngraded(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), face_actions));
                    } else {
                        FsEngine.getInstance().setFaceSDKConfig(mFaceConfigHelper.buildServerFaceConfigDowngraded(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), face_actions));
                    }
                }
            }.start();

        }
    }

    /**
     * 降级倒计时销毁
     */
    public void countDownDownGradeTimerCancel() {
        if (mDownGradeTimer != null) {
            mDownGradeTimer.cancel();
            mDownGradeTimer = null;
        }
    }

    @Override
    public void faceActionAnimationChange(int currentFrame) {

    }

    /**
     * 设置动作动画
     *
     * @param isShow
     */
    private void faceAnimationViewIsShow(boolean isShow) {
        // The show path is used by tryAgain to bring back the focus prompt. handleFrameDetectEnd
        // uses the hide path.
        if (isShow) {
            faceAnimationView.setVisibility(View.VISIBLE);
            actionTextView.setVisibility(View.VISIBLE);
            actionTextView.setText(R.string.identify_face_focus);
        } else {
            if (faceAnimationView != null && actionTextView != null) {
                faceAnimationView.setVisibility(View.INVISIBLE);
                actionTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void facePerFrameCallback(List<Bundle> bundleList, byte[] frameData) {
        // Only the first bundle is read. Every frame adds one FaceInfo, an empty one when no face
        // is found, so the list grows with the frame count until trackerListClear empties it.
        if (bundleList != null && !bundleList.isEmpty()) {
            //用于存储帧分析之后的实体数据
            FaceInfo mFaceInfo = new FaceInfo();
            mFaceInfo.setFaceYaw(bundleList.get(0).getFloat("faceYaw"));
            mFaceInfo.setFacePitch(bundleList.get(0).getFloat("facePitch"));
            mFaceInfo.setFaceRoll(bundleList.get(0).getFloat("faceRoll"));
            mFaceInfo.setFaceBrightness(bundleList.get(0).getFloat("faceBrightness"));
            mFaceInfo.setFaceBlur(bundleList.get(0).getFloat("faceBlur"));
            mFaceInfo.setOccMouth(bundleList.get(0).getFloat("occMouth"));
            mFaceInfo.setOccEyeL(bundleList.get(0).getFloat("occEyeL"));
            mFaceInfo.setOccEyeR(bundleList.get(0).getFloat("occEyeR"));
            mFaceInfo.setStrEyeProb(bundleList.get(0).getString("strEyeProb"));
            mFaceInfo.setStrMouthProb(bundleList.get(0).getString("strMouthProb"));
            mFaceInfo.setStrHeadActionProb(bundleList.get(0).getString("strHeadActionProb"));
            TrackerFaceFrameData.faceInfoList.add(mFaceInfo);//所有的并行点,也要进行埋点
            faceIsShow = true;
            // The first frame with a face posts the downgrade start to the main thread, with the
            // delay in arg1, but only in liveMode 1000.
            if (!faceIsShow_timeStart) {
                faceIsShow_timeStart = true;
                if (liveMode == 1000) {

                    mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_CCOUNTDOWN_DOWNGRADE_TIMERSTART, timeout_policy_downGrade, 0));
                }
            }
        } else {
            FaceInfo mFaceInfo = new FaceInfo();
            TrackerFaceFrameData.faceInfoList.add(mFaceInfo);
        }

    }

    /**
     * 获取SDK鉴别
     */
    private synchronized void getFaceSDKFrameInfo() {
        // Always replaces the shared frame info. If the engine returns null, an empty FrameInfo is
        // stored.
        FrameInfo mFrameInfo = new FrameInfo();
        FsSDKFrameInfo sdkFrameInfo = FsEngine.getInstance().getFaceSDKFrameInfo();
        if (sdkFrameInfo != null) {
            mFrameInfo.setFind_face(sdkFrameInfo.getFind_face());
            mFrameInfo.setFrame_blink(sdkFrameInfo.getFrame_blink());
            mFrameInfo.setFrame_blur(sdkFrameInfo.getFrame_blur());
            mFrameInfo.setFrame_far(sdkFrameInfo.getFrame_far());
            mFrameInfo.setFrame_near(sdkFrameInfo.getFrame_near());
            mFrameInfo.setFrame_num(sdkFrameInfo.getFrame_num());
            mFrameInfo.setFrame_out(sdkFrameInfo.getFrame_out());
            mFrameInfo.setFrame_pose(sdkFrameInfo.getFrame_pose());
        }
        TrackerFaceFrameData.frameInfo = mFrameInfo;
    }

    /**
     * 遍历 faceActionRulesPosition
     */
    private void getFaceActionRulesPositionActions() {
        try {
            // Example with two rule sets: onCreate takes set 0 and the first tryAgain takes set 1.
            // Later retries keep set 1 because the position no longer advances.
            if (face_action_rules != null && face_action_rules.size() > 0) {
                if (face_action_rules_position < face_action_rules.size()) {
                    face_actions = face_action_rules.get(face_action_rules_position).face_actions;
                    face_action_rules_position += 1;
                }
            }
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "getFaceActionRulesPositionActions", e);
            // If reading the rules throws, "1003" is appended to whatever face_actions already
            // holds.
            face_actions.add("1003");
        }
        if (JDCNLogUtils.isDebug()) {
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "===========================================");
            for (String action : face_actions) {
                JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "getFaceActionRulesPositionActions = " + action);
            }
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "===========================================");
        }
    }

    // 采集超时计时与帧检测回调之间的同步锁
    private final Object mCountDownTimerLock = new Object();

    /**
     * 采集超时计时，验证中，不可退出
     *
     * @param countTime
     * @param actionName
     */
    @SuppressLint("SetTextI18n")
    public void countDownDetectStart(final int countTime, final int actionName) {
        // The timeout flag resets at each start, and the label shows the full seconds before the
        // first tick.
        mDetectFrameTimeout = false;
        txtId_countDownTime.setText(countTime + "s");
        // If a timer is still running, only the label changes and the old timer continues. Callers
        // cancel first so the new duration takes effect.
        if (mDetectFrameTimer == null) {
            mDetectFrameTimer = new CountDownTimer(countTime * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    DecimalFormat df = new DecimalFormat("00");
                    // Example: 7400 ms left gives index 7, which shows as "07s".
                    int index = (int) (millisUntilFinished / 1000);
                    String str = mCountDownStrCache.get(index);
                    if (TextUtils.isEmpty(str)) {
                        str = df.format(index);
                        mCountDownStrCache.put(index, str);
                    }
                    txtId_countDownTime.setText(str + "s");

                    if (isFinishing()) {
                        return;
                    }

                }

                @Override
                public void onFinish() {
                    JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "countDownTimerDetectStart onFinish 1!");
                    synchronized (mCountDownTimerLock) {
                        if (!isFinishing()) {
                            // Setting the flag under the lock makes onFaceDetectCallBack drop any
                            // selection that arrives after the timeout.
                            mDetectFrameTimeout = true;
                            //停止帧监测
                            cancelReqFaceFrame();
                            // The loader is destroyed on the main thread because onFinish may run
                            // while other code holds the lock.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelrequestIdentityVerifyServer();
                                }
                            });
                            FaceDetectStatusPool.setDetectTimeout(null);
                            countDownDetectCancel();
                            getFaceSDKFrameInfo();
                            try {
                                //该动作最后一次检测倒计时结束，动作结束埋点
                                if (1000 == actionName) {
                                    mTrackerHelper.silenceDetectTimeout(VerityFaceCheckActivity.this, retryCount_point);
                                } else {
                                    mTrackerHelper.trackActionFail(VerityFaceCheckActivity.this, mCurrentActionType);
                                }
                            } catch (Exception e) {
                                JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "countDownTimerDetectStart", e);
                            } finally {
                                trackerListClear();
                            }
                            // With retries left, a try-again dialog is offered. Otherwise the
                            // check finishes with result 1.
                            if (retryCount_total_last > 0) {
                                mThumbnailPresenter.cancelImagesRecordsTask();
                                showDialogForType(DIALOG_TRY_AGAIN, "刷脸超时，请再试一次");

                            } else {
                                VerityFaceEngine.getInstance().callbackFinishSDK(1, "核验失败，超时后重试耗尽。", mIdentitySdkParams.getVerifyToken(), new Bundle());
                                mTrackerHelper.allFinishIdentity(VerityFaceCheckActivity.this, retryCount_point);
                                finish();
                            }
                        }
                        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "countDownTimerDetectStart onFinish 2!");
                    }
                }
            }.start();
        }
    }

    public void countDownDetectCancel() {
        if (mDetectFrameTimer != null) {
            mDetectFrameTimer.cancel();
            mDetectFrameTimer = null;
        }
    }

    //只显示重试按钮的对话框
    private volatile boolean isShowFragment_retry = false;
    /**
     * False from onPause until the next onResume sets it back to true.
     */
    private AtomicBoolean isActForeground = new AtomicBoolean(true);

    @Override
    public void cameraResizeResult(int code) {
        // Reached either from the presenter or from the two-second guard (code 1). compareAndSet
        // lets only the first of the two continue to handleFrameDetectEnd.
        resetPreviewSizeTimerCancel();
        if (isChangePreviewSizeING.compareAndSet(true, false)) {
            if (code == 0) {
                mCameraResizePresenter.changePreviewSizeFinish(mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
            } else if (1 == code) {
                mCameraResizePresenter.changePreviewSizeTimeOut(mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
            }
            handleFrameDetectEnd(mFrameSelectEndBundle);
        }
    }

    @Override
    public boolean canUploadThumbnail() {
        // Thumbnails are not uploaded while a preview resize is in progress, nor when no resize
        // presenter exists.
        return mCameraResizePresenter != null && !mCameraResizePresenter.isChangePreviewSizeProcessing();
    }

    //开始炫彩检测
    private void colorfulStart() {
        // Timers are stopped so that a countdown or downgrade cannot interrupt the colorful stage.
        isNotCallbackActChange = false;
        countDownDetectCancel();
        countDownDownGradeTimerCancel();
        if (mColorfulPresenter != null) {
            mColorfulPresenter.colorfulStart();
        }
    }

    @Override
    public void colorfulProcessFinish() {
        // Same order as the non-colorful path in onFaceDetectCallBack: resize if permitted, then
        // the end handling.
        if (mCameraResizePresenter != null && mCameraResizePresenter.isChangePreviewSizeEnable()) {
            mMainHandler.sendEmptyMessage(MSG_CHANGE_PREVIEWSIZE);
        } else {
            handleFrameDetectEnd(mFrameSelectEndBundle);
        }
    }

    @Override
    public Context getMVPContext() {
        return VerityFaceCheckActivity.this;
    }

    //缓存上次请求的
    private Bundle mFAQCacheDetectConfig = null;
    private volatile boolean mGotoFAQ = false;

    @Override
    public void setActionViewText(int resId) {
        actionTextView.setText(resId);
    }

    @Override
    public byte[] getPreviewData() {
        return mPreviewData;
    }

    @Override
    public void setActionViewColor(int resId) {
        actionTextView.setTextColor(resId);
    }

    @Override
    public void setColorfulCircleProgress(float percent) {
        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "setColorfulCircleProgress percent = " + percent);
        mCircleProgress.setValue(mCircleProgress.getMaxValue() * percent);
    }

    @Override
    public void setCountDownTimeTvVisibility(int visibility) {
        txtId_countDownTime.setVisibility(visibility);
    }

    @Override
    public void setBottomTvVisibility(int visibility) {
        mBottomJumpTv.setVisibility(visibility);
    }

    @Override
    public void setFAQVisibility(int visibility) {
        // VISIBLE is applied only when FAQ is enabled, GONE is always applied, and any other value
        // is ignored.
        if (mFaqEnable) {
            if (visibility == View.VISIBLE) {
                mFaqTv.setVisibility(visibility);
            }
        }
        if (visibility == View.GONE) {
            mFaqTv.setVisibility(visibility);
        }
    }

    @Override
    public void setGradientColors(int[] colors) {
        mCircleProgress.setGradientColors(colors);
    }

    @Override
    public void setLottieLayoutVisibility(int visibility) {
        mLottieRl.setVisibility(visibility);
    }

    @Override
    public void setMainLayoutBackgroundColor(int color) {
        mMainRl.setBackgroundColor(color);
    }

    @Override
    public void setMainLayoutBackgroundResource(int resId) {
        mMainRl.setBackgroundResource(resId);
    }


    @Override
    public void circleProgressReset() {
        mCircleProgress.reset();
    }


    //sdk处理帧完成后
    private void handleFrameDetectEnd(Bundle bundle) {
        // Detection and all timers stop first, so no timeout can fire while the request is in
        // flight.
        cancelReqFaceFrame();
        countDownDetectCancel();
        countDownDownGradeTimerCancel();
        mTrackerHelper.trackerTestMethod(this, "checkDetectEnd", "onFaceDetectCallBack", "" + mCurrentActionType);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                faceAnimationViewIsShow(false);
                resetOldScreenBright();
                // Stops here if the detect status pool marks a timeout; tryAgain stores false
                // there before each attempt.
                boolean isTimeout = FaceDetectStatusPool.getDetectTimeout().getBoolean("isTimeout");
                if (!isTimeout) {
                    lay_loading.setVisibility(View.VISIBLE);
                    // Scene 2 skips the server verify request. The stored images still go to
                    // AysImgIntentService, together with the preview size and the params.
                    if (scene_config != 2) {
                        requestIdentityVerify();
                    }
                    mThumbnailPresenter.cancelImagesRecordsTask();
                    Intent it_aysImgIntentService = new Intent(VerityFaceCheckActivity.this, AysImgIntentService.class);
                    Bundle AysImgIntentService_bundle = new Bundle();
                    AysImgIntentService_bundle.putInt("pre_width", mCameraProxy.getmPreviewWidth());
                    AysImgIntentService_bundle.putInt("pre_height", mCameraProxy.getmPreviewHeight());
                    AysImgIntentService_bundle.putSerializable("IdentitySdkParams", mIdentitySdkParams);
                    it_aysImgIntentService.putExtra("AysImgIntentService", AysImgIntentService_bundle);
                    startService(it_aysImgIntentService);

                    // Scene 2 finishes right away with result 0 through the attached-image
                    // callback.
                    if (scene_config == 2) {
                        VerityFaceEngine.getInstance().callbackFinishSDKAttachImg(0, "原子核验完成", mIdentitySdkParams.getVerifyToken(), new Bundle());
                        finish();
                    }
                }
            }
        });
        // This runs at once on the calling thread, before the posted UI block. It records the pose
        // of the selected frame for tracking.
        Bundle faceRectBundle = bundle.getBundle("FsSDKFaceInfo");
        if (faceRectBundle != null) {
            FaceInfo faceInfoSuccess = new FaceInfo();
            faceInfoSuccess.setFaceYaw(faceRectBundle.getFloat("faceYaw"));
            faceInfoSuccess.setFacePitch(faceRectBundle.getFloat("facePitch"));
            faceInfoSuccess.setFaceRoll(faceRectBundle.getFloat("faceRoll"));
            faceInfoSuccess.setFaceBrightness(faceRectBundle.getFloat("faceBrightness"));
            faceInfoSuccess.setOccMouth(faceRectBundle.getFloat("occMouth"));
            faceInfoSuccess.setOccEyeL(faceRectBundle.getFloat("occEyeL"));
            faceInfoSuccess.setOccEyeR(faceRectBundle.getFloat("occEyeR"));
            TrackerFaceFrameData.faceInfoFrameSuccess = faceInfoSuccess;
        }
    }

    /**
     * 恢复原亮度
     */
    private void resetOldScreenBright() {
        try {
            // Auto brightness is turned off before the saved value is written back.
            if (BrightnessTools.isAutoBrightness(this)) {
                BrightnessTools.stopAutoBrightness(this);
            }
            BrightnessTools.setBrightness(this, oldScreenBright);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "resetOldScreenBright", e);
        }
    }

    /**
     * 唤起后台执行服务
     */
    public void requestIdentityVerify() {
        // The loader id is the callbacks object's hashCode. restartLoader replaces any earlier
        // request, and cancelrequestIdentityVerifyServer destroys it by the same id.
        getSupportLoaderManager().restartLoader(requestIdentityVerifyCallbacks.hashCode(), null, requestIdentityVerifyCallbacks);
    }

    //取消核验接口
    public void cancelrequestIdentityVerifyServer() {
        getSupportLoaderManager().destroyLoader(requestIdentityVerifyCallbacks.hashCode());
    }

    /**
     * 启动采集帧
     */
    public void requestFaceFrame() {
        // mDetecting becomes true only when a detector exists. Before the first frame, onResume
        // sets it directly.
        if (mFaceDetector != null) {
            mFaceDetector.resumeDetect();
            mDetecting = true;
        }

    }

    /**
     * 停止采集帧
     */
    public void cancelReqFaceFrame() {
        // The flag is cleared even when no detector exists, so late engine callbacks are still
        // ignored.
        if (mFaceDetector != null) {
            mFaceDetector.pauseDetect();
        }
        mDetecting = false;
    }

    /**
     * 动态加载服务回调接口
     */
    public LoaderManager.LoaderCallbacks<Bundle> requestIdentityVerifyCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            //创建一个加载器，执行核验请求
            return new RequestVerifyLoader(VerityFaceCheckActivity.this, mIdentitySdkParams);
        }

        @Override
        public void onLoadFinished(Loader loader, Bundle data) {

            // A decrypted result goes to checkIdentity. Without one, the error code and message
            // are tracked and a try-again dialog is shown.
            IdentityResultIn resultIn = (IdentityResultIn) data.getSerializable("resultDecrypt");
            if (resultIn != null) {
                checkIdentity(resultIn);
            } else {
                int identityErrorCode = data.getInt("err_code", 0);
                String identityErrorMsg = data.getString("err_msg", "");
                mTrackerHelper.netErrorIdentity(VerityFaceCheckActivity.this, identityErrorCode, identityErrorMsg);
                showDialogForType(DIALOG_TRY_AGAIN, "系统开小差，请重试");
            }
            // The loading overlay shown by handleFrameDetectEnd is hidden in both cases.
            lay_loading.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Set just before a resize request and cleared by the first cameraResizeResult, so only one
     * result is handled per resize.
     */
    private AtomicBoolean isChangePreviewSizeING = new AtomicBoolean(false);//是否在执行分辨率变化
    /**
     * True from the resize request until tryAgain restores the size. While it is true,
     * onPreviewFrame routes frames to checkFrameSize.
     */
    private AtomicBoolean isPerformChangePreviewSize = new AtomicBoolean(false);//是否真的在执行分辨率变化

    /**
     * True after tryAgain restores the size, until onPreviewFrame removes the cover image.
     */
    private AtomicBoolean performChangeAndResume = new AtomicBoolean(false);

    private void changePreviewSize() {
        if (mCameraResizePresenter != null) {
            // Detection, timers and thumbnail capture stop, and the two-second guard starts,
            // before the camera size changes.
            cancelReqFaceFrame();
            countDownDetectCancel();
            countDownDownGradeTimerCancel();
            mThumbnailPresenter.cancelImagesRecordsTask();
            resetPreviewSizeTimerStart(2);// 开始计阈值
            // The last frame is converted from NV21, rotated by the negative camera degree and
            // shown as a cover while the preview switches size.
            if (mFaceDetector != null && mPreviewData != null) {
                JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "准备开始对图片旋转");
                //生成原图
                byte[] preViewDataClone = mPreviewData;
                Bitmap bitmap = ImageUtils.nv21ToBitmap(VerityFaceCheckActivity.this, preViewDataClone, mFaceDetector.getPreviewWidth(), mFaceDetector.getPreviewHeight());
                //原图旋转
                bitmap = ImageUtils.rotateBitmap(bitmap, -mCameraProxy.getDegrees_for_pre());
                if (bitmap != null) {
                    mPreviewCoverIv.setVisibility(View.VISIBLE);
                    mPreviewCoverIv.setImageBitmap(bitmap);
                }
                JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "结束开始对图片旋转");
            }
            // Set before the request so that a result arriving quickly still passes the
            // compareAndSet in cameraResizeResult.
            isChangePreviewSizeING.set(true);
            mCameraResizePresenter.changePreviewSize(mCameraProxy.getCamera(), mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), this);
            isPerformChangePreviewSize.set(true);
        }
    }


    private void checkIdentity(IdentityResultIn resultIn) {
        IdentityResultIn.Data dataResultIn = resultIn.getData();
        //判断是不是都返回的是成功
        if (resultIn.getCode() == 0) {
            if (dataResultIn != null) {
                //埋点
                mTrackerHelper.trackPass(this, isDownGrade, retryCount_point,dataResultIn.getVerifyId());
            }
            if (scene_config == 3) {//单张图
                VerityFaceEngine.getInstance().callbackFinishSDKAttachImg(0, "Verity Success", mIdentitySdkParams.getVerifyToken(), new Bundle());
            } else {
                VerityFaceEngine.getInstance().callbackFinishSDK(0, "Verity Success", mIdentitySdkParams.getVerifyToken(), new Bundle());
            }
            if (dataResultIn != null) {
                //埋点
                mTrackerHelper.trackAllPass(this, retryCount_point,dataResultIn.getVerifyId());
            }
            finish();
        } else {
            //全部不通过
            if (dataResultIn != null) {
                mTrackerHelper.trackAllReject(this, isDownGrade, retryCount_point, resultIn.getCode(), dataResultIn.getVerifyId());
            }
            String promptMsg;
            // Message priority: the data prompt first, then the top-level message, then a generic
            // retry text.
            if (dataResultIn != null && !TextUtils.isEmpty(dataResultIn.getPromptMsg())) {
                promptMsg = dataResultIn.getPromptMsg();
            } else if (!TextUtils.isEmpty(resultIn.getMsg())) {
                promptMsg = resultIn.getMsg();
            } else {
                promptMsg = "系统开小差，请重试";
            }

            // Stored so that the single dialog's sure-know button can choose result 6 for code
            // 1183.
            mSeverCode = resultIn.getCode();
            // The listed codes get the single-button dialog and code 1103 gets the link dialog.
            // Any other code offers a retry while retries remain, otherwise it finishes with
            // result 1.
            if (mSeverCode == 1160
                    || mSeverCode == 1159
                    || mSeverCode == 1183
                    || mSeverCode == 1161
                    || mSeverCode == 50
                    || mSeverCode == 1187
                    || mSeverCode == 1154
                    || mSeverCode == 108
                    || mSeverCode == 1186) {
                showDialogForType(DIALOG_SINGLE, promptMsg);
            } else if (mSeverCode == 1103) {
                showDialogForType(DIALOG_TO_LINK, promptMsg);
            } else {
                if (retryCount_total_last > 0) {
                    showDialogForType(DIALOG_TRY_AGAIN, promptMsg);
                } else {
                    mTrackerHelper.allFinishFace(this, retryCount_point);
                    VerityFaceEngine.getInstance().callbackFinishSDK(1, promptMsg, mIdentitySdkParams.getVerifyToken(), new Bundle());
                    finish();
                    mTrackerHelper.allFinishIdentity(this, retryCount_point);
                }
            }
        }
    }


    /**
     * 重置准备对象
     */
    private void resetPreviewSizeTimerCancel() {
        if (resetPreviewSizeTimer != null) {
            resetPreviewSizeTimer.cancel();
            resetPreviewSizeTimer = null;
        }
    }

    /**
     * 计时重置准备开始
     *
     * @param timeSecond
     */
    private void resetPreviewSizeTimerStart(int timeSecond) {
        // The previous guard is cancelled first, so the null check always builds a fresh timer.
        resetPreviewSizeTimerCancel();
        if (resetPreviewSizeTimer == null) {
            resetPreviewSizeTimer = new CountDownTimer(timeSecond * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }
                    // Reports the resize as timed out, unless the presenter already reported a
                    // result.
                    cameraResizeResult(1);
                }
            }.start();
        }
    }


    /**
     * 进度条重置
     */
    private void setShowTipTestReset() {
        // Restores the default prompt and empties the progress ring after a failure.
        String dialogCancelTip = "请正对屏幕";
        if (!TextUtils.isEmpty(dialogCancelTip)) {
            actionTextView.setText(dialogCancelTip);
        }
        mCircleProgress.reset();
    }


    /**
     * 重新显示核验
     */
    private void tryAgain() {
        try {
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "tryAgain 1 !!!!!!!!!!!!!!!!!!!!!");
            // Images from the previous attempt are cleared before a new one starts.
            IntentMemoryData.clearMemory();
            mCurrentActionType = 1000;
            mDetectFrameTimeout = false;
            setShowTipTestReset();
            // The pool's timeout flag is reset to false so that handleFrameDetectEnd proceeds on
            // the next success.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isTimeout", false);
            FaceDetectStatusPool.setDetectTimeout(bundle);
            isChangePreviewSizeING.set(false);
            if (mCameraResizePresenter != null) {
                if (mCameraResizePresenter.isChangePreviewSizeEnable()) {
                    // If an earlier resize changed the preview, the size is restored once.
                    // performChangeAndResume then keeps the cover visible until the new frames
                    // pass checkSizeResume.
                    if (isPerformChangePreviewSize.compareAndSet(true, false)) {
                        mCameraResizePresenter.resetCameraPreviewSize(mCameraProxy.getCamera(), mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), this);
                        performChangeAndResume.set(true);
                    }
                }
            }
            trackerListClear();
            mDetecting = true;
            faceAnimationViewIsShow(true);
            // Detection restarts in the silent phase with the configured timeout.
            countDownDetectStart(timeout_detect_frame, 1000);
            faceActionAnimationChange(1000);
            isNotCallbackActChange = false;

            // Takes the next action rule set, if any remain, before the config below is built.
            getFaceActionRulesPositionActions();
            if (mColorfulEnable) {
                if (mColorfulPresenter != null) {
                    mColorfulPresenter.reset();
                }
            }
            // Each attempt gets a new local session id.
            mIdentitySdkParams.buildLocalSessionId();
            // A return from FAQ does not use up a retry and is not counted as an attempt.
            if (mGotoFAQ) {
                mGotoFAQ = false;
            } else {
                retryCount_total_last--;
                retryCount_point++;
                //重试中埋点
                mTrackerHelper.trackTryAgain(this, retryCount_point);
            }
            if (sdk_verification_report_enable) {
                mThumbnailPresenter.startImagesRecordsTask(timeDur_Tracker_interval);
            }
            //重新开启最大亮度
            setOpenBackgroundLight();
            Bundle detectConfig;
            // Without a cached FAQ config, a fresh one is built. Otherwise the cached config is
            // updated with the current actions and used once, then dropped.
            if (mFAQCacheDetectConfig == null) {
                detectConfig = mFaceConfigHelper.buildServerFaceConfig(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), face_actions);
            } else {
                mFaceConfigHelper.handleActionConfig(mFAQCacheDetectConfig, face_actions);
                detectConfig = mFAQCacheDetectConfig;
                mFaceConfigHelper.handleActionConfig(detectConfig, face_actions);
                mFAQCacheDetectConfig = null;
            }
            // The config goes to the detector when it exists, else to the engine, and detection is
            // then resumed in the same way.
            if (mFaceDetector != null) {
                mFaceDetector.nativeSetConfig(detectConfig);
            } else {
                FsEngine.getInstance().setFaceSDKConfig(detectConfig);
            }

            if (mFaceDetector != null) {
                mFaceDetector.nativeResume();
            } else {
                FsEngine.getInstance().detectFaceSDKResume();
            }
            requestFaceFrame();
            JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "tryAgain 2 !!!!!!!!!!!!!!!!!!!!!");
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "tryAgain", e);
        }
    }


    /**
     * 系统最大亮度
     */
    private void setOpenBackgroundLight() {
        try {
            // Saves the current brightness for resetOldScreenBright. A value of 255 is already the
            // maximum, so nothing changes.
            oldScreenBright = BrightnessTools.getScreenBrightness(this);
            if (oldScreenBright == 255) {
                return;
            }
            if (BrightnessTools.isAutoBrightness(this)) {
                BrightnessTools.stopAutoBrightness(this);
            }
            BrightnessTools.setBrightness(this, 255);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the brightness stays as it is and noLight records the failure.
            noLight = true;
        }
    }

    /**
     * SDK帧检测，变量清除
     */
    private synchronized void trackerListClear() {
        // Synchronized on the activity, like getFaceSDKFrameInfo. It empties the per-frame list
        // and stores a fresh empty FrameInfo.
        if (!TrackerFaceFrameData.faceInfoList.isEmpty()) {
            TrackerFaceFrameData.faceInfoList.clear();
        }
        TrackerFaceFrameData.frameInfo = null;
        TrackerFaceFrameData.frameInfo = new FrameInfo();
    }

}
