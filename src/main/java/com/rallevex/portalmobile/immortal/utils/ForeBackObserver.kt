/*
 * Logs when the app moves to the foreground or the background. On each stop it starts
 * PlayerMusicService through ServiceStarter, but only when the application instance exists and
 * ServiceUtil does not report the service as already running, so repeated stops do not start it
 * twice.
 */
package com.rallevex.portalmobile.immortal.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.portal.core.service.util.ServiceStarter
import app.service.ServiceUtil
import app.bootstrap.LogUtil2
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.immortal.PlayerMusicService

class ForeBackObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        //回到前台
        LogUtil2.logErrorMessage("tag", "应用进入前台")
    }

    override fun onStop(owner: LifecycleOwner) {
        //前台跑到后台
        if (PortalApplication.instance != null && !ServiceUtil.isServiceRunning(
                PortalApplication.instance!!,
                PlayerMusicService::class.java.canonicalName
            )
        ) {
            ServiceStarter.start(
                PortalApplication.instance,
                PlayerMusicService.createIntent(PortalApplication.instance)
            )
        }
        LogUtil2.logErrorMessage("tag", "应用进入后台")
    }
}
