/*
 * Mirrors ForegroundMonitor's foreground and background callbacks into its shared isForeground
 * flag, which the crash-report base-info check reads.
 */
package com.rallevex.portalmobile.base

import com.portal.app.util.ForegroundMonitor

class ForegroundListener : ForegroundMonitor.Callback {
    override fun onForeground() {
        ForegroundMonitor.isForeground = true
    }

    override fun onBackground() {
        ForegroundMonitor.isForeground = false
    }
}
