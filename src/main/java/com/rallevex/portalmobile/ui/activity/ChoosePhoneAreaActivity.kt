/*
 * Lets the user pick a phone area code and hands it back to the calling activity. startForResult
 * opens the screen with the resource animations. Each area button passes its code to confirm,
 * which returns it under "key_phone" with result code RESULT_CHOOSE and closes. Cancel closes
 * without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.rallevex.portalmobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.portal.ViewIds
import app.bootstrap.ActivityHelper
import app.portal.di.AppComponent
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseCustomActivity

/**
 * 选择区域代码界面
 **/
class ChoosePhoneAreaActivity : BaseCustomActivity(){

    companion object {
        const val RESULT_CHOOSE = 2
        private const val REQUEST_CHOOSE = 1

        /**
         * 界面跳转
         */
        @JvmStatic
        fun startForResult(activity: Activity) {
            activity.startActivityForResult(
                Intent(activity, ChoosePhoneAreaActivity::class.java),
                REQUEST_CHOOSE
            )
            activity.overridePendingTransition(R.anim.dialog_slide_in, R.anim.animation_static)
        }
    }

    /**
     * The code is passed as digits only, without a plus sign, for example "853".
     */
    private fun confirm(num : String){
        Intent().apply {
            putExtra("key_phone",num)
            setResult(RESULT_CHOOSE,this)
            finish()
        }
    }

    override fun initActivityComponent(component: AppComponent?) {
    }

    override fun contentView(): Int {
        return R.layout.activity_choose_phone_area
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.prepare(this)

        findViewById<TextView>(ViewIds.areaCode86Button).setOnClickListener {
            confirm("86")
        }

        findViewById<TextView>(ViewIds.areaCode853Button).setOnClickListener {
            confirm("853")
        }

        findViewById<TextView>(ViewIds.cancelButton).setOnClickListener {
            finish()
        }
    }
}
