/*
 * Handles an incoming push for a logged-in user. It plays a sound chosen by message type, then
 * parses the message content as JSON and shows a system notification with its text and URL.
 */
package app.push

import android.content.Context
import app.bootstrap.AnalyticsTracker
import app.bootstrap.LogUtil2
import app.bootstrap.NotificationUtil
import app.sound.SoundPlayer
import lib.json.parse.core.GsonUtils
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.entity.PushMessage

/**
 * 推送接收后的处理：播放对应提示音，然后展示系统通知。
 *
 * 仅在用户已登录时生效。
 */
object PushNotifier {

    fun showPushNotification(context: Context, pushMessage: PushMessage) {
        val container = PortalApplication.instance?.appComponent
        if (container?.userRepository?.isLoggedIn()?.not() != false) return

        LogUtil2.logDebugChunked("push_log", "messageType" + pushMessage.messageType + pushMessage)
        val types = PushMessageType
        when (pushMessage.messageType) {
            // At most one sound plays, and a type that matches none of the three plays nothing.
            types.newOrderType() -> SoundPlayer.play("neworder.mp3")
            types.longTimeOrderType() -> SoundPlayer.play("longtimeorder.mp3")
            types.overTimeOrderType() -> SoundPlayer.play("overtimeorder.mp3")
        }

        // The sound has already played at this point. A failure in reporting, parsing or showing
        // only drops the notification and writes it to the log.
        try {
            AnalyticsTracker.report()
            // A null result passes a null text and URL on to the notification.
            val content = GsonUtils.fromJson(pushMessage.messageContent, PushMessage.UrlContent::class.java)
            NotificationUtil.showNotification(
                pushMessage.messageTitle,
                content?.content,
                content?.url,
                pushMessage.pushId,
                pushMessage.messageType,
                context
            )
        } catch (e: Exception) {
            LogUtil2.logDebugChunked("push_log", "Exception：$e")
        }
    }
}
