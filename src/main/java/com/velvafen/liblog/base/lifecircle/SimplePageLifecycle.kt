/*
 * This is the contract CustomActivityLifecycle calls on each activity create and resume.
 */
package com.velvafen.liblog.base.lifecircle

import android.app.Activity

interface SimplePageLifecycle {

    fun onPageCreate(activity: Activity)

    fun onPageResumed(activity: Activity, isTopPage: Boolean)
}
