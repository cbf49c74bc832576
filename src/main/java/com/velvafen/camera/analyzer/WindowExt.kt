/*
 * Kotlin helpers for edge-to-edge windows, insets, margins, ViewPager2 page changes and a rotating
 * toggle button. fitSystemWindows lets content draw under the system bars, and onWindowInsets lets
 * each view read the insets to add its own space.
 */
package com.velvafen.camera.analyzer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import java.util.concurrent.Executor

/** 内容延伸到状态栏/导航栏下，由各控件自行按insets留边 */
fun Window.fitSystemWindows() {
    WindowCompat.setDecorFitsSystemWindows(this, false)
}

/** 监听控件收到的WindowInsets */
fun View.onWindowInsets(action: (View, WindowInsetsCompat) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        action(view, insets)
        // The insets are returned unchanged, so they are not consumed by this listener.
        insets
    }
}

/**
 * Changes margins only when the view's layout params support them; otherwise the call does
 * nothing. Reassigning layoutParams makes the view request a new layout.
 */
private fun View.updateMargin(block: ViewGroup.MarginLayoutParams.() -> Unit) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.block()
        layoutParams = it
    }
}

fun View.setTopMargin(margin: Int) = updateMargin { topMargin = margin }

fun View.setBottomMargin(margin: Int) = updateMargin { bottomMargin = margin }

fun View.setEndMargin(margin: Int) = updateMargin { marginEnd = margin }

/** 页面切换回调 */
fun ViewPager2.onPageSelected(action: (Int) -> Unit) {
    registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            action(position)
        }
    })
}

val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

fun Context.mainExecutor(): Executor = ContextCompat.getMainExecutor(this)

/**
 * 切换按钮：转动图标，换成新状态的图标（flag为当前状态，true时换成iconA），再把新状态交给action
 */
fun toggleButton(button: ImageButton, flag: Boolean, rotationAngle: Float, firstIcon: Int, secondIcon: Int, action: (Boolean) -> Unit) {
    // rotationBy adds to the current rotation, so each toggle turns the button a further
    // rotationAngle degrees over 200 ms.
    button.animate().rotationBy(rotationAngle).setDuration(200).start()
    button.setImageResource(if (flag) firstIcon else secondIcon)
    // action gets the inverted flag, so a caller that keeps the state stores the value it is
    // given.
    action(!flag)
}
