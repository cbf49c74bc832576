/*
 * Static helpers for services. They check by class name whether a service is running, promote a
 * service to the foreground with a minimal notification, and start MediaPlayerUtils playback off
 * the caller's thread. @JvmStatic lets Java callers use them as plain static methods.
 */
package app.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.os.Build
import app.bootstrap.LogUtil2
import com.rallevex.portalmobile.R
import com.velvafen.config.scope.NormalScope
import com.rallevex.portalmobile.immortal.utils.MediaPlayerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ServiceUtil {

    @JvmStatic
    fun isServiceRunning(context: Context, serviceName: String?): Boolean {
        // Null or empty names return false without querying the system.
        if ("" == serviceName || serviceName == null) {
            return false
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first 30 entries the system returns are checked, and serviceName must be the
        // fully qualified class name to match.
        val serviceList = activityManager.getRunningServices(30)
        val iter = serviceList.iterator()
        while (iter.hasNext()) {
            val runningServiceInfo = iter.next()
            if (runningServiceInfo.service.className == serviceName) {
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun startForegroundNotification(context: Context, service: Service, id: Int, channelId: String, notificationName: String, importance: Int) {
        try {
            // Below Android O nothing happens. On O and later, the channel is created before the
            // builder refers to its id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(NotificationChannel(channelId, notificationName, importance))
                val builder = Notification.Builder(context, channelId)
                builder.setSmallIcon(R.mipmap.icon_portal)
                val notification = builder.build()
                service.startForeground(id, notification)
                LogUtil2.logDebugChunked("Service-11", "startForegroundNotification startForeground service=${service::class.java.canonicalName}")
            }
        } catch (e: Exception) {
            LogUtil2.logDebugChunked("Service-11", "startForegroundNotification failed service=${service::class.java.canonicalName} error=${e}")
        }
    }

    @JvmStatic
    fun startForegroundDefault(context: Context, service: Service, channelId: String, notificationName: String, importance: Int) {
        // Always uses notification id 1, so every service started through this helper shares that
        // id.
        startForegroundNotification(context, service, 1, channelId, notificationName, importance)
    }

    @JvmStatic
    fun playAsync(mMediaPlayer: MediaPlayerUtils) {
        try {
            // asynPlay runs on the IO dispatcher so the calling thread is not blocked; the try
            // surrounds only the launch call.
            NormalScope().launch {
                withContext(Dispatchers.IO) {
                    mMediaPlayer.asynPlay()
                }
            }
        } catch (e: Exception) {
        }
    }
}
