/*
 * Builds JSON tracking payloads for the face-liveness and verification flow and passes each one,
 * with an event name and the SDK params, to IdentityTracker.tracker. Every payload carries a
 * "p_Code" of "face" or "verify", and most also carry a "pin" taken from the policy config's
 * extra.userId when it is present. Some reports are sent on the caller's thread; others are queued
 * on a small two-thread pool. The queued reports serialize the static frame data in
 * TrackerFaceFrameData when the task runs, and the build methods fill that data from SDK frame
 * callbacks. So the build methods should run before the action, timeout and exit reports that read
 * the data.
 */
package com.selroza.risk.identity.face.biz;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenrelin.fcsdk.bean.FsSDKFrameInfo;
import com.selroza.risk.identity.face.IdentityTracker;
import com.selroza.risk.identity.face.bean.FaceInfo;
import com.selroza.risk.identity.face.bean.FaceRect;
import com.selroza.risk.identity.face.bean.FrameInfo;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.bean.TrackerFaceFrameData;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.FsGsonUtil;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/*
监控统计封装辅助工具
*/
public class TrackerHelper {
    /**
     * The event codes are keys into mActionTypeSuffixList, and getActionEventStr combines them
     * with an action prefix. Every caller in this class passes one of these four, so a suffix is
     * always found.
     */
    private final int EVENT_BEGIN = 1;
    private final int EVENT_END = 2;
    private final int EVENT_FAIL = 3;
    private final int EVENT_BREAK = 4;
    /**
     * Set once in the constructor and passed unchanged to every IdentityTracker.tracker call.
     */
    private IdentitySdkParams identitySdkParams;
    /**
     * Set once in the constructor; extra.userId becomes the "pin" field. Some preview and exposure
     * methods take their own PolicyConfigForServer argument, which hides this field inside those
     * methods.
     */
    private PolicyConfigForServer policyConfigForServer;
    // 动作类型和动作名字对应表
    private SparseArray<String> mActionTypePrefixList = new SparseArray<String>();
    /**
     * Maps the EVENT_* codes to the text that ends an event name, for example EVENT_BREAK to
     * "break_fail".
     */
    private SparseArray<String> mActionTypeSuffixList = new SparseArray<String>();
    // 当前执行的动作类型
    public static final String mCurrentActionType = "mCurrentActionType";
    /**
     * Each of these public keys has a value equal to its own name.
     */
    public static final String checkFaceSDKResume = "checkFaceSDKResume";
    public static final String checkNativeResume = "checkNativeResume";
    public static final String checkFaceDetector = "checkFaceDetector";
    public static final String checkNativeSetConfig = "checkNativeSetConfig";
    public static final String checkSetFaceSDKConfig = "checkSetFaceSDKConfig";
    public static final String checkListSize = "checkListSize";
    public static final String checkSecurityCode = "checkSecurityCode";
    public static final String checkActionType = "checkActionType";
    public static final String checkDetectEnd = "checkDetectEnd";
    /**
     * Created by initWorkThreadPool in the constructor. Every asynchronous report is queued here,
     * so tasks from different calls may run on either of the two threads. Their order relative to
     * one another is therefore not fixed.
     */
    private Executor mExecutor;


    /**
     * Fills both lookup tables before creating the pool. Each instance gets its own executor, and
     * nothing here shuts it down; idle threads end on their own because core timeout is enabled.
     */
    public TrackerHelper(PolicyConfigForServer policyConfigForServer, IdentitySdkParams identitySdkParams) {
        // 初始化活体检测对应事件前缀
        mActionTypePrefixList.put(1003, "face_blink_");
        mActionTypePrefixList.put(1002, "face_mouth_");
        mActionTypePrefixList.put(1004, "face_shake_");
        mActionTypePrefixList.put(1005, "face_nod_");
        // 初始化对应事件后缀
        mActionTypeSuffixList.put(EVENT_BEGIN, "begin");
        mActionTypeSuffixList.put(EVENT_END, "end");
        mActionTypeSuffixList.put(EVENT_FAIL, "fail");
        mActionTypeSuffixList.put(EVENT_BREAK, "break_fail");
        this.identitySdkParams = identitySdkParams;
        this.policyConfigForServer = policyConfigForServer;
        initWorkThreadPool();
    }

    /**
     * 监控打点辅助方法
     *
     * @param actionType 动作类型
     * @param event      事件类型
     * @return 事件名称
     */
    private String getActionEventStr(int actionType, int event) {
        String actionPrefix;
        String actionSuffix;

        // Logs only the action type; the event code is not logged.
        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "getActionEventStr actionType = " + actionType);
        // A known type gives its mapped prefix. For example, 1003 with EVENT_BEGIN yields
        // "face_blink_begin".
        actionPrefix = mActionTypePrefixList.get(actionType);
        if (TextUtils.isEmpty(actionPrefix)) {
            // An unmapped type falls back to its decimal text with no separator. For example, 9999
            // with EVENT_END yields "9999end".
            actionPrefix = String.valueOf(actionType);
        }
        actionSuffix = mActionTypeSuffixList.get(event);
        return actionPrefix + actionSuffix;
    }

    /**
     * 初始化打点上报线程池
     */
    private void initWorkThreadPool() {
        // Two core and two maximum threads with an unbounded LinkedBlockingQueue, so extra tasks
        // wait in the queue instead of starting more threads. DiscardPolicy only applies once the
        // queue rejects a task, which with an unbounded queue happens after shutdown. Rejected
        // tasks are then dropped silently instead of throwing.
        mExecutor = new ThreadPoolExecutor(2, 2, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardPolicy());
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
    }

    /**
     * 活体动作检测超时
     */
    public void actDetectTimeout(Context mContext, String mMsg1, String mMsg2, int mTimes, int mAct, boolean mTimeOut, int track) {
        // Sent synchronously on the caller's thread. The event name ends with the track number, so
        // track 2 gives "reject_act2". Any exception, including a null policyConfigForServer, is
        // caught and printed.
        try {
            JSONObject actDetectTimeout = new JSONObject();
            actDetectTimeout.put("msg1", mMsg1);
            // mMsg2 is stored under "msg3", not "msg2", matching the key the frame-based reports
            // use for frame info.
            actDetectTimeout.put("msg3", mMsg2);
            actDetectTimeout.put("times", mTimes);
            actDetectTimeout.put("act", mAct);
            actDetectTimeout.put("timeout", mTimeOut);
            actDetectTimeout.put("p_Code", "face");
            // Without extra or userId, the payload simply has no "pin" key; every method repeats
            // this check.
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                actDetectTimeout.put("pin", policyConfigForServer.extra.userId);
            }
            IdentityTracker.tracker(mContext, "reject_act" + track, actDetectTimeout, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 所有动作失败
     */
    public void allFinishFace(Context mContext, int mTimes) {
        // The short overload always reports sdkCode 4. Use the three-argument overload to choose
        // another code for the same "allreject" event.
        try {
            JSONObject allReject = new JSONObject();
            allReject.put("times", mTimes);
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                allReject.put("pin", policyConfigForServer.extra.userId);
            }
            allReject.put("p_Code", "face");
            allReject.put("sdkCode", 4);//设置sdkCode
            IdentityTracker.tracker(mContext, "allreject", allReject, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void allFinishFace(Context context, int times,int sdkCode) {
        // Same payload as the two-argument form, but the caller supplies sdkCode. "times" is
        // stored as a number here.
        try {
            JSONObject allReject = new JSONObject();
            allReject.put("times", times);
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                allReject.put("pin", policyConfigForServer.extra.userId);
            }
            allReject.put("p_Code", "face");
            allReject.put("sdkCode", sdkCode);//设置sdkCode
            IdentityTracker.tracker(context, "allreject", allReject, identitySdkParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 全部完成
     */
    public void allFinishIdentity(Context mContext, int mTimes) {
        // Also reports the "allreject" event, but with p_Code "verify" and with "times" as a
        // string. For example, mTimes 3 is stored as "3", while the face variant stores 3.
        try {
            JSONObject trackAllAction = new JSONObject();
            trackAllAction.put("times", mTimes + "");
            trackAllAction.put("p_Code", "verify");
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackAllAction.put("pin", policyConfigForServer.extra.userId);
            }
            trackAllAction.put("sdkCode", 4);//设置sdkCode
            IdentityTracker.tracker(mContext, "allreject", trackAllAction, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller chooses sdkCode; otherwise identical to the two-argument form, including the
     * string-typed "times".
     */
    public void allFinishIdentity(Context context, int times,int sdkCode) {
        try {
            JSONObject trackAllAction = new JSONObject();
            trackAllAction.put("times", times + "");
            trackAllAction.put("p_Code", "verify");
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackAllAction.put("pin", policyConfigForServer.extra.userId);
            }
            trackAllAction.put("sdkCode", sdkCode);//设置sdkCode
            IdentityTracker.tracker(context, "allreject", trackAllAction, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建设置TrackerFaceFrameData.frameInfo
     *
     * @param fsSDKFrameInfo
     */
    public synchronized void buildFaceSDKFrameInfo(FsSDKFrameInfo fsSDKFrameInfo) {
        // Synchronized on this helper, so two callers never build and publish at the same moment.
        // The readers on pool threads do not take this lock and see whichever reference is current
        // when they serialize. A null argument still replaces the shared frameInfo with a fresh
        // FrameInfo holding default values.
        try {
            FrameInfo frameInfo = new FrameInfo();
            if (null != fsSDKFrameInfo) {
                frameInfo.setFind_face(fsSDKFrameInfo.getFind_face());
                frameInfo.setFrame_blink(fsSDKFrameInfo.getFrame_blink());
                frameInfo.setFrame_blur(fsSDKFrameInfo.getFrame_blur());
                frameInfo.setFrame_far(fsSDKFrameInfo.getFrame_far());
                frameInfo.setFrame_near(fsSDKFrameInfo.getFrame_near());
                frameInfo.setFrame_num(fsSDKFrameInfo.getFrame_num());
                frameInfo.setFrame_out(fsSDKFrameInfo.getFrame_out());
                frameInfo.setFrame_pose(fsSDKFrameInfo.getFrame_pose());
            }
            // Replaces the reference instead of mutating the old object, so a report already
            // serializing the previous FrameInfo keeps a consistent snapshot.
            TrackerFaceFrameData.frameInfo = frameInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //构建TrackerFaceFrameData里面的faceInfoFrameSuccess
    public void buildFsSDKFaceInfo(Bundle obj) {
        // Stores the face rectangle in IntentMemoryData.faceRectSuccess, not in
        // TrackerFaceFrameData. Missing keys read as 0 through Bundle.getInt. A null obj throws
        // inside the try and is only printed.
        try {
            Bundle faceInfoBundle = obj.getBundle("FsSDKFaceInfo");
            if (faceInfoBundle != null) {
                FaceRect faceRect = new FaceRect();
                faceRect.setX0(faceInfoBundle.getInt("x0"));
                faceRect.setY0(faceInfoBundle.getInt("y0"));
                faceRect.setWidth(faceInfoBundle.getInt("width"));
                faceRect.setHeight(faceInfoBundle.getInt("height"));
                IntentMemoryData.faceRectSuccess = faceRect;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //构建TrackerFaceFrameData里面的FaceInfoList
    public void buildTrackerFaceFrameDataFaceInfoList(Bundle obj) {
        // Unlike the reporting methods, this has no try block, so a failing cast or lookup
        // propagates to the caller. A null obj appends nothing.
        if (null != obj) {
            List<Bundle> faceInfoList = (List<Bundle>) obj.getSerializable("FsSDKFaceInfoList");
            if (faceInfoList != null && !faceInfoList.isEmpty()) {
                faceInfoList.get(0).getLong("face_id");
                faceInfoList.get(0).getInt("x0");
                faceInfoList.get(0).getInt("y0");
                faceInfoList.get(0).getInt("width");
                faceInfoList.get(0).getInt("height");
                faceInfoList.get(0).getIntArray("landmarks");
            }
            // Only the first face in the list is recorded. An absent or empty list still appends
            // an empty FaceInfo, so the shared list grows by exactly one entry per call with a
            // non-null obj. Missing float keys read as 0, and missing string keys read as null.
            if (faceInfoList != null && !faceInfoList.isEmpty()) {
                FaceInfo faceInfo = new FaceInfo();
                faceInfo.setFaceYaw(faceInfoList.get(0).getFloat("faceYaw"));
                faceInfo.setFacePitch(faceInfoList.get(0).getFloat("facePitch"));
                faceInfo.setFaceRoll(faceInfoList.get(0).getFloat("faceRoll"));
                faceInfo.setFaceBrightness(faceInfoList.get(0).getFloat("faceBrightness"));
                faceInfo.setFaceBlur(faceInfoList.get(0).getFloat("faceBlur"));
                faceInfo.setOccMouth(faceInfoList.get(0).getFloat("occMouth"));
                faceInfo.setOccEyeL(faceInfoList.get(0).getFloat("occEyeL"));
                faceInfo.setOccEyeR(faceInfoList.get(0).getFloat("occEyeR"));
                faceInfo.setStrEyeProb(faceInfoList.get(0).getString("strEyeProb"));
                faceInfo.setStrMouthProb(faceInfoList.get(0).getString("strMouthProb"));
                faceInfo.setStrHeadActionProb(faceInfoList.get(0).getString("strHeadActionProb"));
                // Appends to a static list shared with every report that serializes faceInfoList.
                // This method never clears the list.
                TrackerFaceFrameData.faceInfoList.add(faceInfo);
            } else {
                FaceInfo faceInfo = new FaceInfo();
                TrackerFaceFrameData.faceInfoList.add(faceInfo);
            }
        }
    }


    /**
     * The "pin" here comes from the argument, not the constructor's config. The report is built
     * but skipped when mContext is null, and any exception is swallowed without logging.
     */
    public void changePreviewSizeException(Context mContext, int width, int height, Exception exception, PolicyConfigForServer policyConfigForServer) {
        try {
            JSONObject changePreviewSize = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                changePreviewSize.put("pin", policyConfigForServer.extra.userId);
            }
            changePreviewSize.put("p_Code", "face");
            changePreviewSize.put("source_width", width);
            changePreviewSize.put("source_height", height);
            // The Exception object itself is put into the JSON, so how it appears depends on how
            // the payload is later serialized.
            changePreviewSize.put("exceptionMsg", exception);
            if (mContext != null) {
                IdentityTracker.tracker(mContext, "preview_size_change_exception", changePreviewSize, identitySdkParams);
            }
        } catch (Exception ex) {

        }
    }


    /**
     * 更换预览尺寸完成
     */
    public void changePreviewSizeFinish(Context mContext, int width, int height, int cameraWidth, int cameraHeight, PolicyConfigForServer policyConfigForServer) {
        // "source_*" holds the requested size and "camera_*" the size the camera reports. Like the
        // exception variant, it uses the argument's config and sends nothing for a null context.
        try {
            JSONObject changePreviewSize = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                changePreviewSize.put("pin", policyConfigForServer.extra.userId);
            }
            changePreviewSize.put("p_Code", "face");
            changePreviewSize.put("source_width", width);
            changePreviewSize.put("source_height", height);
            changePreviewSize.put("camera_width", cameraWidth);
            changePreviewSize.put("camera_height", cameraHeight);
            if (mContext != null) {
                IdentityTracker.tracker(mContext, "preview_size_change_finish", changePreviewSize, identitySdkParams);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 网络异常
     */
    public void netErrorIdentity(Context mContext, int mCode, String mErrorMsg) {
        // mCode is stored as text under "Code". For example, 500 becomes "500". The event name
        // "reject" is shared with trackAllReject and silenceDetectTimeout, so only the fields tell
        // these reports apart.
        try {
            JSONObject netError = new JSONObject();
            netError.put("Code", String.valueOf(mCode));  // 接口返回的code
            netError.put("errorMsg", mErrorMsg);
            netError.put("p_Code", "face");
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                netError.put("pin", policyConfigForServer.extra.userId);
            }
            // 网络异常
            IdentityTracker.tracker(mContext, "reject", netError, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始调整曝光
     */
    public void onChangeExposureBegin(Context context, PolicyConfigForServer policyConfigForServer) {
        // The payload has only pin and p_Code. A null context is still passed to the tracker, and
        // failures are swallowed.
        try {
            JSONObject changeEV = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                changeEV.put("pin", policyConfigForServer.extra.userId);
            }
            changeEV.put("p_Code", "face");
            IdentityTracker.tracker(context, "face_ev_begin", changeEV, identitySdkParams);
        } catch (Exception ex) {

        }
    }

    /**
     * 调整曝光完毕
     */
    public void onChangeExposureEnd(Context context, String mUpcameraPix, List<Float> exposureRule, List<Integer> ev, PolicyConfigForServer policyConfigForServer) {
        // The rule list and the compensation values are put into the JSON as Java Lists. "imgpix"
        // carries the camera pixel string unchanged. The report is skipped when context is null.
        try {
            JSONObject changeEV = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                changeEV.put("pin", policyConfigForServer.extra.userId);
            }
            changeEV.put("p_Code", "face");
            changeEV.put("imgpix", mUpcameraPix);
            changeEV.put("exposure_rule", exposureRule);
            changeEV.put("exposure_compensation_values", ev);
            if (context != null) {
                IdentityTracker.tracker(context, "face_ev_end", changeEV, identitySdkParams);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 静默检测超时
     *
     * @param context
     * @param retryCounterPoint
     */
    public void silenceDetectTimeout(final Context context,
                                     final int retryCounterPoint) {
        // The payload is built on a pool thread, so msg1 and msg3 reflect faceInfoList and
        // frameInfo as they are when the task runs. Later build calls may already have changed
        // them.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject changeTimeout = new JSONObject();
                    changeTimeout.put("msg1",
                            FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
                    changeTimeout.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
                    changeTimeout.put("times", retryCounterPoint);
                    changeTimeout.put("p_Code", "face");
                    if (policyConfigForServer.extra != null
                            && policyConfigForServer.extra.userId != null) {
                        changeTimeout.put("pin", policyConfigForServer.extra.userId);
                    }
                    // Sent under "reject"; the presence of msg1/msg3 and the absence of "Code"
                    // distinguish it from trackAllReject.
                    IdentityTracker.tracker(context, "reject",
                            changeTimeout, identitySdkParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 活体动作检测开始提交统计数据
     *
     * @param context
     * @param type
     */
    public void trackActionBegin(final Context context, int type) {
        // The only action report sent synchronously. It carries no frame data because no frames
        // have been gathered yet for the action being started.
        try {
            String actionEvent = getActionEventStr(type, EVENT_BEGIN);
            JSONObject janActionParams = new JSONObject();
            janActionParams.put("p_Code", "face");
            if (policyConfigForServer.extra != null
                    && policyConfigForServer.extra.userId != null) {
                janActionParams.put("pin", policyConfigForServer.extra.userId);
            }
            IdentityTracker.tracker(context, actionEvent, janActionParams, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionBegin", e);
        }
    }

    /**
     * 活体动作检测中断提交统计数据
     *
     * @param context
     * @param type
     */
    public void trackActionBreak(final Context context, final int type) {
        // Queued on the pool; type is final so the Runnable can build the name later, for example
        // 1004 gives "face_shake_break_fail". msg1 and msg3 are written without null checks.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    String actionEvent = getActionEventStr(type, EVENT_BREAK);
                    JSONObject janActionParams = new JSONObject();
                    janActionParams.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
                    janActionParams.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
                    janActionParams.put("p_Code", "face");
                    if (policyConfigForServer.extra != null
                            && policyConfigForServer.extra.userId != null) {
                        janActionParams.put("pin", policyConfigForServer.extra.userId);
                    }
                    IdentityTracker.tracker(context, actionEvent, janActionParams, identitySdkParams);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionBreak", e);
                }
            }
        });
    }

    /**
     * 活体动作检测完成提交统计数据
     *
     * @param context
     * @param type
     */
    public void trackActionEnd(final Context context, final int type) {
        // Each of msg1, msg2 and msg3 is added only when its static source is non-null, so a
        // missing source leaves its key out. msg2 comes from
        // TrackerFaceFrameData.faceInfoFrameSuccess, which this class never sets.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    String actionEvent = getActionEventStr(type,
                            EVENT_END);
                    JSONObject janActionParams = new JSONObject();
                    if (TrackerFaceFrameData.faceInfoList != null) {
                        janActionParams.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
                    }
                    if (TrackerFaceFrameData.faceInfoFrameSuccess != null) {
                        janActionParams.put("msg2", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoFrameSuccess));
                    }
                    if (TrackerFaceFrameData.frameInfo != null) {
                        janActionParams.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
                    }
                    janActionParams.put("p_Code", "face");
                    if (policyConfigForServer.extra != null
                            && policyConfigForServer.extra.userId != null) {
                        janActionParams.put("pin", policyConfigForServer.extra.userId);
                    }
                    IdentityTracker.tracker(context, actionEvent,
                            janActionParams,
                            identitySdkParams);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionEnd", e);
                }
            }
        });
    }

    /**
     * 活体动作检测失败提交统计数据
     *
     * @param context
     * @param type
     */
    public void trackActionFail(final Context context, final int type) {
        // Same payload shape as trackActionBreak, differing only in the "fail" suffix. For
        // example, 1005 gives "face_nod_fail".
        mExecutor.execute(new Runnable() {
            public void run() {

                try {
                    String actionEvent = getActionEventStr(type,
                            EVENT_FAIL);
                    JSONObject janActionParams = new JSONObject();
                    janActionParams.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
                    janActionParams.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
                    janActionParams.put("p_Code", "face");
                    if (policyConfigForServer.extra != null
                            && policyConfigForServer.extra.userId != null) {
                        janActionParams.put("pin", policyConfigForServer.extra.userId);
                    }
                    IdentityTracker.tracker(context, actionEvent,
                            janActionParams,
                            identitySdkParams);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionFail", e);
                }
            }
        });
    }

    /**
     * 人脸验证/活体全部通过
     */

    public void trackAllPass(Context mContext, int mTime, String serverVerifyId) {
        // Uses p_Code "verify" with event "allpass". "times" is sent as a string and
        // serverVerifyId is passed through as given.
        try {
            JSONObject trackAllPass = new JSONObject();
            trackAllPass.put("times", String.valueOf(mTime));
            trackAllPass.put("serverVerifyid", serverVerifyId);
            trackAllPass.put("p_Code", "verify");
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackAllPass.put("pin", policyConfigForServer.extra.userId);
            }
            IdentityTracker.tracker(mContext, "allpass", trackAllPass, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackAllPass", e);
        }
    }


    /**
     * 人脸验证/活体所有人脸检测均不通过
     */

    public void trackAllReject(Context mContext, boolean timeout, int times, int mCode, String serverVerifyId) {
        // "Code" here stays numeric, unlike netErrorIdentity, which converts it to text. timeout
        // is a boolean flag.
        try {
            JSONObject trackAllReject = new JSONObject();
            trackAllReject.put("timeout", timeout);
            trackAllReject.put("times", String.valueOf(times));
            trackAllReject.put("Code", mCode); // 接口返回的code
            trackAllReject.put("serverVerifyid", serverVerifyId);
            trackAllReject.put("p_Code", "face");
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackAllReject.put("pin", policyConfigForServer.extra.userId);
            }
            IdentityTracker.tracker(mContext, "reject", trackAllReject, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackAllReject", e);
        }
    }

    /**
     * 人脸验证点击常见问题
     */

    public void trackClickFaq(Context mContext) {
        // Carries only pin and p_Code. An exception is logged with the tag "click_faq".
        try {
            JSONObject trackClickFaq = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackClickFaq.put("pin", policyConfigForServer.extra.userId);
            }
            trackClickFaq.put("p_Code", "face");
            IdentityTracker.tracker(mContext, "click_faq", trackClickFaq, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "click_faq", e);
        }
    }

    /**
     * 人脸验证点击更多
     */

    public void trackClickMore(Context context) {
        // The local name is reused from trackClickFaq, but the event sent is "click_more".
        try {
            JSONObject trackClickFaq = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackClickFaq.put("pin", policyConfigForServer.extra.userId);
            }
            trackClickFaq.put("p_Code", "face");
            IdentityTracker.tracker(context, "click_more", trackClickFaq, identitySdkParams);
        } catch (Exception ex) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "click_more", ex);
        }
    }

    /**
     * 活体检测结束
     */
    public void trackDetectEnd(final Context mContext, final int retryCounterPoint, final boolean isDownGrade) {
        // The isDownGrade flag is stored under the key "timeout". Like trackActionEnd, it writes
        // each frame field only when non-null, then sends the "end" event from a pool thread.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject trackDetectEnd = new JSONObject();
                    if (TrackerFaceFrameData.faceInfoList != null) {
                        trackDetectEnd.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
                    }
                    if (TrackerFaceFrameData.faceInfoFrameSuccess != null) {
                        trackDetectEnd.put("msg2", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoFrameSuccess));
                    }
                    if (TrackerFaceFrameData.frameInfo != null) {
                        trackDetectEnd.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
                    }
                    trackDetectEnd.put("times", retryCounterPoint);
                    trackDetectEnd.put("timeout", isDownGrade);
                    if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                        trackDetectEnd.put("pin", policyConfigForServer.extra.userId);
                    }
                    trackDetectEnd.put("p_Code", "face");
                    IdentityTracker.tracker(mContext, "end", trackDetectEnd, identitySdkParams);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackDetectEnd", e);
                }
            }
        });

    }

    /**
     * 降级超时
     * 上报打点数据
     */
    public void trackDowngrage(final Context mContext, final int retryCounterPoint) {
        // Sends the "timeout" event with "times" as a string. For example, retryCounterPoint 2
        // becomes "2".
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject trackDowngrage = new JSONObject();
                    trackDowngrage.put("times", String.valueOf(retryCounterPoint));
                    trackDowngrage.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
                    trackDowngrage.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
                    trackDowngrage.put("p_Code", "face");
                    if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                        trackDowngrage.put("pin", policyConfigForServer.extra.userId);
                    }
                    IdentityTracker.tracker(mContext, "timeout", trackDowngrage, identitySdkParams);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackDowngrage", e);
                }
            }
        });

    }

    /**
     * 进入插桩
     */

    public void trackEnter(Context mContext) {
        // Synchronous "enter" event with no frame data, since it marks entry before any detection.
        try {
            JSONObject track_enter = new JSONObject();
            track_enter.put("p_Code", "face");
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                track_enter.put("pin", policyConfigForServer.extra.userId);
            }
            IdentityTracker.tracker(mContext, "enter", track_enter, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接入退出打点
     */
    public void trackExist(final Context mContext, final int retrycountpoint) {
        // Runs on a pool thread and swallows every exception without logging, so a failed exit
        // report leaves no trace.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject trackExist = new JSONObject();
                    trackExist.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
                    trackExist.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
                    trackExist.put("times", retrycountpoint);
                    trackExist.put("p_Code", "face");
                    // Here "pin" is written whenever extra exists. With org.json, putting a null
                    // userId leaves the key absent, so the payload matches the other methods.
                    if (policyConfigForServer.extra != null) {
                        trackExist.put("pin", policyConfigForServer.extra.userId);
                    }
                    IdentityTracker.tracker(mContext, "exit", trackExist, identitySdkParams);
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * 人脸验证/活体验证通过
     */

    public void trackPass(Context mContext, boolean timeout, int times, String serverVerifyId) {
        // "times" is converted to a string, while "timeout" stays a boolean. The event is "pass",
        // as opposed to "allpass" from trackAllPass.
        try {
            JSONObject trackPass = new JSONObject();
            trackPass.put("timeout", timeout);
            trackPass.put("times", String.valueOf(times));
            trackPass.put("serverVerifyid", serverVerifyId);
            trackPass.put("p_Code", "face");
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackPass.put("pin", policyConfigForServer.extra.userId);
            }
            IdentityTracker.tracker(mContext, "pass", trackPass, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackPass", e);
        }
    }

    /**
     * 设置更换预览尺寸
     */

    public void trackPerformPreviewSizeChange(Context mContext, int width, int height) {
        // Records the width and height requested for the preview change. Failures are swallowed
        // and the context is not null-checked.
        try {
            JSONObject perform_preview_size_change = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                perform_preview_size_change.put("pin", policyConfigForServer.extra.userId);
            }
            perform_preview_size_change.put("p_Code", "face");
            perform_preview_size_change.put("source_width", width);
            perform_preview_size_change.put("source_height", height);
            IdentityTracker.tracker(mContext, "perform_preview_size_change", perform_preview_size_change, identitySdkParams);
        } catch (Exception ex) {

        }
    }

    /**
     * 调整预览尺寸
     */

    public void trackPreviewResize(Context context, int width, int height) {
        // Sizes go under "rewidth" and "reheight", not the "source_*" keys used by the other
        // preview reports.
        try {
            JSONObject preview_resize = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                preview_resize.put("pin", policyConfigForServer.extra.userId);
            }
            preview_resize.put("p_Code", "face");
            preview_resize.put("rewidth", width);
            preview_resize.put("reheight", height);
            if (context != null) {
                IdentityTracker.tracker(context, "change_preview_size", preview_resize, identitySdkParams);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 超时事件打点
     */

    public void trackPreviewResizeTimeout(Context context, String msg) {
        // The reason text is sent as given under "reason_msg". Nothing is sent for a null context.
        try {
            JSONObject preview_resize_timeout = new JSONObject();
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                preview_resize_timeout.put("pin", policyConfigForServer.extra.userId);
            }
            preview_resize_timeout.put("p_Code", "face");
            preview_resize_timeout.put("reason_msg", msg);
            if (context != null) {
                IdentityTracker.tracker(context, "change_preview_size_timeout", preview_resize_timeout, identitySdkParams);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 人脸验证/活体检测再试一次事件
     */

    public void trackTryAgain(Context context, int times) {
        // "times" stays numeric. The error log tag reads "trackAllReject", so failures here appear
        // under that name.
        try {
            JSONObject trackTryAgain = new JSONObject();
            trackTryAgain.put("times", times);
            if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                trackTryAgain.put("pin", policyConfigForServer.extra.userId);
            }
            trackTryAgain.put("p_Code", "face");
            IdentityTracker.tracker(context, "try_again", trackTryAgain, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackAllReject", e);
        }
    }

    /**
     * 统计cameraList
     *
     * @param context
     * @param previewSizes
     */
    public void trackerSupportList(final Context context, final List<Camera.Size> previewSizes, final String stopPreviewTime) {
        // Runs on a pool thread, so previewSizes is read when the task executes. Each size becomes
        // one string with no space before "height". For example, 640 by 480 gives "width :
        // 640height : 480". A null or empty list sends an empty cameraList.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject cameraSupport = new JSONObject();
                    if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                        cameraSupport.put("pin", policyConfigForServer.extra.userId);
                    }
                    List<String> cameraList = new ArrayList<String>();
                    if (previewSizes != null && previewSizes.size() > 0) {
                        for (Camera.Size size : previewSizes) {
                            String cameraSize = "width : "
                                    + size.width + "height : "
                                    + size.height;
                            cameraList.add(cameraSize);
                        }
                    }
                    cameraSupport.put("cameraList", cameraList);//设置cameraList
                    // The "stopPreview_time" key holds the stopPreviewTime argument.
                    cameraSupport.put("stopPreview_time", stopPreviewTime);//设置stopPreview_time
                    if (context != null) {
                        IdentityTracker.tracker(context, "testAction_cameraSupportList", cameraSupport, identitySdkParams);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * 统计点
     *
     * @param context
     * @param eventName
     * @param methodName
     * @param message
     */
    public void trackerTestMethod(final Context context, final String eventName, final String methodName, final String message) {
        // The event name is the eventName argument prefixed with "testAction_", so "x" is sent as
        // "testAction_x". No p_Code is added, nothing is sent for a null context, and failures are
        // swallowed.
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    if (policyConfigForServer.extra != null && policyConfigForServer.extra.userId != null) {
                        params.put("pin", policyConfigForServer.extra.userId);
                    }
                    params.put("from_method", methodName);//设置调用方法
                    params.put("Test_msg", message);//设置测试信息
                    if (context != null) {
                        IdentityTracker.tracker(context, "testAction_" + eventName, params, identitySdkParams);
                    }
                } catch (Exception ex) {

                }
            }

        });
    }
}
