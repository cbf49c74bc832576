/*
 * Base toolbar activity that reports touch events and pause and resume transitions to
 * ActivityEventHelper, and calls AccessibilityHelper.disableAccessibility after each creation.
 * Every touch goes to the helper before normal dispatch. Subclasses may override
 * useLightStatusMode, which defaults to true.
 */
package com.rallevex.portalmobile.base;

import android.os.Bundle;
import android.view.MotionEvent;

import com.pelbeza.commons.base.ToolbarActivity;

import app.bootstrap.AccessibilityHelper;
import app.bootstrap.ActivityEventHelper;

public abstract class RallevexActivity extends ToolbarActivity {

    /**
     * 触摸事件的分发过程与管理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception from the helper or from normal dispatch is logged, and the event is
        // then reported as unhandled by returning false.
        try {
            // The helper runs first, so it sees each event even when the view hierarchy later
            // consumes it; if the helper throws, super dispatch is skipped.
            ActivityEventHelper.dispatchTouchEvent(this, ev);
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate on every creation, including recreation from saved state.
        AccessibilityHelper.disableAccessibility(this);
    }

    /**
     * 子类若要自己设定状态栏样式则重载该方法
     *
     * @return <code>true</code> 若要使用亮色状态栏
     */
    public boolean useLightStatusMode() {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with notifyCreated in onResume, so the helper hears of each pause and resume
        // after the superclass has handled it.
        ActivityEventHelper.notifyStopped(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityEventHelper.notifyCreated(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        try {
            this.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Up navigation acts as a back press and is always reported as handled, even when
        // onBackPressed throws.
        return true;
    }
}
