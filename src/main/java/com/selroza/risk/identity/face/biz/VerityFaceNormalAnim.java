/*
 * Runs hint animations on one ImageView: a pulsing scale for an action prompt and a blinking fade
 * for the colour flash. Every start first stops whatever is running, so only one animation is
 * active at a time. Every stop clears the animation and removes the image, which leaves the view
 * blank.
 */
package com.selroza.risk.identity.face.biz;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.selroza.risk.identity.face.R;

/**
 * Animations under the full-screen preview: a pulsing hint while an action is asked for, and a blinking
 * one during the colour flash.
 */
public class VerityFaceNormalAnim {

    /**
     * Action code 1000 leaves the view blank, because the stop above has already cleared it. Other
     * codes pulse between 80% and full size around the centre, 600 ms each way, reversing
     * endlessly.
     */
    public void startFaceAnimation(ImageView view, int actionType) {
        stopAllAnimation(view);
        if (actionType == 1000) {
            return;
        }
        view.setImageResource(R.drawable.vf_face_anim);
        ScaleAnimation pulse = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(600);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }

    /**
     * Removing the drawable as well as the animation is what blanks the view between hints.
     */
    public void stopFaceAnimation(ImageView view) {
        view.clearAnimation();
        view.setImageDrawable(null);
    }

    public void stopAllAnimation(ImageView view) {
        stopFaceAnimation(view);
    }

    /**
     * Fades from full to 20% opacity over 400 ms and back, repeating until a stop call.
     */
    public void startColorAnimation(ImageView view) {
        stopAllAnimation(view);
        view.setImageResource(R.drawable.vf_face_anim);
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(400);
        blink.setRepeatCount(Animation.INFINITE);
        blink.setRepeatMode(Animation.REVERSE);
        view.startAnimation(blink);
    }

    /**
     * Clears the view in the same way as every other stop.
     */
    public void stopColorAnimation(ImageView view) {
        stopFaceAnimation(view);
    }
}
