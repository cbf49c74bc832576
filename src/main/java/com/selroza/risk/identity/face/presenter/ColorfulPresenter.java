/*
 * Runs the colour flash step. colorfulStartPre clears the screen and warns the user. colorfulStart
 * then lets ColorChangeHelper step through the policy's colours, painting the background for each
 * one and saving a rotated JPEG of the current preview frame with the colour name when each colour
 * ends. After the last colour the normal look is restored and the view is told to go on.
 * colorfulMode marks a flash in progress; stopping clears it, which also keeps a late completion
 * from finishing the step.
 */
package com.selroza.risk.identity.face.presenter;

import android.graphics.Color;
import android.view.View;

import com.selroza.risk.identity.face.R;
import com.selroza.risk.identity.face.bean.IntentMemoryData;
import com.selroza.risk.identity.face.bean.PolicyConfigForServer;
import com.selroza.risk.identity.face.biz.ColorChangeHelper;
import com.selroza.risk.identity.face.constants.VerifyFaceContants;
import com.selroza.risk.identity.face.detector.FaceDetector;
import com.selroza.risk.jdcn.common.utils.JDCNImageUtils;
import com.selroza.risk.jdcn.common.utils.JDCNLogUtils;

/**
 * Colour flash ("dazzle") after detection on the older full screen: lights the screen in the policy's
 * colours one by one, keeps one small JPEG of the face per colour (IntentMemoryData.colorfulBytes and
 * colorfulStrList) and then tells the view it is done.
 */
public class ColorfulPresenter implements MVPPresenter {
    private ColorfulView mView;
    private final ColorChangeHelper colorChangeHelper;
    private FaceDetector mFaceDetector;
    private int mDegrees;
    /**
     * Read by the helper's callbacks and set by the start and stop calls; volatile makes a change
     * on one thread visible on the others.
     */
    private volatile boolean colorfulMode;

    public interface ColorfulView extends MVPView {
        void setActionViewText(int resId);

        byte[] getPreviewData();

        void setActionViewColor(int color);

        void setColorfulCircleProgress(float percent);

        void setCountDownTimeTvVisibility(int visibility);

        void setBottomTvVisibility(int visibility);

        void setFAQVisibility(int visibility);

        void setGradientColors(int[] colors);

        void setLottieLayoutVisibility(int visibility);

        void setMainLayoutBackgroundColor(int color);

        void setMainLayoutBackgroundResource(int resId);

        void circleProgressReset();

        void colorfulProcessFinish();
    }

    public ColorfulPresenter(ColorfulView view, PolicyConfigForServer policyConfigForServer) {
        mView = view;
        colorChangeHelper = new ColorChangeHelper(policyConfigForServer);
    }

    /**
     * Without a detector, onEnd saves nothing, because the preview size comes from it.
     */
    public void init(FaceDetector faceDetector, int degrees) {
        mFaceDetector = faceDetector;
        mDegrees = degrees;
    }

    public boolean isColorfulMode() {
        return colorfulMode;
    }

    /** Clears the screen for the flash and tells the user it is coming. */
    public void colorfulStartPre() {
        // Set here already, so isColorfulMode reports true during the warning, before any colour
        // shows.
        colorfulMode = true;
        if (mView == null) {
            return;
        }
        mView.setCountDownTimeTvVisibility(View.INVISIBLE);
        mView.setBottomTvVisibility(View.INVISIBLE);
        mView.setFAQVisibility(View.GONE);
        mView.setLottieLayoutVisibility(View.INVISIBLE);
        mView.circleProgressReset();
        mView.setActionViewText(R.string.identify_colorful_soon);
    }

    public void colorfulStart() {
        colorfulMode = true;
        colorChangeHelper.changeColor(new ColorChangeHelper.ColorChangeCallback() {
            @Override
            public void onPrepareChange() {
                if (mView != null) {
                    mView.setActionViewText(R.string.identify_keep_face_inframe);
                }
            }

            @Override
            public void onChange(String color, int progress) {
                if (mView == null) {
                    return;
                }
                // parseColor throws on a colour string it can't read. The catch logs it and leaves
                // the screen unchanged for that step.
                try {
                    int value = Color.parseColor(color);
                    mView.setMainLayoutBackgroundColor(value);
                    // While a colour shows, the text and ring are fixed at dark grey, whatever the
                    // background colour.
                    mView.setActionViewColor(Color.parseColor("#FF333333"));
                    mView.setGradientColors(new int[]{Color.parseColor("#FF333333"), Color.parseColor("#FF333333")});
                    // progress is divided by 100 for the ring, so a progress of 50 draws it half
                    // full.
                    mView.setColorfulCircleProgress(progress / 100f);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "colorful onChange", e);
                }
            }

            @Override
            public void onEnd(String color) {
                // The frame is taken as each colour ends, from the view's preview data rather than
                // the detector's latest frame.
                byte[] frame = mView == null ? null : mView.getPreviewData();
                // With no view, frame or detector, that colour gets neither an image nor a name.
                if (frame == null || mFaceDetector == null) {
                    return;
                }
                try {
                    int w = mFaceDetector.getPreviewWidth(), h = mFaceDetector.getPreviewHeight();
                    // The image is added before the name. If conversion throws, neither is added,
                    // so the two lists stay index-aligned.
                    IntentMemoryData.colorfulBytes.add(JDCNImageUtils.yuv2JpegRotaingWithoutMirror(frame, w, h, 80, 512, 384, mDegrees));
                    IntentMemoryData.colorfulStrList.add(color);
                } catch (Exception e) {
                    JDCNLogUtils.e(VerifyFaceContants.LOG_TAG, "colorful onEnd", e);
                }
            }

            @Override
            public void onCompleted() {
                // A stop before the last colour has already restored the view and cleared the
                // flag. A late completion then neither restores twice nor reports a finished
                // flash.
                if (!colorfulMode) {
                    return;
                }
                restoreView();
                if (mView != null) {
                    mView.colorfulProcessFinish();
                }
            }
        });
    }

    /**
     * Cancels the helper first, so no later colour callback repaints after the restore.
     */
    public void stopColorful() {
        colorChangeHelper.cancel();
        // Restores only if a flash was under way, so a second call, or a call before any start,
        // leaves the view alone.
        if (colorfulMode) {
            restoreView();
        }
    }

    /**
     * Also drops the images and names saved so far, so the next flash starts with empty lists.
     */
    public void reset() {
        stopColorful();
        IntentMemoryData.colorfulBytes.clear();
        IntentMemoryData.colorfulStrList.clear();
    }

    private void restoreView() {
        // Cleared first, even when there is no view, so onCompleted sees the flash as over.
        colorfulMode = false;
        if (mView == null) {
            return;
        }
        mView.setMainLayoutBackgroundResource(R.drawable.vf_bg_check_face_main);
        // Puts back the green gradient and the normal background, and shows again the texts that
        // colorfulStartPre hid.
        mView.setGradientColors(new int[]{Color.parseColor("#FF4EE4A4"), Color.parseColor("#FF1DB270")});
        mView.setBottomTvVisibility(View.VISIBLE);
        mView.setFAQVisibility(View.VISIBLE);
        mView.setCountDownTimeTvVisibility(View.VISIBLE);
    }

    @Override
    public void onStrart() {
    }

    @Override
    public void onStop() {
        stopColorful();
    }

    @Override
    public void onDestroy() {
        stopColorful();
        // Dropping the view lets callbacks that arrive after destroy return early.
        mView = null;
    }
}
