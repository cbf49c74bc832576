/*
 * Schedules one compensation step per rule entry on a main-thread handler, STEP_MILLIS apart, then
 * the completion callback one step after the last. Each step scales its fraction into the camera's
 * compensation range, applies it and records the value in compensationValues, which callers read
 * next to the rule. cancel drops all pending steps and the completion. changeExposure calls cancel
 * first, so only the latest run proceeds.
 */
package com.selroza.risk.identity.face.biz;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.fenrelin.fcsdk.camera.FsCameraProxy;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Steps the camera's exposure compensation through a rule (fractions of the camera's range) so the engine can
 * join frames of several exposures, then reports completion on the main thread.
 */
public class ExposureChangeHelper {
    private static final long STEP_MILLIS = 300;
    /**
     * Three steps: the camera's lowest compensation, zero, then its highest.
     */
    private final List<Float> exposureRule = Arrays.asList(-1f, 0f, 1f);
    private final List<Integer> compensationValues = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ExposureChangeCallback {
        void onCompleted();
    }

    public ExposureChangeHelper(PolicyConfigForServer policyConfigForServer) {
    }

    public void changeExposure(final FsCameraProxy proxy, final ExposureChangeCallback callback) {
        cancel();
        compensationValues.clear();
        for (int i = 0; i < exposureRule.size(); i++) {
            final float fraction = exposureRule.get(i);
            // Step i runs at i*300 ms, which is 0, 300 and 600 ms for this rule.
            handler.postDelayed(() -> setCompensation(proxy, fraction), STEP_MILLIS * i);
        }
        // Completion runs 300 ms after the last step, at 900 ms.
        handler.postDelayed(callback::onCompleted, STEP_MILLIS * exposureRule.size());
    }

    public void resumeExposure(FsCameraProxy proxy) {
        setCompensation(proxy, 0f);
    }

    public void cancel() {
        // A null token removes every callback and message of this handler, which belongs to this
        // helper alone.
        handler.removeCallbacksAndMessages(null);
    }

    public List<Float> getExposureRule() {
        return exposureRule;
    }

    public List<Integer> getExposureCompensationValues() {
        return compensationValues;
    }

    private void setCompensation(FsCameraProxy proxy, float fraction) {
        try {
            Camera camera = proxy.getCamera();
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            // Positive fractions scale the maximum and negative ones the negative minimum.
            // Example: for a range of -12..12, fraction -1 gives round(1 * -12) = -12, 0 gives 0
            // and 1 gives 12.
            int value = Math.round(fraction >= 0 ? fraction * parameters.getMaxExposureCompensation()
                    : -fraction * parameters.getMinExposureCompensation());
            parameters.setExposureCompensation(value);
            camera.setParameters(parameters);
            // A value is recorded only after setParameters succeeds, so a missing camera or an
            // exception can leave fewer values than steps. resumeExposure also appends its 0 until
            // the next run clears the list.
            compensationValues.add(value);
        } catch (Exception e) {
            JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "setCompensation", e);
        }
    }
}
