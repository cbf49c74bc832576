/*
 * Runs a timed color sequence for a face check. Each changeColor call takes the next rule's color
 * list from the server policy and drives one Android CountDownTimer that ticks every 250 ms. The
 * first ticks are a preparation phase that ends in onPrepareChange. After that, each color gets
 * two ticks, onChange then onEnd, and onCompleted fires when the timer runs out. cancel sets a
 * flag that every tick checks and stops the timer. A new changeColor clears that flag and replaces
 * any running timer. ruleIndex persists across calls, so successive runs walk through the rules in
 * order.
 */
package com.selroza.risk.identity.face.biz;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

import java.util.Collections;
import java.util.List;

import static com.selroza.risk.identity.face.constants.VerifyFaceContants.LOG_TAG;

public class ColorChangeHelper {
    private final PolicyConfigForServer policyConfigForServer;

    public interface ColorChangeCallback {
        void onPrepareChange();

        void onChange(String color, int progress);

        void onEnd(String color);

        void onCompleted();
    }

    private static final long PREPARE_TIME = 2500L;
    private static final long DURATION_PER_COLOR = 500L;
    private static final long END_DELAY = 500L;

    private CountDownTimer countDownTimer;

    /**
     * Advances only when a rule's list is handed out. Once every rule has been used, later runs
     * get an empty list.
     */
    private int ruleIndex = 0; // 规则index, next color combination 要用
    /**
     * Volatile so that a cancel from another thread is seen by the next onTick.
     */
    private volatile boolean cancelled = false;

    public ColorChangeHelper(PolicyConfigForServer policyConfigForServer) {
        this.policyConfigForServer = policyConfigForServer;
    }

    /**
     * Falls back to an empty list when there is no config, no rules, no rule left at ruleIndex, or
     * an exception such as a null faceDazzleSdk.
     */
    private List<String> getColorList() {
        List<String> colorList = Collections.emptyList();
        try {
            boolean hasConfig =
                    policyConfigForServer.faceDazzleSdk.config != null &&
                            policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules != null &&
                            !policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules.isEmpty();

            if (hasConfig && ruleIndex < policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules.size()) {
                colorList = policyConfigForServer.faceDazzleSdk.config.face_dazzle_rules.get(ruleIndex).face_dazzle_colours;
                ruleIndex++;
            }
        } catch (Exception e) {
            JDCNLogUtils.e(LOG_TAG, "getNextColorfulCombination", e);
        }
        return colorList;
    }

    private void reset() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void cancel() {
        cancelled = true;
        reset();
    }

    /**
     * The total time is prepare plus 500 ms per color plus the end delay. With 3 colors that is
     * 2500+1500+500 = 4500 ms. ticksOfPrepare is 2500/250 = 10. With an empty list there are no
     * color callbacks, so only the prepare phase runs and onCompleted follows about 3000 ms after
     * the start.
     */
    public void changeColor(@NonNull ColorChangeCallback callback) {
        cancelled = false;
        reset();
        final List<String> list = getColorList();
        final int size = list.size();
        final long millisInFuture = PREPARE_TIME + DURATION_PER_COLOR * size + END_DELAY;
        final long countDownInterval = 250L;
        final int ticksOfPrepare = (int) (PREPARE_TIME / countDownInterval);

        try {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                private int index = 0;
                private boolean hasChanged = false;
                private int colorIndex = 0;

                @Override
                public void onTick(long millisUntilFinished) {
                    JDCNLogUtils.d(LOG_TAG, "countdown timer on tick ...");
                    if (cancelled) {
                        JDCNLogUtils.d(LOG_TAG, "countdown timer has cancelled, ignore this!");
                        return;
                    }

                    // Ticks 0–8 only wait. Tick 9 fires onPrepareChange. From tick 10 on, ticks
                    // alternate between showing a color and ending it, so each color spans two 250
                    // ms ticks, which matches DURATION_PER_COLOR.
                    if (index < ticksOfPrepare - 1) {
                        // 准备时间..
                        JDCNLogUtils.d(LOG_TAG, "in preparing ...!");

                    } else if (index == ticksOfPrepare - 1) {
                        // 准备充分提示
                        JDCNLogUtils.d(LOG_TAG, "on prepare change ...!");
                        callback.onPrepareChange();

                    } else {
                        // 换色等待反馈..
                        if (colorIndex < size) {
                            String color = list.get(colorIndex);
                            if (hasChanged) {
                                JDCNLogUtils.d(LOG_TAG, "on end color: " + color);
                                callback.onEnd(color);
                                colorIndex++;
                            } else {
                                JDCNLogUtils.d(LOG_TAG, "on change color: " + color);
                                // Progress is the share of colors reached, in integer percent:
                                // with 3 colors it gives 33, 66 and 100. The division is safe
                                // because this branch runs only when size > 0.
                                final int progress = (colorIndex + 1) * 100 / size;
                                callback.onChange(color, progress);
                            }
                            hasChanged = !hasChanged;

                        } else {
                            // Ticks left over after the last color (the END_DELAY window) do
                            // nothing.
                            JDCNLogUtils.d(LOG_TAG, "ignore this tick ...");
                        }
                    }
                    index++;
                }

                @Override
                public void onFinish() {
                    JDCNLogUtils.d(LOG_TAG, "countdown timer on finish ...");
                    callback.onCompleted();
                }
            }.start();
        } catch (Exception e) {
            // If creating or starting the timer throws, the caller still receives onCompleted and
            // its flow can finish.
            callback.onCompleted();
        }
    }
}
