/*
 * Shared UI helpers for the camera screens. The click timestamp and the current dialog are held in
 * the object itself, so every caller shares one throttle and one dialog slot. Dialogs are
 * non-cancelable and only close through their button or dismissDialog.
 */
package com.velvafen.camera.utils

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.velvafen.camera.R

object Utils {

    private const val MIN_CLICK_DELAY_TIME = 1000
    private var lastClickTime: Long = 0
    var dialog: AlertDialog? = null

    /**
     * Returns true only when at least 1000 ms have passed since the previous call. The timestamp
     * is updated even when the result is false. For example, taps 1500 ms and then 500 ms apart
     * give true, then false.
     */
    fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        var flag = false
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true
        }
        lastClickTime = currentTime
        return flag
    }


    /**
     * Replaces the stored dialog without dismissing any earlier one, so dismissDialog only reaches
     * the latest.
     */
    fun showDialog(context: Context, msg: String, listener: DialogInterface.OnClickListener) {
        dialog = AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage(msg)
            .setPositiveButton("确定", listener)
            .create()
        dialog?.show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }


    fun showToast(ctx: Context, message: String) {
        val inflate = LayoutInflater.from(ctx).inflate(R.layout.cm_toast_layout, null)
        val tvMessage = inflate.findViewById<TextView>(R.id.cm_tv_message)
        tvMessage.text = message
        val toast = Toast(ctx)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        toast.view = inflate
        toast.show()
    }

    /**
     * For example, 125 gives 2分5秒 and 45 gives 45秒. Hours are not split out, so 3700 gives 61分40秒.
     */
    fun getTimeStr(currentTime: Int): String {
        val result = StringBuilder()
        var i = currentTime
        if (i >= 60) {
            result.append("${i / 60}").append("分")
            i %= 60
        }
        result.append("${i}").append("秒")
        return result.toString()
    }

}
