/*
 * Shows an ad screen whose skip label counts down from three seconds and then announces completion
 * by posting an AdFinishEvent on EventBus. onActivityCreated wires the skip click, builds a
 * Handler whose callback updates the label and re-posts itself every second, and sends the first
 * message to start it. Tapping skip and reaching zero both go through onFinish. onDestroyView
 * drops pending messages so the loop ends with the view.
 */
package com.rallevex.portalmobile.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseFragment
import com.rallevex.portalmobile.entity.event.AdFinishEvent
import app.portal.ViewIds
import app.portal.di.AppComponent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Objects

class AdFragment: BaseFragment() {
    private var handler: Handler ?= null

    private var seconds: Int = 3

    private var hasPost: Boolean = false

    override fun useEventBus(): Boolean {
        return true
    }

    override fun contentView(): Int {
        return R.layout.fragment_ad
    }

    override fun initFragmentComponent(component: AppComponent?) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initClicks()
        initSkipTimer()
        handler?.sendEmptyMessage(0)
    }

    private fun initClicks(){
        requireView().findViewById<TextView>(ViewIds.skipView).setOnClickListener {
            onFinish()
        }
    }

    // Counts the skip button down once per second, then finishes the ad
    private fun initSkipTimer(){
        handler = Handler { msg ->
            if (seconds > 0){
                // With seconds starting at 3 the label reads 3s, 2s and 1s a second apart, and the
                // fourth message, at about three seconds, finishes.
                requireView().findViewById<TextView>(ViewIds.skipView).text = "跳过${seconds}s"
                seconds--
                handler?.sendEmptyMessageDelayed(0, 1000)
            }else {
                onFinish()
            }
            true
        }
    }

    private fun onFinish(){
        // hasPost makes the event go out once even if skip is tapped and the countdown also ends.
        if(!hasPost){
            EventBus.getDefault().post(AdFinishEvent())
            hasPost = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if(handler != null){
            // Pending messages would otherwise run after the view is gone, and requireView() would
            // throw.
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Objects){
    }
}
