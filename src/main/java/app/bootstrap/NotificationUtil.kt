/*
 * Posts a system notification for a push message. The intent opens the web page when url is
 * non-empty, or the app's launch intent otherwise. The hash of pushId is used both as the
 * notification id and as the PendingIntent request code.
 */
package app.bootstrap

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import app.portal.notify.NotificationHelper
import com.rallevex.portalmobile.webview.ActivityWebView

/**
 * 推送消息的系统通知：点击打开消息里的链接，没有链接时打开应用。
 */
object NotificationUtil {

    @JvmStatic
    fun showNotification(title: String?, content: String?, url: String?, pushId: String?, type: Int, context: Context) {
        val intent: Intent? = if (url.isNullOrEmpty()) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        } else {
            ActivityWebView.launchIntent(context, url)
        }
        // 同一 pushId 的通知会覆盖上一条
        val id = (pushId ?: "").hashCode()
        val builder = NotificationHelper.createDefaultBuilder(context)
            .setContentTitle(title)
            .setContentText(content)
            .setAutoCancel(true)
        // getLaunchIntentForPackage can return null; the notification is then still posted, but
        // tapping it opens nothing.
        if (intent != null) {
            // NEW_TASK is set because the PendingIntent starts the activity from outside any
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent (same request code and
            // an equal intent) take this intent's extras. FLAG_IMMUTABLE is required on newer
            // Android versions.
            builder.setContentIntent(
                PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
        }
        NotificationManagerCompat.from(context).notify(id, builder.build())
    }
}
