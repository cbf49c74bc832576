/*
 * Drives one ImageView through three states of a verify request: an endless spin while it runs,
 * the same drawable shown still on success, and hidden on stop. The calls may come in any order,
 * because the last two clear a running spin first.
 */
package com.selroza.risk.identity.face.biz;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.selroza.risk.identity.face.R;

/**
 * Animation of the sheet's status mark: turning while the verify request runs, still on success, hidden
 * when verification stops.
 */
public class VerityFaceDialogAnim {

    /**
     * Spins the image about its own centre, one full turn every 800 ms, repeating until one of the
     * other two methods calls clearAnimation.
     */
    public void animationReqVerityProcess(ImageView view) {
        view.setVisibility(View.VISIBLE);
        view.setImageResource(R.drawable.vf_face_anim);
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotate);
    }

    /**
     * clearAnimation stops the spin. Visibility and image are set again in case this runs without
     * the spin having run first.
     */
    public void animationReqVeritySuccess(ImageView view) {
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.setImageResource(R.drawable.vf_face_anim);
    }

    public void animationStopVerify(ImageView view) {
        view.clearAnimation();
        view.setVisibility(View.INVISIBLE);
    }
}
