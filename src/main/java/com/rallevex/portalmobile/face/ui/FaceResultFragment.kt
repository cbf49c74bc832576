/*
 * Shows the result of a face verification, built by newInstance with a success flag and an error
 * code passed in the arguments bundle. onViewCreated reads both back, then sets the status image,
 * title, subtitle and action button for success or for one of four error codes; any other failed
 * code leaves the views as they are. The button either goes through the activity's back handling,
 * returns to the previous page through IStartWorkPrepare, or finishes the activity. onBack, called
 * by ActivityJdAuth on a back press, finishes the activity itself on success or for codes 31415
 * and 31416, and sets RESULT_OK first on success.
 */
package com.rallevex.portalmobile.face.ui

import android.app.Activity.RESULT_OK
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.portal.di.AppComponent
import com.velvafen.camera.analyzer.setOnAvoidMultipleClickListener
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseFragment
import com.rallevex.portalmobile.face.ActivityJdAuth
import java.util.LinkedList

// 人脸核身
class FaceResultFragment : BaseFragment(),ICustomBack {
    /**
     * These defaults stay in place when the fragment has no arguments. initArguments overwrites
     * them.
     */
    private var isSuccess = false
    private var errorCode: String = ERROR

    companion object {
        const val ERROR = ""
        /**
         * errorCode may be null. getString with a default returns ERROR when the key is missing or
         * its value is null.
         */
        fun newInstance(isSuccess: Boolean, errorCode: String?): FaceResultFragment {
            val bundle = Bundle().apply {
                putBoolean("isSuccess", isSuccess)
                putString("errorCode", errorCode)
            }
            return FaceResultFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * This must run before the views are filled, because onViewCreated branches on both fields.
     */
    private fun initArguments() {
        arguments?.run {
            isSuccess = getBoolean("isSuccess", false)
            errorCode = getString("errorCode", ERROR)
        }
    }


    /**
     * This only sets the result. The caller is the one that finishes the activity.
     */
    private fun successBack() {
        activity?.setResult(RESULT_OK)
    }

    override fun initFragmentComponent(appComponent: AppComponent?) {
    }


    override fun contentView(): Int = R.layout.fragment_face_result

    override fun onBack(fragmentStack: LinkedList<androidx.fragment.app.Fragment>): Boolean {
        // Returning true stops ActivityJdAuth from popping its stack. For any other code, such as
        // 31414, it returns false, so the activity goes back to the previous fragment, or finishes
        // if this is the only one.
        return if (isSuccess || errorCode == "31415" || errorCode == "31416") {
            if (isSuccess) successBack()
            activity?.finish()
            true
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArguments()
        if (isSuccess) {
            view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_v_ok)
            view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.verify_ok)
            view.findViewById<TextView>(R.id.tv_subtitle).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_verify_action).text = "下一步"
            // Goes through the activity's back handling, which calls onBack above, so RESULT_OK is
            // set and the activity finishes.
            view.findViewById<View>(R.id.tv_verify_action).setOnAvoidMultipleClickListener {
                (activity as? ActivityJdAuth)?.onBackPressed()
            }
        } else {
            when (errorCode) {
                "31414" -> {
                    view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_v_error)
                    view.findViewById<TextView>(R.id.tv_title).text = "校验失败"
                    view.findViewById<TextView>(R.id.tv_subtitle).text = getString(R.string.face_verify_identity_error)
                    view.findViewById<TextView>(R.id.tv_verify_action).text = getString(R.string.verify_retry)
                    // Pops this result page so that the previous fragment on the stack is shown
                    // again for another attempt.
                    view.findViewById<View>(R.id.tv_verify_action).setOnAvoidMultipleClickListener {
                        (activity as? IStartWorkPrepare)?.returnPreviousPager()
                    }
                }
                "31415" -> {
                    view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_v_error)
                    view.findViewById<TextView>(R.id.tv_title).text = "校验失败"
                    view.findViewById<TextView>(R.id.tv_subtitle).text = getString(R.string.face_verify_fail_count_too_much)
                    view.findViewById<TextView>(R.id.tv_verify_action).text = getString(R.string.i_know)
                    // onBack also finishes for this code, so the button and a back press end the
                    // same way.
                    view.findViewById<View>(R.id.tv_verify_action).setOnAvoidMultipleClickListener {
                        activity?.finish()
                    }
                }
                "31416" -> {
                    view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_v_error)
                    view.findViewById<TextView>(R.id.tv_title).text = "校验失败"
                    view.findViewById<TextView>(R.id.tv_subtitle).text = getString(R.string.picking_face_verify_fail_count_great_5)
                    view.findViewById<TextView>(R.id.tv_verify_action).text = getString(R.string.i_know)
                    view.findViewById<View>(R.id.tv_verify_action).setOnAvoidMultipleClickListener {
                        activity?.finish()
                    }
                }
                "31413" -> {
                    view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.mipmap.ic_v_again)
                    view.findViewById<TextView>(R.id.tv_title).text = getString(R.string.face_verify_action_error)
                    view.findViewById<TextView>(R.id.tv_subtitle).text = getString(R.string.face_verify_insufficient_light)
                    view.findViewById<TextView>(R.id.tv_verify_action).text = getString(R.string.retry_once)
                    view.findViewById<View>(R.id.tv_verify_action).setOnAvoidMultipleClickListener {
                        (activity as? IStartWorkPrepare)?.returnPreviousPager()
                    }
                }
                else -> {
                }
            }
        }

    }

}
