/*
 * Runs a camera-based face liveness check. Preview frames go to the face engine on a background
 * handler thread, and engine callbacks update the tip text, the countdown and the progress ring.
 * After a successful detection, a fixed chain of optional stages is posted through a main-looper
 * handler: a color flashing pass, a preview resolution change checked on a second thread, and an
 * exposure change, ending in a server verify request run by a loader. Shared state lives in atomic
 * flags and two small integer state machines, plus static holders in IntentMemoryData and
 * TrackerFaceFrameData that collect images and tracking data across stages. Failures, timeouts and
 * interruptions end in a warning dialog that either retries with a fresh session or finishes with
 * a result code passed to VerityFaceEngine.
 */
package com.selroza.risk.identity.face.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.selroza.risk.identity.face.bean.FrameInfo;
import com.selroza.risk.identity.face.bean.IdentityResultIn;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.bean.TrackerFaceFrameData;
import com.selroza.risk.identity.face.biz.CameraChangeHelper;
import com.selroza.risk.identity.face.biz.ColorChangeHelper;
import com.selroza.risk.identity.face.biz.ExposureChangeHelper;
import com.selroza.risk.identity.face.biz.FaceConfigHelper;
import com.selroza.risk.identity.face.biz.TipTextHelper;
import com.selroza.risk.identity.face.biz.TrackerHelper;
import com.selroza.risk.identity.face.biz.VerityFaceNormalAnim;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.loader.RequestVerifyLoader;
import com.selroza.risk.identity.face.protocol.ThumbnailUpReportProtocol;
import com.selroza.risk.identity.face.service.AysImgIntentService;
import com.selroza.risk.identity.face.utils.BrightnessTools;
import com.selroza.risk.identity.face.utils.ImageUtils;
import com.selroza.risk.identity.face.view.CircleProgress;
import com.selroza.risk.identity.face.view.VerityFaceDialog;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own engine callback, camera preview callback and click listener, so engine results,
 * raw frames and button taps all arrive as methods on this instance.
 */
public class VerityFaceNormalActivity extends FragmentActivity implements FsEngineCallback, Camera.PreviewCallback, View.OnClickListener {
	private TextView mTitleTextView, faqView, jumpView;
	private ImageView cancelButton, animationView;
	private LinearLayout  textureViewParent ;
	private TextView txtId_countDownTime, tipTextView;
	private RelativeLayout lay_loading, animationContainer;
	private View mainView, bottomView;

	private BrightnessTools brightnessTools;
	private CameraChangeHelper cameraChangeHelper;
	private VerityFaceDialog warnDialog;
	private VerityFaceNormalAnim verityFaceNormalAnim;

	private TrackerHelper mTrackerHelper;

	private CircleProgress mCircleProgress;

	private FsCameraProxy mCameraProxy;
	//相机采集动态加载textureView
	private FsAllPreviewCameraTextureView cameraTextureView;

	/**
	 * Latest preview frame, written by onPreviewFrame and read by the thumbnail upload task, the
	 * cover snapshot and the color-pass JPEG capture; volatile so those readers see the newest
	 * reference.
	 */
	private volatile byte[] mPreviewData = null;

	private PolicyConfigForServer policyConfigForServer = new PolicyConfigForServer();
	private IdentitySdkParams mIdentitySdkParams = new IdentitySdkParams();
	//单次活体动作类型
	private int mCurrentActionType = 1000;
	/**
	 * Retries still allowed, parsed from sdk_verification_retry_count in onCreate (1 when missing
	 * or not a number) and decremented on each user retry; above zero the warning dialog offers
	 * another try.
	 */
	private int retryCount_total_last = 1;
	/**
	 * Attempt number sent to tracking; starts from the retry_count_isOcrUse extra and grows by one
	 * per user retry, but not when returning from the FAQ page.
	 */
	private int retryCount_point = 1;

	private boolean faqEnable = false;
	private boolean jumpEnable = false;
	private boolean colorfulEnable = false;

	//分辨率调节
	private boolean resizeEnable = false;
	/**
	 * When set, resolution completion waits until delayFrameCount reaches delayFrameSize instead
	 * of taking the first suitable frame.
	 */
	private boolean delayFrameEnable = false;//跳帧功能开关
	private int delayFrameSize = 5;//需要跳的帧数
	/**
	 * Counts suitable frames on the preview-check thread; reset to 0 at each round start.
	 */
	private int delayFrameCount = 0;//跳帧计数

	//曝光调节
	private boolean faceExposureEnable = false;
	//场景
	private int sceneConfig = 1; //1.默认场景; 2.原子核验场景

	//分辨率调节超时时间
	private int hookTime = 2;


	/**
	 * Set when the FAQ link is tapped, so the next onResume treats the return as a free retry
	 * rather than an interruption.
	 */
	private AtomicBoolean isGotoFAQWebViewAct = new AtomicBoolean(false);
	/**
	 * Last non-zero server result code, kept so the dialog's acknowledge button can choose between
	 * verityWarn (for 1183) and verityFail.
	 */
	private int mSeverCode;
	private volatile boolean isDownGrade = false;

	//弹窗类型
	private static final int DIALOG_SINGLE = 1;
	/**
	 * DIALOG_SINGLE shows one acknowledge button, DIALOG_TRY_AGAIN a retry button, and
	 * DIALOG_TO_LINK a button that opens new_guide_link; see showDialogForType.
	 */
	private static final int DIALOG_TRY_AGAIN = 2;
	private static final int DIALOG_TO_LINK = 3;

	/**
	 * Loader id used both to restart the verify request and to destroy it in onPause.
	 */
	private final int DETECT_LOADER_CODE = 17;
	/**
	 * Reasons passed to performOnStopDetected; each selects one branch there.
	 */
	private final int STOP_DETECT_FOR_SUCCESS = 0, STOP_DETECT_FOR_TIMEOUT = 1,
			STOP_DETECT_FOR_ACT_PAUSE = 2, STOP_DETECT_FOR_ACT_DISCONTINUE = 3, STOP_DETECT_FOR_COLORFUL = 4;
	/**
	 * Consumed by the first onResume so detection starts once; later resumes take the retry or
	 * interruption path.
	 */
	private AtomicBoolean isFirstInPage = new AtomicBoolean(true);
	/**
	 * Cleared in onPause and set in onResume; showWarn shows no dialog while it is false.
	 */
	private AtomicBoolean isActForeground = new AtomicBoolean(true);
	/**
	 * Set whenever showWarn runs and cleared on retry; together with isActForeground it decides
	 * whether a queued verify request still runs.
	 */
	private AtomicBoolean isShowWarn = new AtomicBoolean(false);
	/**
	 * Open while frames should reach the engine. performOnStopDetected consumes it with
	 * compareAndSet, so a round stops at most once, and performColorful reopens it so the color
	 * pass can stop through the same path.
	 */
	private AtomicBoolean isDetectOpenFrame = new AtomicBoolean(false);
	/**
	 * Guards success against timeout: whichever of the two consumes it first proceeds.
	 */
	private AtomicBoolean isDetectTimerOpen = new AtomicBoolean(false);
	/**
	 * Makes the next preview frame configure and resume the engine instead of being detected.
	 */
	private AtomicBoolean isDetectOpenResume = new AtomicBoolean(false);
	private AtomicBoolean isVerifySuccessCallback = new AtomicBoolean(false);
	/**
	 * Set by the first action-change callback of a round; from then on tips come from the current
	 * action type instead of the silent-detection mapping.
	 */
	private AtomicBoolean isCallbackActChange = new AtomicBoolean(false);//检测结果是否回调change

	/**
	 * Countdown for the current phase; restarted for each action and cancelled when the round
	 * stops.
	 */
	private CountDownTimer mDetectFrameTimer;


	//色彩处理
	private ColorChangeHelper colorChangeHelper;
	/**
	 * True while the color pass runs; engine callbacks are then ignored except the interruption
	 * code 1015.
	 */
	private AtomicBoolean performColorfulAndProcessing = new AtomicBoolean(false);
	private ConstraintLayout fullMainBgLayout;

	//分辨率处理
	private static final int CHANGE_PREVIEW_SIZE_STATE_INITIAL = 0;
	private static final int CHANGE_PREVIEW_SIZE_STATE_START = 1;
	private static final int CHANGE_PREVIEW_SIZE_STATE_END = 2;
	private static final int CHANGE_PREVIEW_SIZE_STATE_COMPLETED = 3;
	/**
	 * Resolution state machine: INITIAL (0) to START (1) in performChangePreviewSize, to END (2)
	 * after the camera call, then to COMPLETED (3) from the check thread or the hook timer;
	 * resumePreviewSize returns it to 0.
	 */
	private AtomicInteger changePreviewSizeState = new AtomicInteger(0);
	/**
	 * Fallback that completes the resolution stage after hookTime seconds.
	 */
	private CountDownTimer resetPreviewSizeTimer;

	//人脸曝光检测
	private static final int CHANGE_EXPOSURE_STATE_INITIAL = 0;
	private static final int CHANGE_EXPOSURE_STATE_ON = 1;
	private static final int CHANGE_EXPOSURE_STATE_OFF = 2;

	/**
	 * Exposure state: INITIAL (0), ON (1) while frames are routed to exposure processing, OFF (2)
	 * after ExposureChangeHelper reports completion; resumeExposure resets it to 0.
	 */
	private AtomicInteger changeExposureState = new AtomicInteger(0);
	private ExposureChangeHelper exposureChangeHelper;

	//提示文案
	private TipTextHelper mTipTextHelper;

	//缩略图上传
	private ScheduledExecutorService upReportPool;

	/**
	 * Outcome passed to showWarn; PERFORM_RESPONSE_SUCCESS finishes with success and the others
	 * may show a dialog.
	 */
	private final int PERFORM_RESUME = 1,
			PERFORM_TIMEOUT = 2,
			PERFORM_DISCONTINUE = 3,
			PERFORM_RESPONSE_ERROR = 4,
			PERFORM_RESPONSE_SUCCESS = 5;

	/**
	 * What codes for the main-looper handler; they only need to differ from each other, since the
	 * detect and preview-check threads use their own handlers.
	 */
	private final int
			UIHANDLER_DETECT_SUCCESS = 16,
			UIHANDLER_DETECT_DISCONTINUE = 17,
			UIHANDLER_REQ_VERIFY = 18,
			UIHANDLER_VERIFY_FINISH = 19,
			UIHANDLER_DETECT_ACTION_CHANGE = 20,
			UIHANDLER_DETECT_TIPS_TEXT = 21,
			UIHANDLER_CHANGEPREVIEW_COMPLETE = 22,
			UIHANDLER_CHANGEPREVIEW_RESUME = 23,
			UIHANDLER_CHANGEPREVIEW_EXCEPTION = 24,
			UIHANDLER_BG_COLORFUL_PERFORM = 25,
			UIHANDLER_BG_COLORFUL_FINISH = 32,
			UIHANDLER_BG_COLORFUL_PREPARE = 33,
			UIHANDLER_BG_COLORFUL_CHANGE = 34,
			UIHANDLER_BG_COLORFUL_END = 35,
			UIHANDLER_CHANGEEXPOSURE_COMPLETE = 48;


	/**
	 * Frozen snapshot of the last preview frame, shown over the camera while loading; see
	 * showCover.
	 */
	private ImageView mPreviewCoverIv;
	/**
	 * Loader callbacks for server verification; the loader is built from mIdentitySdkParams and
	 * its result Bundle goes to checkVerifyResponse.
	 */
	public LoaderManager.LoaderCallbacks<Bundle> requestIdentityVerifyCallbacks = new LoaderManager.LoaderCallbacks<Bundle>() {

		@Override
		public Loader onCreateLoader(int id, Bundle args) {

			// requestIdentityVerify uses restartLoader, so a new loader with the current params is
			// created for each attempt.
			return new RequestVerifyLoader(VerityFaceNormalActivity.this, mIdentitySdkParams);
		}

		@Override
		public void onLoadFinished(Loader loader, Bundle data) {

			checkVerifyResponse(data);
		}

		// Nothing is held from the loader, so a reset needs no cleanup.
		@Override
		public void onLoaderReset(Loader loader) {

		}
	};
	/**
	 * Created lazily by createUIHandler and discarded in onPause and onDestroy, which drops queued
	 * UI messages; performTaskUIHandler recreates it on demand.
	 */
	private Handler uiHandler = null;
	/**
	 * 活体动作
	 */
	private int faceActionsRulesPosition = 0;

	/**
	 * Message code for feeding a normal frame on the detect thread; the CHANGE_EXPOSURE_* codes
	 * below drive the exposure stage on the same thread.
	 */
	private final int DETECT_FACE = 1;

	private final int CHANGE_EXPOSURE_ON = 101,
			CHANGE_EXPOSURE_PROCESSING = 102,
			CHANGE_EXPOSURE_OFF = 103;

	/**
	 * Background thread where frames are passed to the engine, keeping detection off the main
	 * looper.
	 */
	private HandlerThread detectFaceThread = null;
	private Handler detectFaceHandler = null;

	/**
	 * 计数器，标识当前上次缩略图的编号id
	 */
	private AtomicInteger imageCountRequest = new AtomicInteger(0);

	/**
	 * Started only when resizeEnable is set; it checks forwarded frames against the new preview
	 * size.
	 */
	private HandlerThread checkPreviewThread = null;
	private Handler checkPreviewHandler = null;


	/**
	 * Runs on detectFaceThread, which handles messages one at a time in arrival order, so exposure
	 * switches and frame feeds do not overlap.
	 */
	public class DetectFaceHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Turns the engine's concat control on, then asks ExposureChangeHelper to change
				// the camera exposure; its completion moves ON to OFF and queues
				// CHANGE_EXPOSURE_OFF back on this thread.
				case CHANGE_EXPOSURE_ON:
					JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "set face sdk concat control ON");
					FsEngine.getInstance().setFaceSDKConcatControl(1);

					mTrackerHelper.onChangeExposureBegin(VerityFaceNormalActivity.this, policyConfigForServer);
					exposureChangeHelper.changeExposure(mCameraProxy, new ExposureChangeHelper.ExposureChangeCallback() {
						@Override
						public void onCompleted() {
							// The helper may complete after the activity has started finishing,
							// when the handlers may already be torn down.
							if (isFinishing()) {
								return;
							}

							// compareAndSet stops OFF from being queued twice, and skips it if
							// resumeExposure has already reset the state.
							if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_ON, CHANGE_EXPOSURE_STATE_OFF)) {
								if (detectFaceHandler != null) {
									Message message = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_OFF);
									detectFaceHandler.sendMessage(message);
								}
							}
						}
					});

					break;
				case CHANGE_EXPOSURE_OFF:
					JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "set face sdk concat control OFF");
					FsEngine.getInstance().setFaceSDKConcatControl(0);
					break;
				// While exposure is ON, detectFaceFrame sends frames here with the camera-reported
				// size in arg1 and arg2; onFaceDetectCallBack handles the concat outcome codes
				// 1099 and 1098.
				case CHANGE_EXPOSURE_PROCESSING:
					JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "detect face sdk frame for exposure");

					// A frame queued before the state left ON is dropped.
					if (msg.obj != null && changeExposureState.get() == CHANGE_EXPOSURE_STATE_ON) {

						JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, String.format("face image width=%d, height=%d", msg.arg1, msg.arg2));

						Bundle paramsBundle = new Bundle();
						paramsBundle.putInt("face_img_width", msg.arg1);
						paramsBundle.putInt("face_img_height", msg.arg2);
						paramsBundle.putBoolean("cameraFaceIsFront", true);

						byte[] imgData = (byte[]) msg.obj;
						if (imgData != null && imgData.length != 0) {
							FsEngine.getInstance().detectFaceSDKFrame(imgData, paramsBundle);
						}
					}
					break;
				// Normal feed: the size comes from the camera proxy rather than arg1 and arg2, and
				// frames arriving after a stop (isDetectOpenFrame false) are dropped.
				case DETECT_FACE:
					if (msg.obj != null && isDetectOpenFrame.get()) {
						Bundle paramsBundle = new Bundle();
						paramsBundle.putInt("face_img_width", mCameraProxy.getmPreviewWidth());
						paramsBundle.putInt("face_img_height", mCameraProxy.getmPreviewHeight());
						paramsBundle.putBoolean("cameraFaceIsFront", true);

						byte[] imgData = (byte[]) msg.obj;
						if (imgData != null && imgData.length != 0) {
							//喂帧
							Bundle data = FsEngine.getInstance().detectFaceSDKFrame(imgData, paramsBundle);
							// Per-frame face data returned by the engine is passed to tracking.
							mTrackerHelper.buildTrackerFaceFrameDataFaceInfoList(data);

							// Drops DETECT_FACE frames that queued while this one was processed,
							// so the engine moves on to the next arriving frame instead of working
							// through a backlog.
							clearFaceMessages();
						}
					}
					break;
				default:
					break;
			}

			return false;
		}
	}


	/**
	 * Runs on checkPreviewThread for frames forwarded while the resolution state is START or END.
	 */
	public class CheckPreviewSizeHandlerCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			Object obj = msg.obj;
			if (obj != null) {
				byte[] data = (byte[]) obj;
				if (data.length > 0) {

					// checkSizeChange decides whether this frame already has the new preview size.
					boolean isImageSuitable = cameraChangeHelper.checkSizeChange(data);
					if (isImageSuitable) {

						boolean isDelayTimeNeedResize = true;
						// Example with delayFrameSize 5: suitable frames 1 to 4 are skipped and
						// the fifth completes the stage. The test is equality, so once the count
						// has passed 5 this path no longer triggers and completion is left to the
						// hook timer.
						if (delayFrameEnable) {
							delayFrameCount++;
							isDelayTimeNeedResize = delayFrameCount == delayFrameSize;
						}

						if (isDelayTimeNeedResize) {
							// Only END moves to COMPLETED here, so a frame seen before the camera
							// call returned (state START) cannot finish the stage, and this path
							// and the timer cannot both post completion.
							if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END, CHANGE_PREVIEW_SIZE_STATE_COMPLETED)) {
								// 保存缩略图
								IntentMemoryData.resizeImg = null;
								// resizeImg is cleared just above, so this attempt's image
								// replaces one from an earlier attempt; the frame is saved
								// together with the preview rotation.
								cameraChangeHelper.saveReSizeImg(data, mCameraProxy.getDegrees_for_pre());
								performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
							}
						}
					}
				}
			}

			return false;
		}
	}

	/**
	 * Main-looper handler that carries the post-detection stage chain and the UI updates driven by
	 * engine callbacks.
	 */
	public class UIHandlerCallback implements Handler.Callback {

		private UIHandlerCallback() {
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Posted 300 ms after a detection success when colorfulEnable is set.
				case UIHANDLER_BG_COLORFUL_PERFORM:
					//开始色彩检测
					performColorful();
					break;
				// End of the color pass: restores the normal look, freezes the preview under the
				// cover, then enters the same resize, exposure or verify chain as a success
				// without color.
				case UIHANDLER_BG_COLORFUL_FINISH:
					// 恢复背景
					resumeColorfulView();
					showCover();
					lay_loading.setVisibility(View.VISIBLE);

					if (resizeEnable) {
						performChangePreviewSize();
					} else if (faceExposureEnable) {
						performChangeExposure();
					} else {
						performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
					}
					break;
				case UIHANDLER_BG_COLORFUL_PREPARE:
					// 色彩处理中ui 统一处理
					performColorfulPrepare();
					break;
				case UIHANDLER_BG_COLORFUL_CHANGE:
					// 色彩一次变更
					String color = (String) msg.obj;
					// arg1 carries the color progress as a percentage; see performChangeColor.
					int progress = msg.arg1;
					performChangeColor(color, progress);
					break;
				case UIHANDLER_BG_COLORFUL_END:
					// 单次检测生成
					String colorfulStr = (String) msg.obj;
					performEndColor(colorfulStr);
					break;
				// Resolution done. If exposure is enabled it still runs, and its completion
				// restores the preview size; otherwise the size is restored here before verifying.
				case UIHANDLER_CHANGEPREVIEW_COMPLETE:
					if (faceExposureEnable) {
						// 人脸曝光检测
						performChangeExposure();
					} else {
						resumePreviewSize();
						//继续检测开关
						performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
					}
					break;
				case UIHANDLER_CHANGEPREVIEW_RESUME:
					hideCover();
					break;
				// Fills the ring before the success path starts the follow-up stages.
				case UIHANDLER_DETECT_SUCCESS:
					mCircleProgress.setValue(mCircleProgress.getMaxValue());
					//恢复原始检测界面
					resetDetectView();
					//动作检测成功
					performOnStopDetected(STOP_DETECT_FOR_SUCCESS);
					break;
				// Last stage before verification: both camera changes are undone so the preview
				// returns to its normal settings.
				case UIHANDLER_CHANGEEXPOSURE_COMPLETE:
					if (resizeEnable) {
						resumePreviewSize();
					}
					resumeExposure();
					//继续检测开关
					performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
					break;
				case UIHANDLER_DETECT_DISCONTINUE:
					//动作检测中断
					performOnStopDetected(STOP_DETECT_FOR_ACT_DISCONTINUE);
					break;
				// Scene 2 skips the server request and reports success at once.
				case UIHANDLER_REQ_VERIFY:
					// 提交服务器校验开关
					if (sceneConfig == 2) {
						//原子核验直接返回成功
						veritySuccessFinish();
					} else {
						// Runs if the activity is in front or no warning has been raised, so a
						// request queued while paused after a warning is skipped.
						if (isActForeground.get() || !isShowWarn.get()) {
							//恢复原始检测界面
							resetDetectView();
							//压缩图片
							aysImgActionsUpPort();
							//校验服务器请求
							requestIdentityVerify();
						}
					}

					break;
				case UIHANDLER_VERIFY_FINISH:
					// 校验完成开关
					isVerifySuccessCallback.set(true);
					break;
				// mCurrentActionType was updated in onFaceDetectCallBack before this message was
				// posted.
				case UIHANDLER_DETECT_ACTION_CHANGE:
					//活体动作切换
					detectActionChangeUI(mCurrentActionType);
					break;
				case UIHANDLER_DETECT_TIPS_TEXT:
					//提示信息
					Object tipContent = msg.obj;
					// An empty tip leaves the current text in place.
					if (tipContent != null) {
						String content = tipContent.toString();
						if (!TextUtils.isEmpty(content)) {
							tipTextView.setText(content);
						}
						Log.e("isCallbackActChange", "设置：" + content);
					}
					break;
				default:
					break;
			}

			return false;
		}
	}

	/**
	 * Reads policy from the intent, builds helpers and views, loads the engine model and starts
	 * the worker threads; detection itself starts in the first onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);//兼容5.0以下svg矢量图
		Window window = getWindow();
		// Keeps the screen on for the length of the check.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.vf_activity_face_check_new);

		//初始化内存变量
		IntentMemoryData.initMemory();
		// Exceptions while reading the extras are only logged.
		try {
			policyConfigForServer = (PolicyConfigForServer) getIntent().getSerializableExtra("PolicyConfigForServer");
			mIdentitySdkParams = (IdentitySdkParams) getIntent().getSerializableExtra("IdentitySdkParams");
			retryCount_point = getIntent().getIntExtra("retry_count_isOcrUse", 1);
		} catch (Exception e) {
			JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onCreate", e);
		}
		//总重试次数
		try {
			// Each policy value below is parsed in its own try, so one bad or missing entry falls
			// back to its default without affecting the others; e.g. a retry count of "abc" gives
			// 1.
			retryCount_total_last = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_retry_count);
		} catch (Exception e) {
			retryCount_total_last = 1;
		}
		//分辨率调节
		try {
			resizeEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.resolutionImageFlag);
		} catch (Exception e) {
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
		//人脸曝光检查
		try {
			faceExposureEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.face_exposure_flag);
		} catch (Exception e) {
			faceExposureEnable = false;
		}
		// Built after the exposure flag is parsed and given the same policy object.
		exposureChangeHelper = new ExposureChangeHelper(policyConfigForServer);
		//场景
		try {
			sceneConfig = Integer.parseInt(policyConfigForServer.verificationSdk.config.scene_config);
		} catch (Exception e) {
			sceneConfig = 1;
		}
		//调节分辨率超时时间
		try {
			hookTime = Integer.parseInt(policyConfigForServer.verificationSdk.config.hook_time);
		} catch (Exception e) {
			hookTime = 2;
		}
		//初始化色彩
		try {
			colorfulEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.facedazzle_flag);
		} catch (Exception e) {
		}
		//是否打开常见问题功能
		try {
			faqEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.faqFlag);
		} catch (Exception e) { }
		//是否开启跳转到其他方式
		try {
			jumpEnable = Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.jump_other_verification_flag);
		} catch (Exception e) {
		}

		mFaceConfigHelper = new FaceConfigHelper();
		mTipTextHelper = new TipTextHelper();
		brightnessTools = new BrightnessTools();
		cameraChangeHelper = new CameraChangeHelper();
		verityFaceNormalAnim  = new VerityFaceNormalAnim();
		colorChangeHelper = new ColorChangeHelper(policyConfigForServer);

		// trackEnter runs before model loading, so the entry is recorded even when loading fails
		// below.
		mTrackerHelper = new TrackerHelper(policyConfigForServer, mIdentitySdkParams);
		mTrackerHelper.trackEnter(this);

		// initView reads faqEnable and jumpEnable, so it must run after those flags are parsed.
		initView();

		// The title is replaced only when detect_area_flag is exactly "true" and detect_text is
		// non-empty.
		if ("true".equals(policyConfigForServer.verificationSdk.config.detect_area_flag)
				&& !TextUtils.isEmpty(policyConfigForServer.verificationSdk.config.detect_text)) {
			mTitleTextView.setText(policyConfigForServer.verificationSdk.config.detect_text);
		}

		// The callback is set before initFaceSDKModel, so any callback the engine raises from then
		// on reaches this activity.
		FsEngine.getInstance().setFaceSDKCallback(VerityFaceNormalActivity.this);
		//初始化算法sdk,加载算法model到系统
		if (!FsEngine.getInstance().initFaceSDKModel(this)) {
			//算法模型加载失败,直接回调结束activity,告知外部加载失败
			veritySoInitFail();
			// Returning here leaves both worker threads unstarted while finish() is pending.
			return;
		}

		// Reached only when the model loaded; the preview-check thread is needed only when
		// resolution change is enabled.
		startDetectFaceThread();

		if (resizeEnable) {
			startCheckPreviewThread();
		}
	}


	/**
	 * Handlers and threads are stopped before the engine is released, so queued frames are dropped
	 * before release; the camera is released last.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			//清理内存变量
			IntentMemoryData.clearMemory();

			destroyUIHandler();
			stopDetectFaceThread();
			stopCheckPreviewThread();
			trackerListClear();

			//!!重要: 销毁算法模型
			FsEngine.getInstance().release();
			// 销毁摄像头
			if (mCameraProxy != null) {
				mCameraProxy.releaseCamera();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 资源回收
	 * 调用顺序为先onPause,后Destroy
	 */
	@Override
	public void onPause() {
		// Order matters: isActForeground is cleared first, so the stop below raises no dialog now
		// and only marks isShowWarn; onResume then shows the interruption dialog.
		super.onPause();
		isActForeground.set(false);
		// Removed here and added again in onResume, so the preview view is attached only while the
		// activity is in front.
		textureViewParent.removeView(cameraTextureView);
		lay_loading.setVisibility(View.GONE);

		// Each enabled stage is rolled back so the next round starts from the normal colors and
		// camera settings.
		if (colorfulEnable) {
			resumeColorful();
		}

		if (resizeEnable) {
			resumePreviewSize();
		}

		if (faceExposureEnable) {
			resumeExposure();
		}

		//动作检测停止
		performOnStopDetected(STOP_DETECT_FOR_ACT_PAUSE);

		// Dropping the UI handler discards any stage transition still queued, and destroying the
		// loader drops a pending verify result.
		destroyUIHandler();
		destroyIdentityVerify();

		try {
			// Restores the screen brightness changed in onResume.
			brightnessTools.resetOldScreenBright(this);
		} catch (Exception e) {
			JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "onPause", e);
		}
	}


	/**
	 * Three cases: first entry starts detection; a return from the FAQ page retries without using
	 * up a retry; any other resume shows the interruption dialog, or fails at once when no retries
	 * remain (PERFORM_RESUME with DIALOG_SINGLE).
	 */
	@Override
	public void onResume() {
		super.onResume();
		isActForeground.set(true);
		textureViewParent.addView(cameraTextureView);
		try {
			if (isFirstInPage.compareAndSet(true, false)) {
				performDetectInitAndStart();
			} else if (isGotoFAQWebViewAct.compareAndSet(true, false)) {
				performDetectTryAgain(true);
			} else {
				lay_loading.setVisibility(View.GONE);
				showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, "验证中断，请重试");
			}

			// Records in the session params whether the screen brightness could be raised.
			boolean screenBright = brightnessTools.setOpenBackgroundLight(this);
			mIdentitySdkParams.setNolight(!screenBright);
		} catch (Exception e) {
			// Any failure while resuming ends the check through verityPermissionsFinish (code 4).
			verityPermissionsFinish();
			e.printStackTrace();
		}
	}


	/**
	 * 增加返回事件
	 */
	@Override
	public void onBackPressed() {
		// super finishes the activity; verityUserCancel still delivers the cancel result.
		super.onBackPressed();
		verityUserCancel();
	}

	/**
	 * 设置返回用户取消
	 */
	private void verityUserCancel() {
		// Cancel reports code 3 to the engine and to both tracking summaries before finishing.
		VerityFaceEngine.getInstance().callbackFinishSDK(3, "用户取消核验", mIdentitySdkParams.getVerifyToken(), new Bundle());
		mTrackerHelper.allFinishFace(this, retryCount_point, 3);
		mTrackerHelper.allFinishIdentity(this, retryCount_point, 3);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The FAQ page opens only when both its URL and its text are configured.
		if (v.getId() == R.id.faq) {
			if (!TextUtils.isEmpty(policyConfigForServer.verificationSdk.config.faqUrl) && !TextUtils.isEmpty(policyConfigForServer.verificationSdk.config.faqText)) {
				VerifyFAQWebActivity.intentTo(this, policyConfigForServer.verificationSdk.config.faqUrl);
				// Marks the trip so the next onResume retries without counting it.
				isGotoFAQWebViewAct.set(true);
				mTrackerHelper.trackClickFaq(this);
			}
		} else if (v.getId() == R.id.jump) {
			// Jump reports code 7; the tracking summaries are called here without a result code.
			VerityFaceEngine.getInstance().callbackFinishSDK(7, "用户点击跳转", mIdentitySdkParams.getVerifyToken(), new Bundle());
			mTrackerHelper.allFinishFace(this, retryCount_point);
			mTrackerHelper.allFinishIdentity(this, retryCount_point);
			finish();
		} else if (v.getId() == R.id.face_identity_verify_cancel_button) {
			try {
				// Frame statistics are captured for tracking before the cancel finishes the
				// activity.
				mTrackerHelper.buildFaceSDKFrameInfo(FsEngine.getInstance().getFaceSDKFrameInfo());
				mTrackerHelper.trackExist(this, retryCount_point);
			} catch (Exception e) {
				JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "initView", e);
			}

			verityUserCancel();
		}
	}

	/**
	 * For each camera frame, either resumes the engine or queues the frame for detection, forwards
	 * it to the resolution check when needed, then hands the buffer back to the camera.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (isFinishing()) {
			return;
		}

		// Stored first so snapshots and uploads see this frame even when it is not detected.
		mPreviewData = data;
		// The first frame after a round starts configures the engine instead of being fed;
		// compareAndSet makes this happen once per start.
		if (isDetectOpenResume.compareAndSet(true, false)) {


			Bundle paramsBundle = new Bundle();
			// Actions of the current rule set; null means no action list, which selects liveMode
			// 1000 instead of 1002.
			int[] actions = changeFaceDetectActions(faceActionsRulesPosition);
			paramsBundle.putInt("liveMode", actions == null ? 1000 : 1002);
			// The engine config combines the server policy, the preview rotation and the chosen
			// actions.
			Bundle configBundle = mFaceConfigHelper.buildServerFaceConfig(policyConfigForServer, mCameraProxy.getDegrees_for_pre(), actions);
			FsEngine.getInstance().setFaceSDKConfig(configBundle);

			FsEngine.getInstance().detectFaceSDKResume();

		} else {
			try {
				// The size is read from the camera parameters; if that throws, the frame is
				// dropped.
				Camera.Size size = camera.getParameters().getPreviewSize();
				int previewWidth = size.width;
				int previewHeight = size.height;
				detectFaceFrame(data, previewWidth, previewHeight);
			} catch (Exception e) {
				JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "maybe camera is in a bad state.!", e);
				return;
			}
		}

		int state = changePreviewSizeState.get();
		// Frames go to the size check only while resizing is enabled and the state is START (1) or
		// END (2).
		if (resizeEnable && (state >= CHANGE_PREVIEW_SIZE_STATE_START && state < CHANGE_PREVIEW_SIZE_STATE_COMPLETED)) {
			sendCheckPreviewFrame(data);
		}

		// Returns the buffer to the camera's callback queue so it can be reused for a later frame.
		camera.addCallbackBuffer(data);
	}

	/**
	 * Maps engine result codes to tracking calls and UI messages; UI changes are posted to
	 * uiHandler. After the switch, a tip text may be posted for the same code.
	 */
	@Override
	public void onFaceDetectCallBack(List<Bitmap> images, List<byte[]> imgStreams, Bundle bundle, int faceActionType, int errorCode) {

		// During the color pass only the interruption code 1015 is acted on; other codes, tips
		// included, are ignored.
		if (performColorfulAndProcessing.get()) {
			if (errorCode == 1015) {
				mTrackerHelper.trackActionBreak(VerityFaceNormalActivity.this, mCurrentActionType);
				performTaskUIHandler(UIHANDLER_DETECT_DISCONTINUE, 0, null);
			}
			return;
		}

		switch (errorCode) {
			// Detection complete: stores the images, closes tracking for the action and the round,
			// resets the action to 1000, then posts success.
			case 1001:
				//检测完成
				buildDetectSuccessData(imgStreams, bundle);

				mTrackerHelper.trackActionEnd(VerityFaceNormalActivity.this, mCurrentActionType);
				mTrackerHelper.trackDetectEnd(VerityFaceNormalActivity.this, retryCount_point, isDownGrade);

				mCurrentActionType = 1000;
				performTaskUIHandler(UIHANDLER_DETECT_SUCCESS, 0, null);
				break;
			// Action change: closes tracking for the previous action unless none was active
			// (1000), opens tracking for the new one, and posts the UI update for the new type.
			case 1004:
				//检测切换
				isCallbackActChange.compareAndSet(false, true);
				//清除list
				trackerListClear();
				//统计上一次动作
				if (mCurrentActionType != 1000) {
					mTrackerHelper.trackActionEnd(VerityFaceNormalActivity.this, mCurrentActionType);
				}
				mTrackerHelper.trackActionBegin(VerityFaceNormalActivity.this, faceActionType);

				mCurrentActionType = faceActionType;
				performTaskUIHandler(UIHANDLER_DETECT_ACTION_CHANGE, 0, null);
				break;
			// Exposure concat result. Both outcomes continue toward verification; 1099 also stores
			// the concat image.
			case 1099:
			case 1098: {
				//曝光拼接结果
				if (errorCode == 1099) {
					JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "concat done!");
					buildConcatSuccessData(imgStreams, bundle);
				} else {
					JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "concat fail!");
				}
				performTaskUIHandler(UIHANDLER_CHANGEEXPOSURE_COMPLETE, 0, null);

				// Image size for tracking, 0 when missing; e.g. 480 and 640 give "{480, 640}".
				int imgWidth = bundle.getInt("img_width", 0);
				int imgHeight = bundle.getInt("img_height", 0);
				String imgSize = String.format("{%d, %d}", imgWidth, imgHeight);
				mTrackerHelper.onChangeExposureEnd(VerityFaceNormalActivity.this, imgSize, exposureChangeHelper.getExposureRule(),
						exposureChangeHelper.getExposureCompensationValues(), policyConfigForServer);
				break;
			}
			// Interruption stops the round through UIHANDLER_DETECT_DISCONTINUE.
			case 1015:
				//检测中断
				mTrackerHelper.trackActionBreak(VerityFaceNormalActivity.this, mCurrentActionType);
				performTaskUIHandler(UIHANDLER_DETECT_DISCONTINUE, 0, null);
				break;
		}

		String text = null;
		// After an action change, only code 1011 produces a tip, taken from the current action
		// type; before that, tips come from the silent-detection mapping for this code. A code
		// without text posts nothing.
		if (isCallbackActChange.get()) {
			if (errorCode != 1011) {
				return;
			}

			text = mTipTextHelper.getTipTextByActionType(mCurrentActionType);
			if (TextUtils.isEmpty(text)) {
				return;
			}
		} else {
			text = mTipTextHelper.getSilentTipTextByCallbackType(errorCode);
			if (TextUtils.isEmpty(text)) {
				return;
			}
		}

		//发送提示文案ui显示
		performTaskUIHandler(UIHANDLER_DETECT_TIPS_TEXT, 0, text);
	}

	@Override
	public void onFaceSdkInitResult(int code, String msg) {
		// Code 2001 from model initialisation ends the check through verityPermissionsFinish.
		if (2001 == code) {
			verityPermissionsFinish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Checked only once the preview view exists; a single denied permission is enough to
		// finish.
		if (cameraTextureView != null) {
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_DENIED) {
					verityPermissionsFinish();
					return;
				}
			}
		}
	}

	/**
	 * 相机权限获取失败或算法so加载失败返回
	 */
	private void verityPermissionsFinish() {
		// Reports code 4, with an empty token unlike the other finish paths.
		VerityFaceEngine.getInstance().callbackFinishSDK(4, "没有相机权限，或so没有成功加载", "", new Bundle());
		mTrackerHelper.allFinishFace(this, retryCount_point);
		finish();
		mTrackerHelper.allFinishIdentity(this, retryCount_point);
	}

	/**
	 * 算法模型加载失败,直接回调并结束本页面
	 */
	private void veritySoInitFail() {
		// Code 8 for model load failure; called from onCreate before either worker thread starts.
		VerityFaceEngine.getInstance().callbackFinishSDK(8, "model load failed", mIdentitySdkParams.getVerifyToken(), new Bundle());
		mTrackerHelper.allFinishFace(this, retryCount_point);
		mTrackerHelper.allFinishIdentity(this, retryCount_point);
		finish();
	}

	/**
	 * 设置返回请求服务器失败
	 */
	private void verityFail(String errorStr) {
		// Code 1 carries the given message.
		VerityFaceEngine.getInstance().callbackFinishSDK(1, errorStr, mIdentitySdkParams.getVerifyToken(), new Bundle());
		mTrackerHelper.allFinishFace(this, retryCount_point, 1);
		mTrackerHelper.allFinishIdentity(this, retryCount_point, 1);
		finish();
	}


	/**
	 * 环境存在风险回调
	 */
	private void verityWarn() {
		// Code 6, reached from the dialog when the server code was 1183.
		VerityFaceEngine.getInstance().callbackFinishSDK(6, "环境存在风险", mIdentitySdkParams.getVerifyToken(), new Bundle());
		mTrackerHelper.allFinishFace(this, retryCount_point, 6);
		mTrackerHelper.allFinishIdentity(this, retryCount_point, 6);
		finish();
	}


	/**
	 * 设置检测成功回调
	 */
	private void veritySuccessFinish() {
		// Scenes 3 and 2 use callbackFinishSDKAttachImg and other scenes use callbackFinishSDK;
		// each reports code 0.
		if (sceneConfig == 3) {
			VerityFaceEngine.getInstance().callbackFinishSDKAttachImg(0, "Verity Success", mIdentitySdkParams.getVerifyToken(), new Bundle());
		} else if (sceneConfig == 2) {
			VerityFaceEngine.getInstance().callbackFinishSDKAttachImg(0, "原子核验完成", mIdentitySdkParams.getVerifyToken(), new Bundle());
		} else {
			VerityFaceEngine.getInstance().callbackFinishSDK(0, "Atom Verity Success", mIdentitySdkParams.getVerifyToken(), new Bundle());
		}
		finish();
	}


	/**
	 * The camera preview size is restored only if a change was started (state 1 or higher); the
	 * state returns to INITIAL either way.
	 */
	private void resumePreviewSize() {
		if (changePreviewSizeState.get() >= CHANGE_PREVIEW_SIZE_STATE_START) {
			cameraChangeHelper.resumePreviewSize(mCameraProxy.getCamera(), this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());

		}
		changePreviewSizeState.set(CHANGE_PREVIEW_SIZE_STATE_INITIAL);
	}

	/**
	 * Hides the countdown, tip and action animation; the counterpart of resumeDetectView.
	 */
	private void resetDetectView() {
		txtId_countDownTime.setVisibility(View.INVISIBLE);
		tipTextView.setVisibility(View.INVISIBLE);
		tipTextView.setText("");

		animationContainer.setVisibility(View.INVISIBLE);
		verityFaceNormalAnim.stopFaceAnimation(animationView);
	}

	/**
	 * Starts AysImgIntentService with the preview size and session params, just before the verify
	 * loader runs.
	 */
	private void aysImgActionsUpPort() {
		Intent intent = new Intent(VerityFaceNormalActivity.this, AysImgIntentService.class);

		Bundle bundle = new Bundle();
		bundle.putInt("pre_width", mCameraProxy.getmPreviewWidth());
		bundle.putInt("pre_height", mCameraProxy.getmPreviewHeight());
		bundle.putSerializable("IdentitySdkParams", mIdentitySdkParams);

		intent.putExtra("AysImgIntentService", bundle);
		startService(intent);
	}

	/**
	 * Records that a warning was raised, then acts on the outcome: success finishes, a resume with
	 * no retries left fails the check, and the other outcomes show the dialog.
	 */
	private void showWarn(int dialogType, final int serviceResult, String warnStr) {
		isShowWarn.compareAndSet(false, true);
		// In the background, setting the flag above is the only effect; onResume later shows the
		// interruption dialog.
		if (!isActForeground.get()) {
			return;
		}

		switch (serviceResult) {
			case PERFORM_RESUME:
				// With no retries left the check fails here. verityFail calls finish(), so
				// showDialogForType then returns at its isFinishing check.
				if (dialogType == DIALOG_SINGLE) {
					verityFail("校验失败，请返回上层重试");
				}
				break;
			case PERFORM_TIMEOUT:
			case PERFORM_DISCONTINUE:
			case PERFORM_RESPONSE_ERROR:
				break;
			case PERFORM_RESPONSE_SUCCESS:
				veritySuccessFinish();
				return;
			default:
				return;
		}

		showDialogForType(dialogType, warnStr);
	}

	/**
	 * Builds warnDialog or reuses it; if a dialog is already showing, the new message is dropped.
	 */
	private void showDialogForType(final int dialogType, String warnStr) {
		if (isFinishing()) {
			return;
		}

		if (warnDialog != null && warnDialog.isShowing()) {
			return;
		}

		if (warnDialog == null) {
			warnDialog = new VerityFaceDialog(this);
		}

		warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Back inside the dialog cancels the whole check, like onBackPressed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWarnDialog();
					verityUserCancel();
					return true;
				} else {
					return false;
				}
			}
		});

		// The defaults fit DIALOG_TRY_AGAIN; SINGLE switches to one button and TO_LINK relabels
		// the positive button.
		boolean isSingleButton = false;
		String positiveString = "再试一次";
		switch (dialogType) {
			case DIALOG_SINGLE:
				isSingleButton = true;
				break;
			case DIALOG_TO_LINK:
				positiveString = "更多信息";
				break;
			case DIALOG_TRY_AGAIN:
				break;
		}
		warnDialog.setMessage(warnStr).setNegtive("取消").setPositive(positiveString).setSureKnow("我知道了").setSingle(isSingleButton)
				.setOnClickBottomListener(new VerityFaceDialog.OnClickBottomListener() {
					@Override
					public void onSureKnowClick() {
						closeWarnDialog();
						// 1183 ends with the environment warning result (code 6); any other code
						// ends with failure (code 1).
						if (mSeverCode == 1183) {
							verityWarn();
						} else {
							verityFail("校验失败，请返回上层重试");
						}
					}

					@Override
					public void onNegtiveClick() {
						closeWarnDialog();
						verityUserCancel();
					}

					@Override
					public void onPositiveClick() {

						// The link button opens new_guide_link and leaves the dialog open; the
						// other types retry first and then close the dialog.
						if (dialogType == DIALOG_TO_LINK) {
							VerifyFAQWebActivity.intentTo(VerityFaceNormalActivity.this, policyConfigForServer.verificationSdk.config.new_guide_link);
						} else {
							performDetectTryAgain(false);
							closeWarnDialog();
						}
					}
				});

		if (!isFinishing() && !warnDialog.isShowing()) {
			warnDialog.show();
		}
	}

	/**
	 * Dropping the reference means the next warning builds a new dialog.
	 */
	private void closeWarnDialog() {
		if (warnDialog != null) {
			warnDialog.dismiss();
			warnDialog = null;
		}
	}


	/**
	 * Starts one detection round: resets progress and views, reopens the three detection flags,
	 * clears queued frames and the action-change, resolution and exposure states, then starts the
	 * countdown and thumbnail uploads.
	 */
	private void performDetectInitAndStart() {
		//重置进度条
		mCircleProgress.reset();

		//重置检测界面显示状态
		resumeDetectView();

		// Resets the skip counter used by the preview-size check.
		delayFrameCount = 0;

		isDetectTimerOpen.set(true);
		// Makes the next preview frame reconfigure and resume the engine.
		isDetectOpenResume.set(true);
		isDetectOpenFrame.set(true);

		// Drops frames still queued from the previous round.
		clearFaceMessages();

		isCallbackActChange.set(false);
		changePreviewSizeState.set(0);

		changeExposureState.set(0);

		mCurrentActionType = 1000;

		// 10 s when sdk_face_detection_timeout is missing or not a number.
		int faceDetectTimeOut = 10;
		try {
			faceDetectTimeOut = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_face_detection_timeout);
		} catch (Exception e) {
		}
		countDownTimerDetectStart(faceDetectTimeOut);

		//开启缩略图定时上报
		openUpReport();
	}

	/**
	 * Rolls back enabled stages and collected data, then starts a new local session id and a new
	 * round; with isFaqGoBack true the retry counts stay unchanged.
	 */
	private void performDetectTryAgain(final boolean isFaqGoBack) {
		try {
			if (colorfulEnable) {
				resumeColorful();
			}

			if (resizeEnable) {
				resumePreviewSize();
			}

			if (faceExposureEnable) {
				resumeExposure();
			}

			hideCover();

			// Clears tracking data and the images of the failed round.
			trackerListClear();

			// 清除内存
			IntentMemoryData.clearMemory();

			// Lets a queued verify request run again and re-enables full handling of engine
			// callbacks.
			isShowWarn.set(false);
			performColorfulAndProcessing.set(false);

			mIdentitySdkParams.buildLocalSessionId();

			// Example: with a configured retry count of 2, the first user retry leaves 1 and the
			// dialog still offers retry; the second leaves 0, after which
			// getDialogStyleForRetryCount gives DIALOG_SINGLE.
			if (!isFaqGoBack) {
				retryCount_total_last--;
				retryCount_point++;
				mTrackerHelper.trackTryAgain(this, retryCount_point);
			}

			try {
				// Moves to the next action rule set and stops at the last; with 3 sets the
				// positions go 0, 1, 2, 2. This also runs on a FAQ return, and a missing rule list
				// is ignored.
				if (faceActionsRulesPosition < policyConfigForServer.faceSdk.config.face_action_rules.size() - 1) {
					faceActionsRulesPosition++;
				}
			} catch (Exception ignore) {
			}

			performDetectInitAndStart();
		} catch (Exception e) {
			JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "tryAgain", e);
		}
	}


	/**
	 * Chooses the retry dialog while retries remain, otherwise the single-button dialog.
	 */
	private int getDialogStyleForRetryCount() {
		//主要考虑服务器叠加重试、用户再试一次
		if (retryCount_total_last > 0) {
			return DIALOG_TRY_AGAIN;
		} else {
			JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "no retry times!");
			return DIALOG_SINGLE;
		}
	}


	/**
	 * Parses the action codes of the rule set at the given position; returns null when the list is
	 * missing or empty or the position is out of range.
	 */
	private int[] changeFaceDetectActions(int faceActionsRulesPosition) {
		int[] result = null;
		try {
			List<String> actionsList = policyConfigForServer.faceSdk.config.face_action_rules.get(faceActionsRulesPosition).face_actions;
			if (actionsList != null && actionsList.size() > 0) {
				int acionsSize = actionsList.size();
				result = new int[acionsSize];
				for (int i = 0; i < acionsSize; i++) {
					result[i] = Integer.parseInt(actionsList.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private void destroyIdentityVerify() {
		// Called in onPause so a pending verify request does not deliver its result to a paused
		// page.
		getSupportLoaderManager().destroyLoader(DETECT_LOADER_CODE);
	}


	/**
	 * 提交服务器校验
	 */
	public void requestIdentityVerify() {

		// restartLoader discards an existing loader with this id and starts a new request; the
		// result arrives in onLoadFinished.
		getSupportLoaderManager().restartLoader(DETECT_LOADER_CODE, null, requestIdentityVerifyCallbacks);
	}

	/**
	 * A missing result shows the default error; code 0 tracks the pass and finishes with success;
	 * other codes pick a dialog type from the code and the retries left.
	 */
	private void checkVerifyResponse(Bundle bundle) {
		// Loading is hidden whatever the result.
		lay_loading.setVisibility(View.GONE);
		String venriryFailTip = "系统异常，请稍后再试";
		IdentityResultIn identityResultIn = (IdentityResultIn) bundle.getSerializable("resultDecrypt");

		if (identityResultIn == null) {
			showWarn(getDialogStyleForRetryCount(), PERFORM_RESPONSE_ERROR, venriryFailTip);
			return;
		}

		IdentityResultIn.Data resultInData = identityResultIn.getData();
		if (identityResultIn.getCode() == 0) {
			//通过
			if (resultInData != null) {
				mTrackerHelper.trackPass(this, isDownGrade, retryCount_point, resultInData.getVerifyId());
			}

			if (resultInData != null) {
				mTrackerHelper.trackAllPass(this, retryCount_point, resultInData.getVerifyId());
			}


			showWarn(0, PERFORM_RESPONSE_SUCCESS, "成功");
		} else {
			//不通过
			if (resultInData != null) {
				mTrackerHelper.trackAllReject(this, isDownGrade, retryCount_point, identityResultIn.getCode(), resultInData.getVerifyId());
			}

			// Message priority: the data's promptMsg, then the top-level msg, then the default
			// text.
			venriryFailTip = resultInData != null && !TextUtils.isEmpty(resultInData.getPromptMsg())
					? resultInData.getPromptMsg()
					: !TextUtils.isEmpty(identityResultIn.getMsg()) ? identityResultIn.getMsg() : venriryFailTip;
			mSeverCode = identityResultIn.getCode();
			// These codes end without retry (single-button dialog), 1103 offers the guide link,
			// and other codes retry while retries remain and otherwise fail at once.
			switch (mSeverCode) {
				case 1160:
				case 1159:
				case 1183:
				case 1161:
				case 50:
				case 1187:
				case 1154:
				case 108:
				case 1186:
					showWarn(DIALOG_SINGLE, PERFORM_RESPONSE_ERROR, venriryFailTip);
					break;
				case 1103:
					showWarn(DIALOG_TO_LINK, PERFORM_RESPONSE_ERROR, venriryFailTip);
					break;
				default:
					if (retryCount_total_last > 0) {
						showWarn(DIALOG_TRY_AGAIN, PERFORM_RESPONSE_ERROR, venriryFailTip);
					} else {
						verityFail("校验失败，请返回上层重试");
					}
					break;
			}
		}
	}

	/**
	 * 单次动作UI 变化
	 *
	 * @param actionType 活体动作
	 */
	private void detectActionChangeUI(int actionType) {

		//单次动作倒计时
		try {
			// Each action gets its own countdown, replacing the previous one.
			countDownTimerDetectStart(getFaceDetectActionChangeLimitTime(actionType));
		} catch (Exception e) {
			JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "timeOutTextShow", e);
		}
		//开始执行动作动画
		verityFaceNormalAnim.startFaceAnimation(animationView, mCurrentActionType);
		//更新进度条
		try {
			List<String> actionsList = policyConfigForServer.faceSdk.config.face_action_rules.get(faceActionsRulesPosition).face_actions;
			if (actionsList != null && actionsList.size() > 0) {
				int size = actionsList.size();
				// Progress places the current action among size + 1 steps, leaving the last step
				// for success; e.g. actions [1002, 1003, 1004] with 1003 give (1 + 1) / 4 = 0.5 of
				// the ring. An action not in the list gives index -1 and an empty ring.
				float progress = (actionsList.indexOf(actionType + "") + 1) / (float) (size + 1);
				float newProgress = progress * mCircleProgress.getMaxValue();
				mCircleProgress.setValue(newProgress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 单次动作超时时间
	 *
	 * @param actionType 活体动作
	 * @return 获取配置时间
	 */
	private int getFaceDetectActionChangeLimitTime(int actionType) {
		//默认10S
		int resultTime = 10;
		// Timeouts for 1002 to 1005 come from the faceSdk config; other types and unparsable
		// values keep 10 s.
		try {
			switch (actionType) {
				case 1002:
					resultTime = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1002);
					break;
				case 1003:
					resultTime = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1003);
					break;
				case 1004:
					resultTime = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1004);
					break;
				case 1005:
					resultTime = Integer.parseInt(policyConfigForServer.faceSdk.config.face_action_timeout_1005);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "timeOutTextShow", e);
		}

		return resultTime;
	}


	/**
	 * Shows the countdown, tip and animation area for a new round and stops any animation left
	 * from the last one.
	 */
	private void resumeDetectView() {
		txtId_countDownTime.setVisibility(View.VISIBLE);
		tipTextView.setVisibility(View.VISIBLE);
		tipTextView.setText(R.string.identify_face_focus);
		animationContainer.setVisibility(View.VISIBLE);
		verityFaceNormalAnim.stopAllAnimation(animationView);

	}

	/**
	 * Queues the frame for the preview-check thread; dropped when that thread was not started.
	 */
	private void sendCheckPreviewFrame(byte[] data) {
		if (checkPreviewHandler != null) {
			Message previewMsg = checkPreviewHandler.obtainMessage();
			previewMsg.obj = data;
			checkPreviewHandler.sendMessage(previewMsg);
		}
	}

	/**
	 * Queues the frame for the detect thread, routed to exposure processing while the exposure
	 * state is ON.
	 */
	private void detectFaceFrame(byte[] data, int previewWidth, int previewHeight) {
		if (detectFaceHandler != null) {
			int what = DETECT_FACE;
			if (changeExposureState.get() == CHANGE_EXPOSURE_STATE_ON) {
				what = CHANGE_EXPOSURE_PROCESSING;
			}
			Message message = detectFaceHandler.obtainMessage(what);
			message.arg1 = previewWidth;
			message.arg2 = previewHeight;
			message.obj = data;
			detectFaceHandler.sendMessage(message);
		}
	}

	/**
	 * 动作检测回调,包括成功、中断
	 * 回调后恢复背景色
	 * 停止相机喂帧
	 */
	private void performOnStopDetected(int result) {
		// Stops a round once: the first caller clears isDetectOpenFrame, cancels uploads and the
		// countdown, then acts on the reason; further calls do nothing until the flag is reopened.
		if (isDetectOpenFrame.compareAndSet(true, false)) {
			//取消定时上报
			cancelUpReport();
			//得到最终结果立刻取消校验计时器
			countDownTimerDetectCancel();

			switch (result) {
				// Success either starts the color pass after 300 ms or goes straight into the
				// resize, exposure or verify chain, with the loading view and frozen cover shown.
				case STOP_DETECT_FOR_SUCCESS:
					//检测成功回调,防止多次回调
					if (!isDetectTimerOpen.compareAndSet(true, false)) {
						return;
					}

					if (colorfulEnable) {
						performTaskUIHandler(UIHANDLER_BG_COLORFUL_PERFORM, 300, null);
						return;
					}

					lay_loading.setVisibility(View.VISIBLE);
					showCover();
					if (resizeEnable) {
						performChangePreviewSize();
					} else if (faceExposureEnable) {
						performChangeExposure();
					} else {
						performTaskUIHandler(UIHANDLER_REQ_VERIFY, 0, null);
					}

					break;
				// Timeout discards collected images and offers the retry or single dialog.
				case STOP_DETECT_FOR_TIMEOUT:
					//超时回调,防止多次回调
					if (isDetectTimerOpen.compareAndSet(true, false)) {
						IntentMemoryData.clearVerityFaceImgs();
						IntentMemoryData.clearFaceActivityImgs();
						showWarn(getDialogStyleForRetryCount(), PERFORM_TIMEOUT, "刷脸超时，请再试一次");
					}
					break;
				// Interruption resets the view, stops a running color pass and discards images.
				case STOP_DETECT_FOR_ACT_DISCONTINUE:
					//中断等其他失败重试,防止多次回调

					//重置检测界面
					resetDetectView();

					if (colorfulEnable) {
						resumeColorful();
					}
					//重置超时计时器
					countDownTimerDetectCancel();

					IntentMemoryData.clearVerityFaceImgs();
					IntentMemoryData.clearFaceActivityImgs();

					showWarn(getDialogStyleForRetryCount(), PERFORM_DISCONTINUE, "人脸出框，请重试");
					break;
				// Pause shows the interruption warning; onPause has already cleared
				// isActForeground, so showWarn only records it.
				case STOP_DETECT_FOR_ACT_PAUSE:
					//暂停等其他失败重试,防止多次回调
					showWarn(getDialogStyleForRetryCount(), PERFORM_RESUME, "验证中断，请重试");
					IntentMemoryData.clearVerityFaceImgs();
					IntentMemoryData.clearFaceActivityImgs();
					break;
				// Reached from ColorChangeHelper completion; it gets past the guard because
				// performColorful reopened isDetectOpenFrame.
				case STOP_DETECT_FOR_COLORFUL:
					performColorfulAndProcessing.set(false);
					performTaskUIHandler(UIHANDLER_BG_COLORFUL_FINISH, 0, null);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Creates the UI handler if needed, so transitions posted after onPause still have a handler;
	 * a delay of 0 posts at once.
	 */
	private void performTaskUIHandler(int what, long delayMillis, Object object) {
		createUIHandler();
		Handler handler = uiHandler;
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.obj = object;
		handler.sendMessageDelayed(msg, delayMillis);
	}


	/**
	 * 色彩变化(雨点，渐变)
	 */
	private void performColorful() {
		// Marks the color pass, shows its prompt and animation, and reopens frame feeding so the
		// engine can still report interruption (1015); ColorChangeHelper callbacks are posted back
		// to uiHandler.
		performColorfulAndProcessing.set(true);

		tipTextView.setVisibility(View.VISIBLE);
		tipTextView.setText(R.string.identify_colorful_soon);
		mCircleProgress.reset();
		//色彩动画
		animationContainer.setVisibility(View.VISIBLE);
		verityFaceNormalAnim.startColorAnimation(animationView);

		isDetectOpenFrame.set(true);

		colorChangeHelper.changeColor(new ColorChangeHelper.ColorChangeCallback() {
			@Override
			public void onPrepareChange() {
				//动画准备
				Message notifyMessage = uiHandler.obtainMessage(UIHANDLER_BG_COLORFUL_PREPARE);
				uiHandler.sendMessage(notifyMessage);
			}

			@Override
			public void onChange(String color, int progress) {
				// createUIHandler guards against the handler having been dropped by onPause.
				createUIHandler();
				Message notifyMessage = uiHandler.obtainMessage(UIHANDLER_BG_COLORFUL_CHANGE);
				notifyMessage.obj = color;
				notifyMessage.arg1 = progress;
				uiHandler.sendMessage(notifyMessage);
			}

			@Override
			public void onCompleted() {
				// Ends the pass through performOnStopDetected so the normal post-detection chain
				// follows.
				performOnStopDetected(STOP_DETECT_FOR_COLORFUL);
			}

			@Override
			public void onEnd(String colorfulStr) {
				createUIHandler();
				Message notifyMessage = uiHandler.obtainMessage(UIHANDLER_BG_COLORFUL_END);
				notifyMessage.obj = colorfulStr;
				uiHandler.sendMessage(notifyMessage);
			}
		});
	}


	/**
	 * Hides the face animation and the bottom panel while the colors change.
	 */
	private void performColorfulPrepare() {
		//人脸动画剔除
		verityFaceNormalAnim.stopColorAnimation(animationView);
		animationContainer.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.INVISIBLE);
		tipTextView.setText(R.string.identify_keep_face_inframe);
	}


	/**
	 * The view is rolled back only if a pass was running; the helper is cancelled in either case.
	 */
	private void resumeColorful() {
		if (performColorfulAndProcessing.compareAndSet(true, false)) {
			resumeColorfulView();
		}

		colorChangeHelper.cancel();
	}

	/**
	 * Restores the default backgrounds and ring colors and fills the ring.
	 */
	private void resumeColorfulView() {
		fullMainBgLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		mainView.setBackgroundResource(R.drawable.vf_bg_check_face_main);
		bottomView.setBackgroundResource(R.drawable.vf_bg_check_face_bottom);
		tipTextView.setText("");

		mCircleProgress.setGradientColors(new int[]{Color.parseColor("#FF4EE4A4"), Color.parseColor("#FF1DB270")});
		mCircleProgress.setValue(mCircleProgress.getMaxValue());

		verityFaceNormalAnim.stopColorAnimation(animationView);
		animationContainer.setVisibility(View.INVISIBLE);
		bottomView.setVisibility(View.VISIBLE);
	}

	private void performChangeColor(String color, int progress) {
		try {
			JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "setColorfulCircleProgress = " + progress);

			// An unparsable color string throws, is ignored, and leaves the previous color in
			// place.
			int colorValue = Color.parseColor(color);
			fullMainBgLayout.setBackgroundColor(colorValue);
			mainView.setBackgroundColor(colorValue);
			bottomView.setBackgroundColor(colorValue);

			mCircleProgress.setGradientColors(new int[]{Color.parseColor("#FF333333"), Color.parseColor("#FF333333")});
			// progress is a percentage; e.g. 40 fills 40 percent of the ring.
			mCircleProgress.setValue(mCircleProgress.getMaxValue() * progress / 100f);
		} catch (Exception ignore) {
		}
	}

	private void performEndColor(String colorfulStr) {
		// Skipped when no frame has arrived yet.
		if (mPreviewData != null) {
			byte[] jpegByte = ImageUtils.yuv2JpegRotaingWithoutMirror(mPreviewData, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(), 80, 512, 384, mCameraProxy.getDegrees_for_pre());
			JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "炫彩图大小 = " + jpegByte.length);
			// Image and color string are added together so the two lists stay index-aligned.
			IntentMemoryData.colorfulBytes.add(jpegByte);
			IntentMemoryData.colorfulStrList.add(colorfulStr);
		}
	}


	/**
	 * 切换摄像机分辨率
	 */

	private void performChangePreviewSize() {
		// Runs once per round through compareAndSet from INITIAL. It starts the hookTime fallback
		// first, then asks CameraChangeHelper to switch the preview size; the callback only
		// reports sizes to tracking.
		if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_INITIAL, CHANGE_PREVIEW_SIZE_STATE_START)) {
			resetPreviewSizeTimerStart(hookTime);

			mTrackerHelper.trackPerformPreviewSizeChange(this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());

			boolean isChanged = false;
			try {
				isChanged = cameraChangeHelper.changeCameraPreviewSize(
						mCameraProxy.getCamera(),
						VerityFaceNormalActivity.this, policyConfigForServer,
						mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(),
						new CameraChangeHelper.CameraPreviewChangeInter() {
							@Override
							public void previewChangeCallback(List<Camera.Size> previewSizesList, int finalWidth, int finalHeight, String tipText) {
								try {
									//set回调输出
									mTrackerHelper.trackerSupportList(VerityFaceNormalActivity.this, previewSizesList, tipText);

									mTrackerHelper.changePreviewSizeFinish(VerityFaceNormalActivity.this, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight(),
											finalWidth, finalHeight, policyConfigForServer);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				// A failing camera change is tracked and then treated like an unchanged size.
				mTrackerHelper.changePreviewSizeException(VerityFaceNormalActivity.this,
						mCameraProxy.getmPreviewWidth(),
						mCameraProxy.getmPreviewHeight(), e, policyConfigForServer);
			}

			// START becomes END so the check thread may now accept a matching frame; if the timer
			// already completed the stage, nothing changes.
			changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START, CHANGE_PREVIEW_SIZE_STATE_END);

			// When no change happened, the exception message is posted, and completion still has
			// to come from the check thread or the hook timer.
			if (!isChanged) {
				performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_EXCEPTION, 0, null);
			}
		}
	}

	private void resetPreviewSizeTimerCancel() {
		if (resetPreviewSizeTimer != null) {
			resetPreviewSizeTimer.cancel();
			resetPreviewSizeTimer = null;
		}
	}

	/**
	 * 分辨率调节超时后直接进入调节完成流程
	 *
	 * @param seconds hook时间
	 */
	private void resetPreviewSizeTimerStart(int seconds) {
		resetPreviewSizeTimerCancel();

		if (resetPreviewSizeTimer == null) {

			// seconds * 1000 ms with 1 s ticks; e.g. hookTime 2 fires after about 2 s.
			resetPreviewSizeTimer = new CountDownTimer(seconds * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {

					if (!isFinishing()) {
						// Completes from START or END, so a slow camera call still ends the stage;
						// COMPLETED means the check thread got there first.
						if (changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_START, CHANGE_PREVIEW_SIZE_STATE_COMPLETED)
								|| changePreviewSizeState.compareAndSet(CHANGE_PREVIEW_SIZE_STATE_END, CHANGE_PREVIEW_SIZE_STATE_COMPLETED)) {
							performTaskUIHandler(UIHANDLER_CHANGEPREVIEW_COMPLETE, 0, null);
							mTrackerHelper.trackPreviewResizeTimeout(VerityFaceNormalActivity.this, "超时");
						}
					}
				}
			};
			resetPreviewSizeTimer.start();
		}
	}


	/**
	 * 切换摄像机曝光
	 */
	private void performChangeExposure() {
		JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "perform change exposure ...");

		// Starts only from INITIAL, so repeated requests in one round start exposure once; the
		// work itself runs on the detect thread.
		if (changeExposureState.compareAndSet(CHANGE_EXPOSURE_STATE_INITIAL, CHANGE_EXPOSURE_STATE_ON)) {
			if (detectFaceHandler != null) {
				Message message = detectFaceHandler.obtainMessage(CHANGE_EXPOSURE_ON);
				detectFaceHandler.sendMessage(message);
			}
		}
	}

	private void resumeExposure() {

		// Camera exposure is restored only while the change is still active.
		if (changeExposureState.get() == CHANGE_EXPOSURE_STATE_ON) {
			exposureChangeHelper.resumeExposure(mCameraProxy);
		}

		exposureChangeHelper.cancel();

		changeExposureState.set(CHANGE_EXPOSURE_STATE_INITIAL);
	}

	private void cancelUpReport() {
		// Resets the counter so the next round numbers thumbnails from 1, then stops the scheduled
		// uploads.
		if (imageCountRequest != null) {
			imageCountRequest.set(0);
		}

		if (upReportPool != null) {
			upReportPool.shutdownNow();
			upReportPool = null;
		}
	}

	/**
	 * Stores the engine's security code when imageCrcFlag is set, and splits the returned images
	 * between the verify and action lists.
	 */
	private void buildDetectSuccessData(List<byte[]> imgStreams, Bundle bundle) {
		try {
			if (Boolean.parseBoolean(policyConfigForServer.verificationSdk.config.imageCrcFlag)) {
				IntentMemoryData.securityCode = bundle.getByteArray("security_code");
			}
		} catch (Exception ignore) {
		}

		try {
			IntentMemoryData.clearVerityFaceImgs();
			IntentMemoryData.clearFaceActivityImgs();
			if (imgStreams != null) {
				int size = imgStreams.size();
				for (int i = 0; i < size; i++) {
					// Example with 4 images: index 0 goes to the verify list, 1 and 2 to the
					// action list, and 3 to both; with a single image, index 0 goes to the verify
					// list.
					byte[] bytes = imgStreams.get(i);
					//首帧仅作核验图,末帧同时作核验图
					if (i != 0) {
						IntentMemoryData.addFaceActivityImgs(bytes);
						if (i != size - 1) {
							continue;
						}
					}

					IntentMemoryData.addVerityFaceImgs(bytes);
				}
			}
		} catch (Exception ignore) {
		}

		mTrackerHelper.buildFsSDKFaceInfo(bundle);
		mTrackerHelper.buildFaceSDKFrameInfo(FsEngine.getInstance().getFaceSDKFrameInfo());
	}

	/**
	 * Stores the concat security code and the first concat image in IntentMemoryData.
	 */
	private void buildConcatSuccessData(List<byte[]> imgStreams, Bundle faceResult) {
		try {
			IntentMemoryData.faceExposureSecurityCode = faceResult.getByteArray("security_code");
		} catch (Exception ignore) {
		}

		try {
			if (imgStreams != null && imgStreams.size() > 0) {
				IntentMemoryData.faceExposureImgBytes = imgStreams.get(0);
			}
		} catch (Exception ignore) {
		}
	}


	/**
	 * Replaces any running countdown with one of the given seconds and shows the start value at
	 * once in two-digit form: 10 shows "10s" and 5 shows "05s".
	 */
	@SuppressLint("SetTextI18n")
	public void countDownTimerDetectStart(int seconds) {

		countDownTimerDetectCancel();

		DecimalFormat decimalFormat = new DecimalFormat("00");
		String sceondShow = decimalFormat.format(seconds);
		txtId_countDownTime.setText(sceondShow + "s");

		if (mDetectFrameTimer == null) {
			mDetectFrameTimer = new CountDownTimer(seconds * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

					if (!isFinishing()) {
						// Whole seconds left, truncated; 9,400 ms shows "09s".
						int secondShow = (int) (millisUntilFinished / 1000);
						String sceondShow = decimalFormat.format(secondShow);
						txtId_countDownTime.setText(sceondShow + "s");
					}
				}

				@Override
				public void onFinish() {
					JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "countDownTimerDetectStart onFinish 1!");

					// Timeout stops the round, then records either a silent-detection timeout (no
					// action active, 1000) or the failing action.
					if (!isFinishing()) {
						performOnStopDetected(STOP_DETECT_FOR_TIMEOUT);
						mTrackerHelper.buildFaceSDKFrameInfo(FsEngine.getInstance().getFaceSDKFrameInfo());
						try {
							if (1000 == mCurrentActionType) {
								mTrackerHelper.silenceDetectTimeout(VerityFaceNormalActivity.this, retryCount_point);
							} else {
								mTrackerHelper.trackActionFail(VerityFaceNormalActivity.this, mCurrentActionType);
							}
						} catch (Exception e) {
							JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "countDownTimerDetectStart", e);
						}
					}
				}
			};
			mDetectFrameTimer.start();
		}
	}

	public void countDownTimerDetectCancel() {
		if (mDetectFrameTimer != null) {
			mDetectFrameTimer.cancel();
			mDetectFrameTimer = null;
		}
	}

	private void createUIHandler() {
		if (uiHandler == null) {
			uiHandler = new Handler(getMainLooper(), new UIHandlerCallback());
		}
	}

	/**
	 * Removes all queued UI messages before dropping the handler, so a pending stage transition
	 * does not run after pause.
	 */
	private void destroyUIHandler() {
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
	}

	/**
	 * Only frame feeds are removed; queued exposure messages stay.
	 */
	private void clearFaceMessages() {
		if (detectFaceHandler != null) {
			detectFaceHandler.removeMessages(DETECT_FACE);
		}
	}

	/**
	 * Resets the static tracking holders: the face list is emptied and the frame info is replaced
	 * with a new FrameInfo.
	 */
	private synchronized void trackerListClear() {
		if (!TrackerFaceFrameData.faceInfoList.isEmpty()) {
			TrackerFaceFrameData.faceInfoList.clear();
		}
		TrackerFaceFrameData.frameInfo = null;
		TrackerFaceFrameData.frameInfo = new FrameInfo();
	}


	private void showCover() {
		if (mPreviewCoverIv.getVisibility() != View.VISIBLE) {
			// Converts the last NV21 preview frame to a bitmap and rotates it back by the preview
			// degrees so the cover matches the live view; shown only when a bitmap was produced.
			Bitmap bitmap = ImageUtils.nv21ToBitmap(this, mPreviewData, mCameraProxy.getmPreviewWidth(), mCameraProxy.getmPreviewHeight());
			bitmap = ImageUtils.rotateBitmap(bitmap, -mCameraProxy.getDegrees_for_pre());
			if (bitmap != null) {
				mPreviewCoverIv.setImageBitmap(bitmap);
				mPreviewCoverIv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideCover() {
		if (mPreviewCoverIv.getVisibility() == View.VISIBLE) {
			mPreviewCoverIv.setVisibility(View.INVISIBLE);
		}
	}

	private void startCheckPreviewThread() {
		if (checkPreviewThread == null) {
			checkPreviewThread = new HandlerThread("checkPreviewSize");
		}
		// The thread is started before its looper is read, because getLooper needs a running
		// thread.
		checkPreviewThread.start();

		if (checkPreviewHandler == null) {
			checkPreviewHandler = new Handler(checkPreviewThread.getLooper(), new CheckPreviewSizeHandlerCallback());
		}
	}

	private void startDetectFaceThread() {
		if (detectFaceThread == null) {
			detectFaceThread = new HandlerThread("detect");
		}
		detectFaceThread.start();

		if (detectFaceHandler == null) {
			detectFaceHandler = new Handler(detectFaceThread.getLooper(), new DetectFaceHandlerCallback());
		}
	}

	/**
	 * Quits the looper and drops queued frames; both references are cleared so a later start
	 * builds new ones.
	 */
	private void stopCheckPreviewThread() {
		if (checkPreviewThread != null) {
			checkPreviewThread.quit();
			checkPreviewThread = null;
		}

		if (checkPreviewHandler != null) {
			checkPreviewHandler.removeCallbacksAndMessages(null);
			checkPreviewHandler = null;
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
	 * When sdk_verification_report_enable is set, uploads the latest preview frame every interval
	 * seconds (default 3) on one scheduled thread, starting at once; thumbnails are numbered 1, 2,
	 * 3 and so on within a round.
	 */
	private void openUpReport() {
		try {
			if (!policyConfigForServer.verificationSdk.config.sdk_verification_report_enable) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		int timeInter = 3;
		try {
			try {
				timeInter = Integer.parseInt(policyConfigForServer.verificationSdk.config.sdk_verification_report_thumbnail_interval);
			} catch (Exception ignore) {
			}

			// Stops an earlier schedule so the previous round's uploads do not keep running.
			cancelUpReport();

			if (upReportPool == null) {
				upReportPool = Executors.newScheduledThreadPool(1);
			}

			Runnable command = new Runnable() {
				@Override
				public void run() {
					// Skipped while no frame has arrived yet.
					if (mPreviewData != null) {
						ThumbnailUpReportProtocol.uploadVerifyRecord(VerityFaceNormalActivity.this,
								mPreviewData,
								mCameraProxy.getmPreviewWidth(),
								mCameraProxy.getmPreviewHeight(),
								imageCountRequest.incrementAndGet(),
								mCameraProxy.getDegrees_for_pre(),
								false,
								"", mIdentitySdkParams);
					}
				}
			};

			// Fixed rate with an initial delay of 0; with an interval of 3, uploads run at about
			// 0, 3 and 6 s.
			upReportPool.scheduleAtFixedRate(command, 0, timeInter, TimeUnit.SECONDS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the engine config Bundle applied when the engine resumes in onPreviewFrame.
	 */
	private FaceConfigHelper mFaceConfigHelper;


	/**
	 * Finds the views, creates the camera preview view and its proxy, and registers this activity
	 * as the preview callback; the preview view is attached to its parent in onResume.
	 */
	private void initView() {
		mTitleTextView = findViewById(R.id.face_identity_verify_title);
		mPreviewCoverIv = findViewById(R.id.previewview_cover_iv);
		fullMainBgLayout = findViewById(R.id.face_check_content);
		mainView = findViewById(R.id.content_main);
		bottomView = findViewById(R.id.content_bottom);
		mCircleProgress = findViewById(R.id.circle_progress_bar);

		lay_loading = findViewById(R.id.lay_loading);

		tipTextView = findViewById(R.id.tip);

		txtId_countDownTime = findViewById(R.id.txtId_countDownTime);

		faqView = findViewById(R.id.faq);
		jumpView = findViewById(R.id.jump);

		animationContainer = findViewById(R.id.animation_container);
		animationView = findViewById(R.id.animation_view);


		cancelButton = findViewById(R.id.face_identity_verify_cancel_button);

		//创建相机预览view
		textureViewParent = findViewById(R.id.preview_parent);
		cameraTextureView = new FsAllPreviewCameraTextureView(this);
		cameraTextureView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		//获取相机管理对象
		mCameraProxy = cameraTextureView.getCameraProxy();
		//设置预览数据回调(NV21-摄像机固件默认)
		mCameraProxy.setPreviewCallback(this);

		// The ring starts empty.
		mCircleProgress.setValue(mCircleProgress.getMaxValue() * 0);


		// FAQ and jump links appear according to their policy flags, and the divider only when
		// both are shown.
		if(faqEnable){
			faqView.setText(policyConfigForServer.verificationSdk.config.faqText);
			faqView.setVisibility(View.VISIBLE);
		}else{
			faqView.setVisibility(View.GONE);
		}

		if(jumpEnable){
			jumpView.setText(policyConfigForServer.verificationSdk.config.jump_text);
			jumpView.setTextColor(Color.parseColor(policyConfigForServer.verificationSdk.config.jump_colour));
			jumpView.setVisibility(View.VISIBLE);
		}else{
			jumpView.setVisibility(View.GONE);
		}
		View divider = findViewById(R.id.divider);
		if(faqEnable&&jumpEnable){
			divider.setVisibility(View.VISIBLE);
		}else {
			divider.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(this);
		faqView.setOnClickListener(this);
		jumpView.setOnClickListener(this);

	}
}
