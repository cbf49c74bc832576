/*
 * Builds analytics events for a face-verification session and passes each one, as a JSONObject, to
 * IdentityTracker.tracker with the IdentitySdkParams given at construction. Face and frame
 * measurements are gathered into static fields of TrackerFaceFrameData by
 * buildFaceInfoFrameSuccess, buildTrackerFaceFrameDataFaceInfoList and trackerGetFaceSDKFrameInfo.
 * The end, fail, break and timeout reports then serialize those fields as msg1, msg2 and msg3.
 * trackerListClear resets the frame list and the frame counters, so a caller fills those fields
 * during an attempt, reports, and clears before the next attempt. Because the state is static,
 * every instance of this helper reads and writes the same data. Each reporting method catches
 * Exception itself, so a failure while building or sending a report does not reach its caller.
 */
package com.selroza.risk.identity.face.biz;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fenrelin.fcsdk.FsEngine;
import com.fenrelin.fcsdk.bean.FsSDKFrameInfo;
import com.selroza.risk.identity.face.IdentityTracker;
import com.selroza.risk.identity.face.bean.FaceInfo;
import com.selroza.risk.identity.face.bean.FrameInfo;
import com.selroza.risk.identity.face.bean.IdentitySdkParams;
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

/**
 * Apart from the SDK params, two lookup tables and an executor set up in the constructor, it holds
 * no state; the face and frame data it reports lives in TrackerFaceFrameData, not in this object.
 */
public class TrackerFaceDialogHelper {
    /**
     * Event codes that getActionEventStr uses as keys of mActionTypeSuffixList to choose the
     * trailing part of an action event name.
     */
    private final int EVENT_BEGIN = 1;
    private final int EVENT_END = 2;
    private final int EVENT_FAIL = 3;
    private final int EVENT_BREAK = 4;
    /**
     * Pool created by initWorkThreadPool in the constructor; its sizing and rejection behaviour
     * are set there.
     */
    private Executor mExecutor;
    /**
     * Passed unchanged to every IdentityTracker.tracker call made by this class.
     */
    private IdentitySdkParams identitySdkParams;

    /**
     * Maps an action type code to the first part of its event name; a code with no entry falls
     * back to its decimal value in getActionEventStr.
     */
    private SparseArray<String> mActionTypePrefixList = new SparseArray<>();
    /**
     * Maps EVENT_BEGIN through EVENT_BREAK to the last part of an action event name.
     */
    private SparseArray<String> mActionTypeSuffixList = new SparseArray<>();

    /**
     * Fills both lookup tables before any report can call getActionEventStr, then builds the
     * executor. The params object is kept by reference and used for every report.
     */
    public TrackerFaceDialogHelper(IdentitySdkParams identitySdkParams) {
        mActionTypePrefixList.put(1002, "face_mouth_");
        mActionTypePrefixList.put(1003, "face_blink_");
        mActionTypePrefixList.put(1004, "face_shake_");
        mActionTypePrefixList.put(1005, "face_nod_");

        mActionTypeSuffixList.put(EVENT_BEGIN, "begin");
        mActionTypeSuffixList.put(EVENT_END, "end");
        mActionTypeSuffixList.put(EVENT_FAIL, "fail");
        mActionTypeSuffixList.put(EVENT_BREAK, "break_fail");

        this.identitySdkParams = identitySdkParams;
        initWorkThreadPool();
    }

    /**
     * 事件名 = 动作类型前缀（未知类型时用类型数值）+ 事件后缀
     */
    private String getActionEventStr(int actionType, int eventType) {
        JDCNLogUtils.d(VerifyFaceContants.LOG_TAG, "getActionEventStr actionType = "+actionType);
        // SparseArray.get returns null for a type with no entry, and TextUtils.isEmpty treats null
        // as empty, so for example actionType 1010 gets the prefix "1010".
        String actionEventNameFirstPart = mActionTypePrefixList.get(actionType);
        if(TextUtils.isEmpty(actionEventNameFirstPart)){
            actionEventNameFirstPart = String.valueOf(actionType);
        }
        // Callers in this class pass only the EVENT_ constants, so a suffix is always found.
        // Worked example: 1003 with EVENT_END gives "face_blink_" + "end" = "face_blink_end",
        // while an unknown 1010 with EVENT_FAIL gives "1010fail", with no separator.
        String actionEventNameSecodePart = mActionTypeSuffixList.get(eventType);
        StringBuilder stringBuilder = new StringBuilder(actionEventNameFirstPart);
        stringBuilder.append(actionEventNameSecodePart);
        return stringBuilder.toString();
    }

    private void initWorkThreadPool() {
        TimeUnit unit = TimeUnit.SECONDS;
        final LinkedBlockingQueue workQueue =
                new LinkedBlockingQueue();
        ThreadPoolExecutor.DiscardPolicy defaultHandler = new ThreadPoolExecutor.DiscardPolicy();
        // Core and maximum size are both 2, idle threads end after 5 seconds, and core timeout is
        // enabled, so the pool keeps no threads while idle. The LinkedBlockingQueue is unbounded,
        // so extra tasks wait in the queue instead of being rejected. DiscardPolicy only applies
        // once the executor is shut down, and then submitted tasks are dropped silently.
        mExecutor = new ThreadPoolExecutor(2, 2, 5, unit, workQueue,
                Executors.defaultThreadFactory(), defaultHandler);
        ((ThreadPoolExecutor) mExecutor).allowCoreThreadTimeOut(true);
    }

    /**
     * 视频录制-全拒
     *
     * @param context           上下文
     * @param recordTimes       录制时长
     * @param sdkCode           终端编码
     * @param policyConfig
     */
    public void allRejectFaceFinish(Context context, int recordTimes, int sdkCode, PolicyConfigForServer
            policyConfig) {
        // Reports the "allreject" event. A null policyConfig throws inside the try, so the event
        // is skipped and only the stack trace is printed.
        try {
            JSONObject content = new JSONObject();
            // times is sent as a string here, while the click, detect and timeout reports put it
            // as a number.
            content.put("times", "" + recordTimes);
            content.put("p_Code", "face_nofeel");
            // pin is added only when both extra and its userId are set; every report in this class
            // guards it the same way.
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("sdkCode", sdkCode);
            IdentityTracker.tracker(context, "allreject", content, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录判定成功帧的脸部信息
     *
     * @param faceInfoBundle
     */
    public void buildFaceInfoFrameSuccess(Bundle faceInfoBundle) {
        // There is no try block, so a null faceInfoBundle throws a NullPointerException to the
        // caller. A missing "FsSDKFaceInfo" entry leaves the previous success frame in place.
        // Bundle.getFloat returns 0 for any missing key.
        Bundle faceInfoSdkVO = faceInfoBundle.getBundle("FsSDKFaceInfo");
        if (faceInfoSdkVO != null) {
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.setFaceYaw(faceInfoSdkVO.getFloat("faceYaw"));
            faceInfo.setFacePitch(faceInfoSdkVO.getFloat("facePitch"));
            faceInfo.setFaceRoll(faceInfoSdkVO.getFloat("faceRoll"));
            faceInfo.setFaceBrightness(faceInfoSdkVO.getFloat("faceBrightness"));
            faceInfo.setOccMouth(faceInfoSdkVO.getFloat("occMouth"));
            faceInfo.setOccEyeL(faceInfoSdkVO.getFloat("occEyeL"));
            faceInfo.setOccEyeR(faceInfoSdkVO.getFloat("occEyeR"));
            // Overwrites the single shared success frame, which trackActionEnd, trackDetectEnd and
            // trackSilenceEnd send as msg2. trackerListClear does not reset it.
            TrackerFaceFrameData.faceInfoFrameSuccess = faceInfo;
        }
    }

    /**
     * Appends exactly one FaceInfo to the shared faceInfoList for each non-null bundle, built from
     * the first face in "FsSDKFaceInfoList". When that list is absent or empty, an empty FaceInfo
     * is added instead, so the list length matches the number of non-null bundles passed in. A
     * null bundle adds nothing.
     */
    public void buildTrackerFaceFrameDataFaceInfoList(Bundle faceInfoBundle) {
        if (faceInfoBundle != null) {
            // Unchecked cast: a stored value that is not a List throws ClassCastException, and
            // this method does not catch it.
            List<Bundle> faceInfoSdkVoList = (List<Bundle>) faceInfoBundle.getSerializable("FsSDKFaceInfoList");
            if (faceInfoSdkVoList != null && !faceInfoSdkVoList.isEmpty()) {
                long id = faceInfoSdkVoList.get(0).getLong("face_id");
                int x0 = faceInfoSdkVoList.get(0).getInt("x0");
                int y0 = faceInfoSdkVoList.get(0).getInt("y0");
                int width = faceInfoSdkVoList.get(0).getInt("width");
                int height = faceInfoSdkVoList.get(0).getInt("height");
                int[] landMarks = faceInfoSdkVoList.get(0).getIntArray("landmarks");
            }
            // Only element 0 is read; any further faces in the list are ignored.
            if (faceInfoSdkVoList != null && !faceInfoSdkVoList.isEmpty()) {
                FaceInfo faceInfo = new FaceInfo();
                faceInfo.setFaceYaw(faceInfoSdkVoList.get(0).getFloat("faceYaw"));
                faceInfo.setFacePitch(faceInfoSdkVoList.get(0).getFloat("facePitch"));
                faceInfo.setFaceRoll(faceInfoSdkVoList.get(0).getFloat("faceRoll"));
                faceInfo.setFaceBrightness(faceInfoSdkVoList.get(0).getFloat("faceBrightness"));
                faceInfo.setFaceBlur(faceInfoSdkVoList.get(0).getFloat("faceBlur"));
                faceInfo.setOccMouth(faceInfoSdkVoList.get(0).getFloat("occMouth"));
                faceInfo.setOccEyeL(faceInfoSdkVoList.get(0).getFloat("occEyeL"));
                faceInfo.setOccEyeR(faceInfoSdkVoList.get(0).getFloat("occEyeR"));
                // The three probability values are strings; Bundle.getString returns null when a
                // key is absent.
                faceInfo.setStrEyeProb(faceInfoSdkVoList.get(0).getString("strEyeProb"));
                faceInfo.setStrMouthProb(faceInfoSdkVoList.get(0).getString("strMouthProb"));
                faceInfo.setStrHeadActionProb(faceInfoSdkVoList.get(0).getString("strHeadActionProb"));
                // The list keeps growing until trackerListClear empties it. The whole list is
                // serialized as msg1 in the end, fail, break and timeout reports.
                TrackerFaceFrameData.faceInfoList.add(faceInfo);
            } else {
                // A placeholder entry keeps one record per call even when no face was reported.
                FaceInfo faceInfo = new FaceInfo();
                TrackerFaceFrameData.faceInfoList.add(faceInfo);
            }
        }
    }

    /**
     * 预览分辨率优化，改变预览分辨率时捕获了异常
     *
     * @param context      上下文
     * @param sourceWidth  原分辨率宽
     * @param sourceHeight 原分辨率高
     * @param e            异常内容
     * @param policyConfig
     */
    public void changePreviewSizeException(Context context, int sourceWidth, int sourceHeight, Exception e, PolicyConfigForServer policyConfig) {
        // Sends "preview_size_change_exception" only when context is non-null. Any other failure,
        // including a null policyConfig, is swallowed without logging.
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face");
            content.put("source_width", sourceWidth);
            content.put("source_height", sourceHeight);
            // The exception object itself is passed as the value, not its message text.
            content.put("exceptionMsg", e);
            if (context != null) {
                IdentityTracker.tracker(context, "preview_size_change_exception", content, identitySdkParams);
            }
        } catch (Exception exception) {
        }
    }


    /**
     * 预览分辨率优化，主动改变预览分辨率，成功时上报
     *
     * @param context         上下文
     * @param sourceWidth     原分辨率宽
     * @param sourceHeight    原分辨率高
     * @param newPreviewWidth 改变后照片宽
     * @param newPreviewHight 改变后照片高
     * @param policyConfig
     */
    public void changePreviewSizeFinish(Context context, int sourceWidth, int sourceHeight, int newPreviewWidth, int newPreviewHight, PolicyConfigForServer policyConfig) {
        // Pairs the source size with the size actually applied. Like changePreviewSizeException,
        // it skips the send for a null context and swallows any exception silently.
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face");
            content.put("source_width", sourceWidth);
            content.put("source_height", sourceHeight);
            content.put("camera_width", newPreviewWidth);
            content.put("camera_height", newPreviewHight);
            if (context != null) {
                IdentityTracker.tracker(context, "preview_size_change_finish", content, identitySdkParams);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Unlike onChangeExposureEnd, this report calls tracker without checking context.
     */
    public void onChangeExposureBegin(Context context, PolicyConfigForServer policyConfig) {
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(context, "face_ev_begin", content, identitySdkParams);
        } catch (Exception exception) {

        }
    }

    /**
     * The pixel string and both lists are passed unchanged to JSONObject.put. The send is skipped
     * for a null context, and failures are swallowed.
     */
    public void onChangeExposureEnd(Context context, String changeExposureImgPix, List<Float> changeExposureData, List<Integer> changeExposureCompensationValue, PolicyConfigForServer policyConfig) {
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face_nofeel");
            content.put("imgpix", changeExposureImgPix);
            content.put("exposure_rule", changeExposureData);
            content.put("exposure_compensation_values", changeExposureCompensationValue);
            if (context != null) {
                IdentityTracker.tracker(context, "face_ev_end", content, identitySdkParams);
            }
        } catch (Exception exception) {

        }
    }

    /**
     * 无感方案-检测超时
     */
    public void silenceDetectTimeout(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        // Builds the same payload as trackDetectTimeout: the accumulated face list as msg1, the
        // frame counters as msg3, and the duration. It is sent under "reject", the name
        // trackReject also uses. msg2 is not included.
        try {
            JSONObject content = new JSONObject();
            content.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            content.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            content.put("times", recordTimes);
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, "reject", content, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 各动作方案-开始
     *
     * @param context
     * @param actionType   动作类型
     * @param policyConfig
     */
    public void trackActionBegin(Context context, int actionType, PolicyConfigForServer policyConfig) {
        try {
            // The event name comes from the action type; for example 1002 gives
            // "face_mouth_begin". The payload carries no face data.
            String eventName = getActionEventStr(actionType, EVENT_BEGIN);
            JSONObject content = new JSONObject();
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, eventName, content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionBegin", e);
        }
    }

    /**
     * 动作检测部分，各动作方案-被打断
     */
    public void trackActionBreak(Context context, int actionType, PolicyConfigForServer policyConfig) {
        try {
            // EVENT_BREAK gives names such as "face_nod_break_fail" for 1005.
            String eventName = getActionEventStr(actionType, EVENT_BREAK);
            JSONObject content = new JSONObject();
            // Unlike trackActionEnd, these reads are not null-checked. The face list and frame
            // counters of the attempt so far go in as msg1 and msg3.
            content.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            content.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, eventName, content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionBreak", e);
        }
    }

    /**
     * 各动作方案-完成,即每个动作成功
     *
     * @param context
     * @param actionType   动作类型
     * @param policyConfig
     */
    public void trackActionEnd(Context context, int actionType, PolicyConfigForServer policyConfig) {
        try {
            // For 1004 this gives "face_shake_end".
            String eventName = getActionEventStr(actionType, EVENT_END);
            JSONObject content = new JSONObject();
            // msg1, msg2 and msg3 are each added only when their static source is non-null, so a
            // missing part leaves its key out instead of failing the whole report.
            if (TrackerFaceFrameData.faceInfoList != null) {
                content.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            }
            if (TrackerFaceFrameData.faceInfoFrameSuccess != null) {
                content.put("msg2", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoFrameSuccess));
            }
            if (TrackerFaceFrameData.frameInfo != null) {
                content.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            }
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, eventName, content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionEnd", e);
        }
    }

    /**
     * 各动作方案-失败
     *
     * @param context
     * @param actionType   动作类型
     * @param policyConfig
     */
    public void trackActionFail(Context context, int actionType, PolicyConfigForServer policyConfig) {
        try {
            // For 1003 this gives "face_blink_fail". The payload matches trackActionBreak; only
            // the event name differs.
            String eventName = getActionEventStr(actionType, EVENT_FAIL);
            JSONObject content = new JSONObject();
            content.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            content.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, eventName, content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionFail", e);
        }
    }

    /**
     * 全通过
     *
     * @param context      上下文
     * @param recordTimes  录制时长
     * @param policyConfig
     */
    public void trackAllPass(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        try {
            JSONObject content = new JSONObject();
            // Sent as a string, so a recordTimes of 12 becomes "12"; trackClickExitButton and
            // others send it as a number.
            content.put("times", String.valueOf(recordTimes));
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, "allpass", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackInvisibleAllPass", e);
        }
    }

    /**
     * 视频录制-安卓底层so初始化失败
     *
     * @param context        上下文
     * @param errCode        错误码
     * @param errMsg         错误信息
     * @param policyConfig
     */
    public void trackAndroidSoInitFail(Context context, int errCode, String errMsg, PolicyConfigForServer policyConfig) {
        // p_Code carries the numeric errCode here instead of a fixed string.
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", errCode);
            content.put("errorMsg", errMsg);
            IdentityTracker.tracker(context, "androidSoInitFail", content, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出对话框——点击退出按钮
     *
     * @param context      上下文
     * @param recordTimes  录制时长
     * @param policyConfig
     */
    public void trackClickExitButton(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        // The "exit_button" event carries the duration as a number.
        try {
            JSONObject content = new JSONObject();
            content.put("times", recordTimes);
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(context, "exit_button", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "exit_button", e);
        }
    }

    /**
     * 退出对话框——对话框曝光
     *
     * @param context      上下文
     * @param recordTimes  录制时长
     * @param policyConfig
     */
    public void trackClickExitDialogue(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        // Same payload as trackClickExitButton; only the event name "exit_window" differs.
        try {
            JSONObject content = new JSONObject();
            content.put("times", recordTimes);
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(context, "exit_window", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "exit_window", e);
        }
    }

    /**
     * 查看更多——查看更多按钮的点击
     *
     * @param context      上下文
     * @param recordTimes  录制时长
     * @param policyConfig
     */
    public void trackClickMore(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        // Same payload shape as the two exit reports, under "click_more".
        try {
            JSONObject content = new JSONObject();
            content.put("times", recordTimes);
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(context, "click_more", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "click_more", e);
        }
    }

    /**
     * 检测结束
     *
     * @param context      上下文
     * @param recordTimes  录制时长
     * @param policyConfig
     */
    public void trackDetectEnd(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        // Adds the same null-guarded msg1, msg2 and msg3 as trackActionEnd, plus the duration. It
        // is sent as "end", a name trackSilenceEnd also uses without times.
        try {
            JSONObject content = new JSONObject();
            if (TrackerFaceFrameData.faceInfoList != null) {
                content.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            }
            if (TrackerFaceFrameData.faceInfoFrameSuccess != null) {
                content.put("msg2", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoFrameSuccess));
            }
            if (TrackerFaceFrameData.frameInfo != null) {
                content.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            }
            content.put("times", recordTimes);
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(context, "end", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackDetectEnd", e);
        }
    }

    /**
     * 检测超时
     *
     * @param context      上下文
     * @param recordTimes　检测时间
     * @param policyConfig
     */
    public void trackDetectTimeout(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        // The payload is identical to silenceDetectTimeout: both send "reject" with msg1, msg3 and
        // times, and both print the stack trace on failure.
        try {
            JSONObject content = new JSONObject();
            content.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            content.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            content.put("times", recordTimes);
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, "reject", content, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频录制-进入视频活体页面
     *
     * @param context      上下文
     * @param policyConfig
     */
    public void trackEnter(Context context, PolicyConfigForServer policyConfig) {
        // Entry event for the page; it carries only the fixed p_Code and the optional pin.
        try {
            JSONObject content = new JSONObject();
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, "enter", content, identitySdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过
     *
     * @param context          上下文
     * @param recordTimes      录制时长
     * @param serverVerifyCode 结果码
     * @param policyConfig
     */
    public void trackPass(Context context, int recordTimes, String serverVerifyCode, PolicyConfigForServer policyConfig) {
        try {
            JSONObject content = new JSONObject();
            content.put("times", String.valueOf(recordTimes));
            // JSONObject.put with a null value removes the name, so a null serverVerifyCode leaves
            // "serverVerifyid" out of the payload.
            content.put("serverVerifyid", serverVerifyCode);
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, "pass", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackInvisiblePass", e);
        }
    }

    /**
     * 预览分辨率优化
     * 动态改变预览分辨率时上报，携带原分辨率信息
     *
     * @param context
     * @param sourceWidth
     * @param sourceHeight
     * @param policyConfig
     */
    public void trackPerformPreviewSizeChange(Context context, int sourceWidth, int sourceHeight, PolicyConfigForServer policyConfig) {
        // Unlike the other preview-size reports, this one calls tracker without checking context;
        // exceptions are swallowed.
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face");
            content.put("source_width", sourceWidth);
            content.put("source_height", sourceHeight);
            IdentityTracker.tracker(context, "perform_preview_size_change", content, identitySdkParams);
        } catch (Exception e) {
        }

    }

    /**
     * 预览分辨率优化
     * 回调的预览照片宽高校验成功
     *
     * @param context
     * @param reasonMsg
     * @param policyConfig
     */
    public void trackPreviewResizeCheckSucc(Context context, String reasonMsg, PolicyConfigForServer policyConfig) {
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face");
            content.put("reason_msg", reasonMsg);
            // The send is skipped for a null context, and failures are swallowed silently.
            if (context != null) {
                IdentityTracker.tracker(context, "preview_size_change_success", content, identitySdkParams);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 预览分辨率优化，主动改变分辨率后，超时未成功回调
     *
     * @param context
     * @param reasonMsg
     */
    public void trackPreviewResizeTimeout(Context context, String reasonMsg, PolicyConfigForServer policyConfig) {
        // Same shape as trackPreviewResizeCheckSucc, under "change_preview_size_timeout".
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face");
            content.put("reason_msg", reasonMsg);
            if (context != null) {
                IdentityTracker.tracker(context, "change_preview_size_timeout", content, identitySdkParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 拒绝
     *
     * @param context          上下文
     * @param recordTimes      录制时长
     * @param errCode          错误码
     * @param serverVerifyCode 结果码
     * @param policyConfig
     */
    public void trackReject(Context context, int recordTimes, int errCode, String serverVerifyCode, PolicyConfigForServer policyConfig) {
        try {
            JSONObject content = new JSONObject();
            content.put("times", String.valueOf(recordTimes));
            // "Code" holds the numeric error code, while "p_Code" holds the fixed string; the two
            // keys carry different things.
            content.put("Code", errCode);
            content.put("serverVerifyid", serverVerifyCode);
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            // Shares the "reject" name with the two timeout reports, but the payload differs: Code
            // and serverVerifyid here, msg1 and msg3 there.
            IdentityTracker.tracker(context, "reject", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackInvisibleReject", e);
        }
    }

    /**
     * 无感方案结束数据上报
     */
    public void trackSilenceEnd(Context context, PolicyConfigForServer policyConfig) {
        // Builds the trackDetectEnd payload without times and sends it under the same "end" name.
        try {
            JSONObject content = new JSONObject();
            if (TrackerFaceFrameData.faceInfoList != null) {
                content.put("msg1", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoList));
            }
            if (TrackerFaceFrameData.faceInfoFrameSuccess != null) {
                content.put("msg2", FsGsonUtil.toJsonString(TrackerFaceFrameData.faceInfoFrameSuccess));
            }
            if (TrackerFaceFrameData.frameInfo != null) {
                content.put("msg3", FsGsonUtil.toJsonString(TrackerFaceFrameData.frameInfo));
            }
            content.put("p_Code", "face_nofeel");
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            IdentityTracker.tracker(context, "end", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackActionEnd", e);
        }

    }

    /**
     * 重试
     *
     * @param context      上下文
     * @param recordTimes　检测时间
     * @param policyConfig
     */
    public void trackTryAgain(Context context, int recordTimes, PolicyConfigForServer policyConfig) {
        // The "try_again" event carries the duration as a number.
        try {
            JSONObject content = new JSONObject();
            content.put("times", recordTimes);
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            content.put("p_Code", "face_nofeel");
            IdentityTracker.tracker(context, "try_again", content, identitySdkParams);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "trackAllReject", e);
        }

    }

    /**
     * Synchronized on this helper, so two calls on the same instance do not interleave. Calls
     * through different instances are not ordered against each other, even though they all write
     * the same static field.
     */
    public synchronized void trackerGetFaceSDKFrameInfo() {
        try {
            FrameInfo frameInfo = new FrameInfo();
            // When the engine returns null, an empty FrameInfo still replaces the previous one, so
            // counters from an earlier call are not kept. If an exception is thrown, the previous
            // frameInfo stays in place.
            FsSDKFrameInfo sdkFrameInfo = FsEngine.getInstance().getFaceSDKFrameInfo();
            if (sdkFrameInfo != null) {
                frameInfo.setFind_face(sdkFrameInfo.getFind_face());
                frameInfo.setFrame_blink(sdkFrameInfo.getFrame_blink());
                frameInfo.setFrame_blur(sdkFrameInfo.getFrame_blur());
                frameInfo.setFrame_far(sdkFrameInfo.getFrame_far());
                frameInfo.setFrame_near(sdkFrameInfo.getFrame_near());
                frameInfo.setFrame_num(sdkFrameInfo.getFrame_num());
                frameInfo.setFrame_out(sdkFrameInfo.getFrame_out());
                frameInfo.setFrame_pose(sdkFrameInfo.getFrame_pose());
            }
            // Later reports read this value as msg3, so call this before the report that should
            // carry the latest counters.
            TrackerFaceFrameData.frameInfo = frameInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets per-attempt data by emptying faceInfoList and installing a fresh FrameInfo, so later
     * reports send an empty list and default counters until new frames arrive.
     * faceInfoFrameSuccess is left as it was.
     */
    public void trackerListClear() {
        if(!TrackerFaceFrameData.faceInfoList.isEmpty()) {
            TrackerFaceFrameData.faceInfoList.clear();
        }
        TrackerFaceFrameData.frameInfo = null;
        TrackerFaceFrameData.frameInfo = new FrameInfo();
    }

    /**
     * 预览分辨率优化
     * stopPreview时，上报当时机器支持的分辨率列表
     *
     * @param context
     * @param supportList
     * @param stopPreviewTime
     * @param policyConfig
     */
    public void trackerSupportList(Context context, List<Camera.Size> supportList, String stopPreviewTime, PolicyConfigForServer policyConfig) {
        // Sends each supported preview size as text. No p_Code is added, and the send is skipped
        // for a null context.
        try {
            JSONObject content = new JSONObject();
            if (policyConfig.extra != null && policyConfig.extra.userId != null) {
                content.put("pin", policyConfig.extra.userId);
            }
            List<String> sizeList = new ArrayList<>();
            // A null or empty supportList produces an empty cameraList rather than an error.
            if (supportList != null && supportList.size() > 0) {
                for (Camera.Size currentSize : supportList) {
                    // There is no separator before "height"; for example, a 640 by 480 size
                    // becomes "width : 640height : 480".
                    sizeList.add("width : " + currentSize.width + "height : " + currentSize.height);
                }
            }
            content.put("stopPreview_time", stopPreviewTime);
            content.put("cameraList", sizeList);
            if (context != null) {
                IdentityTracker.tracker(context, "testAction_cameraSupportList", content, identitySdkParams);
            }
        } catch (Exception e) {
        }
    }

}
