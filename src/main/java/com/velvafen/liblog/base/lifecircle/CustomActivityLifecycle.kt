/*
 * Tracks live activities in creation order through the application's activity callbacks, and
 * forwards create and resume events to the SimplePageLifecycle given at construction. Each created
 * activity is added to the end of activityStack and removed again when it is destroyed, so the
 * last element is always the newest activity still alive. getTopContext reads that last element,
 * and onActivityResumed uses it to work out isTopPage. The finish helpers remove matching
 * activities from the list straight away instead of waiting for onActivityDestroyed.
 */
package com.velvafen.liblog.base.lifecircle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class CustomActivityLifecycle(private var simplePageLifecycle: SimplePageLifecycle) :
    Application.ActivityLifecycleCallbacks {

    /**
     * Ordered by creation, not by what is visible: an older activity brought back to the front
     * keeps its place in the list.
     */
    val activityStack: MutableList<Activity> = ArrayList()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.add(activity)
        simplePageLifecycle.onPageCreate(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        //没有实现
    }

    override fun onActivityResumed(activity: Activity) {
        // True only when the resumed activity is the newest in the list; for example, with [A, B],
        // resuming A gives false while B is still listed.
        simplePageLifecycle.onPageResumed(activity, activity == getTopContext())
    }


    override fun onActivityPaused(activity: Activity) {
        //没有实现
    }

    override fun onActivityStopped(activity: Activity) {
        //没有实现
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        //没有实现
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
    }

    fun getTopContext(): Activity? {

        // Returns null when the list is empty.
        return if (activityStack.size > 0) {
            activityStack[activityStack.size - 1]
        } else null
    }

    fun <T> finishActivity(clazz: Class<T>) {
        val iterator = activityStack.iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            // Compares the exact runtime class, so subclasses of clazz are left running.
            if (clazz == activity.javaClass) {
                activity.finish()
                // Removing through the iterator lets the list shrink inside the loop without a
                // ConcurrentModificationException.
                iterator.remove()
            }
        }
    }

    fun <T> isActivityInStack(clazz: Class<T>): Boolean {
        return activityStack.any { activity ->
            clazz == activity.javaClass
        }
    }

    fun finishAllActivity() {
        for (i in activityStack.indices) {
            activityStack[i].finish()
        }
        // Once the list is cleared, the later onActivityDestroyed calls find nothing left to
        // remove.
        activityStack.clear()
    }

}
