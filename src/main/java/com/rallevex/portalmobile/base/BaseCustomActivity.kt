/*
 * Base activity that, on creation, injects dependencies through the application's component, turns
 * off autofill, optionally registers with the default EventBus and tints the status bar.
 * Subclasses supply initActivityComponent and may opt into EventBus through useEventBus.
 * Registration and unregistration both read useEventBus, so it must return the same value for the
 * whole lifetime. The scope is a main-thread coroutine scope cancelled in onDestroy.
 */
package com.rallevex.portalmobile.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import com.rallevex.portalmobile.R
import app.portal.di.AppComponent
import app.ui.toolbar.helper.StatusBarUtils as StatusBarHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

abstract class BaseCustomActivity : RallevexActivity() {
    abstract fun initActivityComponent(appComponent: AppComponent?)
    open fun useEventBus(): Boolean {
        return false
    }

    val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application instance can still be null here, so the component handed to subclasses
        // may be null and they must cope with it.
        initActivityComponent(PortalApplication.instance?.appComponent)
        disableAutoFill()
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        StatusBarHelper.setStatusBarColor(this,
            if (useLightStatusMode()) Color.WHITE else resources.getColor(R.color.colorPrimaryDark))}

    private fun disableAutoFill() {
        //这段代码用于关闭 Android O 自动填充功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
    }

    override fun toolbarView(): Int {
        return 0
    }

    override fun onDestroy() {
        if (useEventBus()) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
        scope.cancel()
    }
}
