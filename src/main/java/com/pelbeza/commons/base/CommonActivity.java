/*
 * Base activity that keeps one Bundle of launch arguments and tracks whether instance state has
 * been saved. onCreate fills the Bundle from restored state if there is any, else from the launch
 * intent's extras. onNewIntent replaces it, and onSaveInstanceState copies it into the outgoing
 * state so it survives recreation. A flag set by onSaveInstanceState and onStop, and cleared by
 * onCreate, onStart and onResume, makes back and key presses be ignored while the activity is
 * stopped or its state is saved.
 */
package com.pelbeza.commons.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public abstract class CommonActivity extends AppCompatActivity {
    /**
     * Null before onCreate, and again after a new intent without extras; getIntentExtras swaps
     * null for an empty Bundle.
     */
    private Bundle mSavedState;
    private boolean mStateSaved;

    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * 获取Activity对应的Intent参数
     */
    @SuppressWarnings("NullableProblems")
    public Bundle getIntentExtras() {
        if (mSavedState == null) {
            mSavedState = new Bundle();
        }
        return mSavedState;
    }

    public Intent intent(Class<?> clazz) {
        return new Intent(this, clazz);
    }

    @Override
    public void onBackPressed() {
        if (!mStateSaved) { super.onBackPressed(); }
    }
    /** android.R.id.content#ViewGroup*/
    public ViewGroup getRootView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**Activity中Intent参数，页面重建数据优先*/
        mSavedState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mStateSaved = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so no back or other key handling runs once state is
        // saved.
        if (mStateSaved) { return true; }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mSavedState = intent.getExtras();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        /**Intent附加参数*/
        if (mSavedState != null) {
            // Copies the extras so that onCreate gets them back after recreation; super then writes
            // the fresh view and fragment state over what a restored bundle brought along.
            outState.putAll(mSavedState);
        }
        super.onSaveInstanceState(outState);
        mStateSaved = true;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            // A failure in the framework's onStart closes the activity instead of crashing it; the
            // flag is still reset below.
            e.printStackTrace();
            finish();
        }
        mStateSaved = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mStateSaved = true;
    }
}
