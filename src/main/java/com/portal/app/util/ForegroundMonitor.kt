/*
 * One process-wide observer of ProcessLifecycleOwner. get creates and registers it on the first
 * call and returns the same instance afterwards. Every later process start or stop is then
 * forwarded to each added callback as onForeground or onBackground.
 */
package com.portal.app.util

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Tells its callbacks when the app comes to the foreground or goes to the background (the
 * process lifecycle: started / stopped).
 */
class ForegroundMonitor private constructor() : DefaultLifecycleObserver {
    interface Callback {
        fun onForeground()
        fun onBackground()
    }

    private val callbacks = mutableListOf<Callback>()

    /**
     * Callbacks are never removed, and one added twice is called twice per event.
     */
    fun addCallback(callback: Callback) {
        callbacks.add(callback)
    }

    override fun onStart(owner: LifecycleOwner) {
        // The loop runs over a copy, so a callback that adds another during dispatch doesn't break
        // it; the new one hears from the next event.
        callbacks.toList().forEach { it.onForeground() }
    }

    override fun onStop(owner: LifecycleOwner) {
        callbacks.toList().forEach { it.onBackground() }
    }

    companion object {
        @JvmStatic
        var isForeground: Boolean = false

        private var monitor: ForegroundMonitor? = null

        @JvmStatic
        fun get(application: Application): ForegroundMonitor {
            monitor?.let { return it }
            val created = ForegroundMonitor()
            monitor = created
            // The observer is registered while its list is still empty, so an immediate catch-up
            // onStart reaches nobody. Callbacks added later wait for the next change.
            ProcessLifecycleOwner.get().lifecycle.addObserver(created)
            return created
        }
    }
}
