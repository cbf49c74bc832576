/*
 * Debug screen that opens a page address in ActivityWebView: tv_link starts it with the text typed
 * into et_h5, and the two preset links only fill that field, so tv_link must still be tapped after
 * them.
 */
package com.rallevex.portalmobile.debug

import android.os.Bundle
import app.portal.di.AppComponent
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseCustomActivity
import com.rallevex.portalmobile.webview.ActivityWebView
import kotlinx.android.synthetic.main.activity_test_h5.*

class TestH5Activity : BaseCustomActivity() {
    override fun initActivityComponent(appComponent: AppComponent?) {

    }

    override fun contentView(): Int {
        return R.layout.activity_test_h5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This hint is also the address that opens when the field is left empty.
        et_h5.hint = "file:///android_asset/test1.html"
        tv_link.setOnClickListener {
            if (et_h5.text!=null){
                // An empty input falls back to the hint's URL
                startActivity(if(et_h5.text.length==0){
                    ActivityWebView.launchIntent(activity,et_h5.hint.toString())
                }else{
                    ActivityWebView.launchIntent(activity,et_h5.text.toString())
                })
            }
        }
        img_back.setOnClickListener {
            finish()
        }
        // Copies the shown link text, replacing whatever was typed.
        tv_link_h5_1.setOnClickListener {
            et_h5.setText(tv_link_h5_1.text)
        }
        tv_link_h5_2.setOnClickListener {
            et_h5.setText(tv_link_h5_2.text)
        }

    }
}
