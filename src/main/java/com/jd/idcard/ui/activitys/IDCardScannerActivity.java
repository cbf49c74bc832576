/*
 * Runs a two-sided ID card scan: the front first, then the back. Camera preview frames go from
 * JDCNCameraPresenter to DetectPresenter, and every detector callback is posted to ScannerHandler,
 * so view updates run on the thread that created the handler in onCreate. The field cardType moves
 * from 1 (front) to 2 (back) to 0 (done), and onCaptureComplete advances it each time. The flag
 * importantTipShowing blocks short detection tips while a success, error or reset message is on
 * screen. onDestroy builds the final result bundle and dispatches it through AppConfig unless
 * sendResult was cleared.
 */
package com.jd.idcard.ui.activitys;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jd.idcard.AppConfig;
import com.jd.idcard.IDUtil;
import com.jd.idcard.R;
import com.jd.idcard.detect.DetectPresenter;
import com.jd.idcard.entity.IDCardParams;
import com.jd.idcard.entity.OcrResult;
import com.jd.idcard.media.ReturnResultInterface;
import com.jd.idcard.ui.views.FsRotateTextView;
import com.jd.idcard.ui.views.IdCardMaskView;
import com.jd.idcard.ui.views.PopTipLayout;
import com.jd.idcard.utils.DisplayUtils;
import com.selroza.risk.jdcn.common.camera.JDCNCameraPresenter;
import com.selroza.risk.jdcn.common.camera.JDCNCameraSurfaceView;
import com.selroza.risk.jdcn.common.camera.JDCNSensorControler;
import com.selroza.risk.jdcn.common.camera.JDCNSurfaceViewCallback;
import com.selroza.risk.jdcn.common.utils.FsBaseInfoUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Acts as the click listener, the detector callback, the camera view, the focus listener for
 * sensor readings and the surface callback, so every event path ends in this one instance.
 */
public class IDCardScannerActivity extends AppCompatActivity implements
        View.OnClickListener, DetectPresenter.DetectCallback2,
        JDCNCameraPresenter.ICameraView, JDCNSensorControler.CameraFocusListener,
        JDCNSurfaceViewCallback {

    private final static String TAG = "IDCardScannerActivity";

    /**
     * Delay before a success tip moves on; resetViewToStart and showFlashPrompt also use it to
     * lift importantTipShowing.
     */
    private static final int SUCCESS_DELAY_MS = 2 * 1000;

    /**
     * Delay for error and timeout states before scanning restarts or retries, and for the retry
     * pop tip shown in onResume.
     */
    private static final int ERROR_DELAY_MS = 2 * 1000;

    /**
     * How long a detection tip stays before MSG_CLEAR_TIP wipes it.
     */
    private static final int POP_TIP_DELAY_MS = 1000;

    /**
     * Holds the activity only weakly, so delayed messages do not keep a finished activity alive;
     * onStop and onDestroy also remove every pending message.
     */
    public static class ScannerHandler extends Handler {

        /**
         * For MSG_DETECT_FAILED, arg1 is the card type and arg2 the error code.
         * MSG_PROCESS_SUCCESS carries the card type in arg1, and MSG_PROCESS_FAILED carries the
         * card type in arg1 and the message String in obj.
         */
        public static final int MSG_POP_TIP_DISMISS = 110;
        public static final int MSG_RESTART_SCAN = 120;
        public static final int MSG_DETECT_FAILED = 130;
        public static final int MSG_SCAN_TIMEOUT = 140;
        public static final int MSG_FLASH_PROMPT = 150;
        public static final int MSG_OUT_OF_FRAME = 160;
        public static final int MSG_CARD_DETECTED = 170;
        public static final int MSG_PROCESS_SUCCESS = 180;
        public static final int MSG_CAPTURE_COMPLETE = 190;
        public static final int MSG_PROCESS_FAILED = 200;
        public static final int MSG_RETRY_CARD = 210;
        public static final int MSG_CAPTURE_DONE = 220;

        public static final int MSG_NETWORK_ERROR = 500;

        public static final int MSG_CLEAR_IMPORTANT = 910;
        public static final int MSG_CLEAR_TIP = 920;

        private WeakReference<IDCardScannerActivity> activityRef;

        public ScannerHandler(IDCardScannerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without any
            // effect.
            IDCardScannerActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_POP_TIP_DISMISS:
                        activity.onPopTipDismissed();
                        break;
                    case MSG_RESTART_SCAN:
                        activity.onRestartScan();
                        break;
                    case MSG_DETECT_FAILED:
                        activity.showDetectTip(msg.arg1, msg.arg2);
                        break;
                    case MSG_SCAN_TIMEOUT:
                        activity.showScanTimeout();
                        break;
                    case MSG_FLASH_PROMPT:
                        activity.showFlashPrompt();
                        break;
                    case MSG_OUT_OF_FRAME:
                        activity.onCardOutOfFrame();
                        break;
                    case MSG_CARD_DETECTED:
                        activity.showCardSuccess();
                        break;
                    case MSG_PROCESS_SUCCESS:
                        activity.showRecognizeSuccess(msg.arg1);
                        break;
                    case MSG_CAPTURE_COMPLETE:
                        activity.onCaptureComplete();
                        break;
                    case MSG_PROCESS_FAILED:
                        // The cast relies on onError always putting a String (possibly null) in
                        // obj.
                        activity.showProcessError(msg.arg1, (String) msg.obj);
                        break;
                    case MSG_RETRY_CARD:
                        activity.onRetryCard();
                        break;
                    case MSG_CAPTURE_DONE:
                        activity.hideProgressBar();
                        break;

                    case MSG_NETWORK_ERROR:
                        activity.showNetworkError();
                        break;

                    case MSG_CLEAR_IMPORTANT:
                        activity.clearImportantFlag();
                        break;
                    case MSG_CLEAR_TIP:
                        activity.clearTipView();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The extra key must match the one onCreate reads with getSerializableExtra.
     */
    public static void start(Context context, IDCardParams params) {
        Intent intent = new Intent(context, IDCardScannerActivity.class);
        intent.putExtra("init_params", params);
        context.startActivity(intent);
    }

    /**
     * 1 = front side, 2 = back side, 0 = both sides done. It starts at 0, is set to 1 in onCreate
     * and is kept across stop/start, so a restart resumes on the side reached so far.
     */
    private int cardType = 0;
    /**
     * Cleared only when back navigation opens the guide page, so onDestroy then dispatches no
     * result.
     */
    private boolean sendResult = true;
    /**
     * Set by onPause and never reset here, so every resume after the first pause takes the
     * tryAgain path in onResume.
     */
    private boolean paused = false;

    private JDCNCameraPresenter cameraPresenter;
    private JDCNSensorControler sensorControler;

    private IdCardMaskView maskView;

    private JDCNCameraSurfaceView cameraView;

    private ImageView scanLineView;
    private ValueAnimator scanAnimator;

    private TextView tipTextView;
    private FsRotateTextView bottomTipView;
    private PopTipLayout popTipLayout;
    private View progressBar;

    private IDCardParams cardParams;
    private DetectPresenter cardDetector;

    private ScannerHandler handler;

    /**
     * While true, showDetectTip ignores new tips so that a higher-priority message is not
     * overwritten.
     */
    private boolean importantTipShowing = false;

    //JDCNCamera监听

    /**
     * 返回预览大小
     */
    @Override
    public void previewBound(int w, int h) {
        // Fits an ID-1 card (85.6 × 54 mm) whose long side runs along the preview width. Its short
        // side is two thirds of the preview height. For example, with w=1920 and h=1080:
        // cardWidth=720, cardHeight≈1141.3, x≈0.594, y≈0.667.
        float cardWidth = 2 * h / 3.0f;
        float cardHeight = cardWidth * 85.6f / 54.0f;
        float x = cardHeight / (float) w;
        float y = cardWidth / (float) h;
        // Passes the preview size and the fractions of width and height that the expected card
        // occupies.
        cardDetector.setPreviewParams(w, h, x, y);
    }

    @Override
    public void resizeSurface(Camera.Size size) {
        cameraView.resizeSurface(size);
    }

    @Override
    public void onFrameDone() {
        JDCNLogUtils.d(TAG, "notify offer frame data ...");
        // Hands a buffer back to the camera presenter once the detector has finished with a frame.
        cameraPresenter.addCallbackBuffer();
    }

    @Override
    public void onRecognized(int cardType) {
        JDCNLogUtils.d(TAG, "on process success ...");
        // The detector reports from its own callback, so the UI work is posted with the side
        // recognized in arg1.
        handler.sendMessage(handler.obtainMessage(ScannerHandler.MSG_PROCESS_SUCCESS, cardType, 0));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onProgress(int cardType, int code) {
        JDCNLogUtils.d(TAG, String.format("on detect failed, cardType: %d, code: %d", cardType, code));
        // Codes are mapped to tip text in showDetectTip; codes with no case there show nothing.
        handler.sendMessage(handler.obtainMessage(ScannerHandler.MSG_DETECT_FAILED, cardType, code));
    }

    @Override
    public void onError(int cardType, String errorMsg) {
        JDCNLogUtils.d(TAG, "on process failed: " + errorMsg);
        // The error text travels in obj and becomes the tip text in showProcessError.
        handler.sendMessage(handler.obtainMessage(ScannerHandler.MSG_PROCESS_FAILED, cardType, 0, errorMsg));
    }

    @Override
    public void onFlashRequired() {
        handler.sendMessage(handler.obtainMessage(ScannerHandler.MSG_FLASH_PROMPT));
    }

    @Override
    public void onNoCard() {
        // A lost card is treated like a card that left the frame: a pop tip appears and scanning
        // restarts.
        handler.sendMessage(handler.obtainMessage(ScannerHandler.MSG_OUT_OF_FRAME));
    }

    @Override
    public void cameraException(Exception e) {
        JDCNLogUtils.e(TAG, "cameraException", e);
    }

    //计时器任务

    @Override
    public void onTimeout() {
        // Leads to a timeout pop tip and a detection restart after ERROR_DELAY_MS.
        handler.sendMessage(handler.obtainMessage(ScannerHandler.MSG_SCAN_TIMEOUT));
    }


    @Override
    public void onCaptureStart() {
        // Shows the progress bar and the success mask until onCaptureEnd hides the bar.
        handler.sendEmptyMessage(ScannerHandler.MSG_CARD_DETECTED);
    }

    @Override
    public void onCaptureEnd() {
        handler.sendEmptyMessage(ScannerHandler.MSG_CAPTURE_DONE);
    }

    @Override
    public void onReset() {
        // A reset from the detector is shown as a network error, followed by a restart.
        handler.sendEmptyMessage(ScannerHandler.MSG_NETWORK_ERROR);
    }

    @Override
    public Context getMVPContext() {
        // Returns the application context so the presenter holds no reference to the activity.
        return getApplicationContext();
    }

    //点击

    @Override
    public void onBackPressed() {
        // 避免拍摄时提示过程中点击返回键
        if (popTipLayout.getVisibility() == View.VISIBLE) return;

        // Detection is cancelled before either leaving path, so no further callbacks start new UI
        // work.
        cardDetector.cancel();
        if(cardParams.isShowGuidePage()) {
            // 如果激活了介绍页，则不回调
            sendResult = false;
            // When the guide page is enabled, the user is sent back to it instead of leaving the
            // flow.
            IDGuidePageActivity.start(this, cardParams);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Both back controls go through onBackPressed, so the guard against leaving during a pop
        // tip applies to them too.
        if (v.getId() == R.id.back_btn ||
                v.getId() == R.id.back_fl) {
            onBackPressed();
        } else if (v.getId() == R.id.camera_preview) {
            if (cameraPresenter != null) {
                cameraPresenter.focus();
            }
        }
    }

    //Activity

    @SuppressLint("NewApi")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取传参
        cardParams = (IDCardParams) getIntent().getSerializableExtra("init_params");
        // Without parameters nothing else is set up; onDestroy then sees null members and takes
        // its null-params branch.
        if (cardParams == null) {
            JDCNLogUtils.d(TAG, "idcard params is null, to finish!");
            finish();
            return;
        }
        // 页面布局设置
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hides the status bar and lays the preview out behind it, from API 16 on.
        if (FsBaseInfoUtils.getAndroidSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // From API 28 on, lets the window extend into a short-edge display cutout.
        if (FsBaseInfoUtils.getAndroidSDKVersion() >= Build.VERSION_CODES.P)
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_idcard_scanner);
        // 初始化成员
        cardDetector = new DetectPresenter(getApplicationContext(), this, cardParams);
        cameraPresenter = new JDCNCameraPresenter(this);
        cameraPresenter.setPreviewCallback(cardDetector);
        cameraPresenter.setPreviewSelfCallback(cardDetector);
        maskView = findViewById(R.id.maskview);
        cameraView = findViewById(R.id.camera_preview);
        tipTextView = findViewById(R.id.top_tip_tv);
        bottomTipView = findViewById(R.id.bottom_tip_tv);
        popTipLayout = findViewById(R.id.poptip_ll);
        progressBar = findViewById(R.id.progress_bar);
        // The handler is created on the main thread, so every posted callback runs its UI work
        // there.
        handler = new ScannerHandler(this);
        // 控件点击事件监听
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.back_fl).setOnClickListener(this);
        // 绑定相机回调
        bindCameraListeners();
        // 初始化传感器
        sensorControler = new JDCNSensorControler(getApplicationContext());
        // 开始实例识别
        cardType = 1;
        // 设置隐私合规说明文案
        String privacyStatement = cardParams.getIdcard_privacy_statement();
        // With no privacy text, the icon is hidden and the tip view keeps its layout text.
        if (!TextUtils.isEmpty(privacyStatement)) {
            bottomTipView.setText(privacyStatement);
        } else {
            findViewById(R.id.bottom_tip_tv_icon).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // 关闭相机
        if (cameraPresenter != null) {
            // Releases the camera and the detector first, so no more frames or callbacks arrive
            // while the result is being built.
            cameraPresenter.release();
            JDCNLogUtils.d(TAG, "onDestroy mCameraPresenter.release()");
        }
        if (cardDetector != null) {
            cardDetector.destroy();
        }
        // 停止扫描动画
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        // 界面消息移除
        if (handler != null) {
            // Drops delayed restarts and tip messages so that none reach a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (sendResult && cardParams != null) {
            // 扫描回调结果赋值, 仅针对预期成功的结果
            int ocrType = cardParams.getOcrCheckType();
            OcrResult ocrResult = cardDetector.getRecognizeState();
            int recognizeState = ocrResult.getState();
            // A result is dispatched for state 1 with ocrType 0 or 1, or for state 0 with any
            // ocrType. For example, an ocrType outside 0 and 1 with state 1 dispatches nothing
            // here.
            if ((ocrType == 1 && recognizeState == 1) || (ocrType == 0 && recognizeState == 1) || recognizeState == 0) {
                JSONObject cardResults = new JSONObject();
                try {
                    // If a put throws, the error is logged and the bundle is built from whatever
                    // was stored.
                    cardResults.put("idcardFront", ocrResult.frontInfo);
                    cardResults.put("idcardback", ocrResult.backInfo);
                } catch (Exception e) {
                    JDCNLogUtils.e(TAG, "IDCardScannerActivity_onDestroy", e);
                }
                Bundle authFinalResult = IDUtil.getCallbackJson(getApplicationContext(), cardResults, recognizeState, cardParams.isNeedPlaintext());
                // Records the code, message, detail and retry count from the detector state before
                // the bundle is dispatched.
                AppConfig.putResultInfo(ocrResult.getCode(),ocrResult.message,ocrResult.detail,cardParams.getRetryCount(),authFinalResult);
                AppConfig.dispatchResult(authFinalResult, this, cardParams);
            }
        } else if (cardParams == null) {
            // Taken when cardParams is null. It dispatches code 5 with
            // null params.
            JSONObject cardResults = new JSONObject();
            // Passes an empty card object with state 0 and the plaintext flag true; the retry
            // count recorded is 1.
            Bundle authFinalResult = IDUtil.getCallbackJson(getApplicationContext(), cardResults, 0, true);
            AppConfig.putResultInfo(5,"入参错误", "", 1, authFinalResult);
            AppConfig.dispatchResult(authFinalResult, this, null);
        }
        super.onDestroy();
    }

    @Override
    public void onFocus() {
        // Called by the sensor controller while it is registered between onStart and onStop.
        if (cameraPresenter != null) {
            cameraPresenter.focus();
        }
    }

    @Override
    public void onPause() {
        JDCNLogUtils.d(TAG, "on pause ...");
        super.onPause();
        // Pauses the detector and clears the tip and the important flag, so onResume decides how
        // to continue.
        cardDetector.pause();
        paused = true;
        clearTipView();
        hideScanLine();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        JDCNLogUtils.d(TAG, "on resume ...");
        super.onResume();
        // The first resume shows the start state. Later resumes finish if the detector allows no
        // more tries, otherwise they show a retry pop tip; its dismissal resets the views and
        // resumes the detector.
        if (!paused) {
            resetViewToStart();
            cardDetector.resume();
        } else if (!cardDetector.tryAgain()) {
            finish();
        } else {
            showPopTip("识别失败，请再试一次");
            handler.sendEmptyMessageDelayed(ScannerHandler.MSG_POP_TIP_DISMISS, ERROR_DELAY_MS);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        JDCNLogUtils.d(TAG, "on start ...");
        super.onStart();
        // 启动预览
        if (cameraView != null) {
            // onStart runs before onResume, so detection starts here and onResume only resets the
            // views or resumes.
            cameraView.onStart();
        }
        // 方向传感器 用于对焦的
        if (sensorControler != null) {
            sensorControler.onStart();
            // Focus requests from the sensor are accepted only while the activity is started.
            sensorControler.setCameraFocusListener(this);
        }
        // 起始的检测
        cardDetector.startDetect(cardType);
    }

    @Override
    public void onStop() {
        JDCNLogUtils.d(TAG, "on stop ...");
        super.onStop();
        // Removing pending messages stops delayed restarts from firing while the activity is
        // stopped.
        handler.removeCallbacksAndMessages(null);
        cardDetector.stop();
        if (cameraView != null) {
            cameraView.onStop();
        }
        if (sensorControler != null) {
            sensorControler.onStop();
            sensorControler.setCameraFocusListener(null);
        }
    }

    //SurfaceView 回调

    @Override
    public void onSurfaceViewChanged(SurfaceHolder holder) {
        JDCNLogUtils.d(TAG, "onSurfaceViewChanged");
    }

    //预览View回调

    @Override
    public void onSurfaceViewCreated(SurfaceHolder holder) {
        JDCNLogUtils.d(TAG, "onSurfaceViewCreated");
        if (cameraPresenter != null) {
            // The camera can only open once the preview surface exists, so opening waits for this
            // callback.
            cameraPresenter.openCamera(holder);
        }
    }

    @Override
    public void onSurfaceViewDestoryed() {
        JDCNLogUtils.d(TAG, "onSurfaceViewDestroyed");
        if (cameraPresenter != null) {
            cameraPresenter.releaseCamera();
        }
        // Registers cameraView again as the holder's callback, so a later surface creation still
        // reaches it.
        SurfaceHolder holder = cameraView.getHolder();
        if (holder != null) {
            holder.addCallback(cameraView);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views are not laid out in onCreate, so the scan line waits for window focus, when the
        // mask rect can be read. The null check builds it only once.
        if (hasFocus && scanLineView == null) {
            handler.post(scanLineRunnable);
        }
    }

    private void bindCameraListeners() {
        cameraView.setOnClickListener(this);
        cameraView.setPreviewSelfCallback(this);
    }

    private Runnable scanLineRunnable = new Runnable() {
        @Override
        public void run() {
            // Builds a line as wide as the mask and 100dp tall, starting 3dp below the mask top.
            // It moves between that point and 100dp above the mask bottom every 3 s, without end.
            // For example, with top 200, bottom 800 and density 3, it moves from 209 to 500.
            RectF maskRect = maskView.getMaskRect();
            if (scanLineView == null) {
                scanLineView = new ImageView(IDCardScannerActivity.this);
                scanLineView.setBackgroundResource(R.drawable.jd_idcardfrontani);
                int marginTop = DisplayUtils.dip2px(IDCardScannerActivity.this, 3.0F);
                int viewHeight = DisplayUtils.dip2px(IDCardScannerActivity.this, 100.0F);
                RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams((int) maskRect.width(), viewHeight);
                lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lineParams.setMargins((int) maskRect.left, (int) maskRect.top + marginTop, 0, 0);
                ViewGroup mRootLayout = findViewById(R.id.main_rl);
                // If the root layout is missing, the line is not attached but the animator still
                // runs.
                if (mRootLayout != null) {
                    mRootLayout.addView(scanLineView, lineParams);
                }
                scanAnimator = ValueAnimator.ofFloat(maskRect.top + marginTop, maskRect.bottom - viewHeight);
                scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (Float) animation.getAnimatedValue();
                        scanLineView.setY(progress);
                    }
                });
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.setDuration(3000L).start();
            }
        }
    };

    private void showPopTip(String message) {
        popTipLayout.setTip(message);
        popTipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * After the front side, tells the user to turn the card over.
     */
    private void showReverseCardTip() {
        // 提示进入反面拍摄
        popTipLayout.setTip(R.string.idcard_reverse_card, R.string.idcard_scan_emblem);
        popTipLayout.setVisibility(View.VISIBLE);
    }

    private void showScanLine() {
        if (scanLineView != null) {
            scanLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the line's layout space and its running animator, so showing it again needs
     * no rebuild.
     */
    private void hideScanLine() {
        if (scanLineView != null) {
            scanLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parameter comes from the detector and hides the cardType field. The important flag
     * blocks detection tips until MSG_CAPTURE_COMPLETE advances the side after SUCCESS_DELAY_MS.
     */
    private void showRecognizeSuccess(int cardType) {
        hideScanLine();
        importantTipShowing = true;
        if (1 == cardType) {
            showReverseCardTip();
            tipTextView.setText(R.string.idcard_front_recognize_success);
        } else {
            tipTextView.setText(R.string.idcard_back_recognize_success);
        }
        // The local variable points to the same ScannerHandler as the field.
        Handler handler = IDCardScannerActivity.this.handler;
        handler.sendMessageDelayed(handler.obtainMessage(ScannerHandler.MSG_CAPTURE_COMPLETE), SUCCESS_DELAY_MS);
        maskView.setStatus(1);
        tipTextView.setTextColor(getResources().getColor(R.color.idocr_scan_right));
        tipTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.idcard_tip_success), null, null, null);
    }

    private void showDetectTip(int cardType, int error_code) {
        // Tips that arrive while an important message shows are dropped, not queued.
        if (importantTipShowing) {
            // 上一个操作没完成无法处理提示信息
            JDCNLogUtils.d(TAG, "has important tip, ignore this!");
            return;
        }
        String tip = null;
        switch (error_code) {
            case 1:     //边框外
                tip = "将完整证件放置扫描框内";
                break;
            case 2:     //太模糊
                // A blurry frame also triggers a refocus as well as the tip.
                cameraPresenter.focus();
                tip = "调整手机，避免证件模糊";
                break;
            case 3:     //无卡
                tip = "将有效卡证放置扫描框内";
                break;
            case 4:     //倾斜
                tip = "调整手机，避免证件倾斜";
                break;
            case 5:     //遮挡
                tip = "调整手机，避免证件遮挡";
                break;
            case 6:     //面积太小
                tip = "靠近一点";
                break;
            case 7:     //请放正证件
                // Only card types 1 and 2 have a text here; other types leave tip null, so nothing
                // is shown.
                if (1 == cardType) {
                    tip = getResources().getString(R.string.idcard_put_front);
                } else if (2 == cardType) {
                    tip = getResources().getString(R.string.idcard_put_back);
                }
                break;
            case 9:     //反光
                tip = "调整手机，避免证件反光";
                break;
            case 10:    //调整手机
                tip = "调整手机，将有效卡证放置扫描框内";
                break;
            // Codes 8 and any other unlisted values leave tip null, and the view is left
            // unchanged.
            default:
                break;
        }
        if (tip != null) {
            tipTextView.setText(tip);
            tipTextView.setTextColor(getResources().getColor(R.color.idocr_scan_error));
            tipTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.idcard_tip_error), null, null, null);
            // Removing the previous clear keeps each new tip for a full second. For example, tips
            // at 0 s and 0.6 s are cleared at 1.6 s.
            handler.removeMessages(ScannerHandler.MSG_CLEAR_TIP);
            handler.sendEmptyMessageDelayed(ScannerHandler.MSG_CLEAR_TIP, POP_TIP_DELAY_MS);
        }
    }

    private void showProcessError(int cardType, String message) {
        // Shows the detector's error. MSG_RETRY_CARD then resets the views and restarts detection
        // on the same side.
        importantTipShowing = true;
        hideScanLine();
        maskView.setStatus(-1);
        tipTextView.setText(message);
        tipTextView.setTextColor(getResources().getColor(R.color.idocr_scan_error));
        tipTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.idcard_tip_error), null, null, null);
        handler.sendMessageDelayed(handler.obtainMessage(ScannerHandler.MSG_RETRY_CARD), ERROR_DELAY_MS);
    }

    private void showFlashPrompt() {
        // Keeps the flash prompt from being replaced by detection tips for SUCCESS_DELAY_MS.
        importantTipShowing = true;
        tipTextView.setText(R.string.idcard_prompt_flash);
        tipTextView.setTextColor(getResources().getColor(R.color.idocr_scan_right));
        tipTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.idcard_tip_success), null, null, null);
        handler.sendMessageDelayed(handler.obtainMessage(ScannerHandler.MSG_CLEAR_IMPORTANT), SUCCESS_DELAY_MS);
    }

    private void showCardSuccess() {
        // The progress bar stays until onCaptureEnd posts MSG_CAPTURE_DONE.
        progressBar.setVisibility(View.VISIBLE);
        hideScanLine();
        maskView.setStatus(1);

        if (1 == cardType) {
            tipTextView.setText(R.string.idcard_front_success);
        } else {
            tipTextView.setText(R.string.idcard_back_success);
        }
        tipTextView.setTextColor(getResources().getColor(R.color.idocr_scan_right));
        tipTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.idcard_tip_success), null, null, null);
        // Drops queued detection tips so that they do not replace the success text.
        handler.removeMessages(ScannerHandler.MSG_DETECT_FAILED);
    }

    private void showScanTimeout() {
        // clearTipView resets importantTipShowing, so after this method the flag is false. The
        // same holds for showNetworkError and onCardOutOfFrame.
        importantTipShowing = true;
        clearTipView();
        hideScanLine();
        showPopTip("扫描超时，请重试!");
        // Restarts through onRestartScan, whose resetViewToStart also hides the pop tip.
        handler.sendEmptyMessageDelayed(ScannerHandler.MSG_RESTART_SCAN, ERROR_DELAY_MS);
    }

    private void showNetworkError() {
        importantTipShowing = true;
        clearTipView();
        hideScanLine();
        showPopTip(getString(R.string.idcard_network_error));
        handler.sendEmptyMessageDelayed(ScannerHandler.MSG_RESTART_SCAN, ERROR_DELAY_MS);
    }

    private void clearTipView() {
        // Resetting the flag lets the next detection tip show at once.
        importantTipShowing = false;
        tipTextView.setText("");
        tipTextView.setTextColor(getResources().getColor(android.R.color.white));
        tipTextView.setCompoundDrawables(null, null, null, null);
    }

    private void onCardOutOfFrame() {
        // When AppConfig reports the SDK is no longer running, the screen closes instead of
        // retrying.
        if (!AppConfig.isSdkRunning()) {
            finish();
        } else {
            importantTipShowing = true;
            clearTipView();
            hideScanLine();
            showPopTip("证件出框，请重试!");
            handler.sendEmptyMessageDelayed(ScannerHandler.MSG_RESTART_SCAN, ERROR_DELAY_MS);
        }
    }

    private void resetViewToStart() {
        JDCNLogUtils.d(TAG, "reset view to start");
        // Protects the instruction text from detection tips for SUCCESS_DELAY_MS and hides any pop
        // tip.
        importantTipShowing = true;
        tipTextView.setVisibility(View.VISIBLE);
        if (1 == cardType) {
            tipTextView.setText(R.string.idcard_put_front);
        } else {
            tipTextView.setText(R.string.idcard_put_back);
        }
        tipTextView.setTextColor(getResources().getColor(android.R.color.white));
        tipTextView.setCompoundDrawables(null, null, null, null);
        // The mask shows the outline for the current side with the neutral status 0.
        maskView.setCardType(cardType);
        maskView.setStatus(0);
        showScanLine();
        popTipLayout.setVisibility(View.GONE);
        handler.sendMessageDelayed(handler.obtainMessage(ScannerHandler.MSG_CLEAR_IMPORTANT), SUCCESS_DELAY_MS);
    }

    private void clearImportantFlag() {
        JDCNLogUtils.d(TAG, "disable important flag");
        importantTipShowing = false;
    }

    private void onRestartScan() {
        if (!AppConfig.isSdkRunning()) {
            finish();
        } else {
            resetViewToStart();
            // restartDetect starts detection again for the side, while onPopTipDismissed only
            // resumes a paused detector.
            cardDetector.restartDetect(cardType);
        }
    }

    private void onPopTipDismissed() {
        popTipLayout.setVisibility(View.GONE);
        if (!AppConfig.isSdkRunning()) {
            finish();
        } else {
            resetViewToStart();
            cardDetector.resume();
        }
    }

    private void onCaptureComplete() {
        // After the front, this switches to the back and restarts detection. After the back,
        // cardType becomes 0 and the screen finishes; finish leads to onDestroy, which builds the
        // result.
        importantTipShowing = false;
        if (cardType == 1) {
            cardType = 2;
            resetViewToStart();
            cardDetector.restartDetect(cardType);
        } else if (cardType == 2) {
            cardType = 0;
            clearTipView();
            OcrResult recognizeState = cardDetector.getRecognizeState();
            // With a confirm check enabled and state 1, the user reviews the result on the confirm
            // page. Otherwise the stored callback is told "done" and then cleared, so it fires
            // only once.
            if (cardParams.getOcrCheckType() != 0 && recognizeState.getState() == 1) {
                IDConfirmPageActivity.start(this, cardParams, recognizeState);
            } else {
                // 无需确认结果直接返回
                ReturnResultInterface callback = AppConfig.returnResultInterface;
                if (callback != null) {
                    callback.setReturnResultInfo("done");    //返回成功
                    AppConfig.returnResultInterface = null;
                }
            }
            finish();
        }
    }

    private void onRetryCard() {
        // Clears the flag set by showProcessError and starts the current side again.
        importantTipShowing = false;
        if (!AppConfig.isSdkRunning()) {
            finish();
        } else {
            resetViewToStart();
            cardDetector.restartDetect(cardType);
        }
    }

    private void hideProgressBar() {
        // Ends the busy indicator that showCardSuccess started.
        progressBar.setVisibility(View.GONE);
    }

}
