package com.rallevex.portalmobile.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.widget.TextView
import app.push.GeTuiManager
import com.alibaba.fastjson.JSONObject
import com.igexin.sdk.GTIntentService
import com.rallevex.portalmobile.base.StartHost
import com.rallevex.portalmobile.http.PortalHeader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/**
 * Push as the SDK drives it: the SDK hands the app's GeTuiService a client id, which is bound on the
 * service host with the user's tag, and pass-through messages, which become notifications.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class)
class PushTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        // the device decodes any sound it is given
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(300, 0) }
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
        val server = StartHost.server!!
        PortalHeader.setUser(1001, server.issueToken(1001), true)
    }

    @After
    fun tearDown() = StartHost().stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun deliver(intent: Intent) {
        Robolectric.buildService(GeTuiService::class.java, intent).create().startCommand(0, 1)
        idle()
    }

    private fun push(type: Int, title: String, text: String) = deliver(
        Intent(app, GeTuiService::class.java).putExtra(GTIntentService.EXTRA_PAYLOAD, JSONObject()
            .fluentPut("messageType", type).fluentPut("messageTitle", title).fluentPut("pushId", "p-$type")
            .fluentPut("hash", "h$type")
            .fluentPut("messageContent", JSONObject().fluentPut("content", text).fluentPut("url", "/h5/order/$type").toJSONString())
            .toJSONString()))

    private fun notifications() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun clientIdFromTheSdkIsBoundOnTheServerWithTheUsersTag() {
        GeTuiManager.initPush()
        val started = shadowOf(app).nextStartedService
        assertEquals(GeTuiService::class.java.name, started.component!!.className)
        deliver(started)
        val bindings = StartHost.server!!.data().getJSONObject("push")
        val end = System.currentTimeMillis() + 10000
        while (bindings.isEmpty() && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        val clientId = started.getStringExtra(GTIntentService.EXTRA_CLIENT_ID)!!
        val binding = bindings.getJSONObject(clientId)
        assertEquals("dev_1001", binding.getString("account"))
        assertEquals("5", binding.getString("provider"))
        // the debug switch is on: the bind's answer, handled on a worker thread, is toasted
        while ((ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() != "洪流推送绑定成功" && System.currentTimeMillis() < end) { Thread.sleep(20); idle() }
        assertEquals("洪流推送绑定成功", (ShadowToast.getLatestToast().view as TextView).text.toString())
    }

    @Test
    fun loggedInAMessageIsNotifiedAndAnOrderRings() {
        push(1, "新订单", "您有一个新订单待处理")
        val order = notifications().single()
        assertEquals("新订单", order.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("您有一个新订单待处理", order.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(order.contentIntent != null)
        assertEquals(1, players.size)
        assertEquals(ShadowMediaPlayer.State.STARTED, players[0].state)

        // a message that is not an order: notified, no sound
        push(9, "系统消息", "今晚系统维护")
        assertEquals(2, notifications().size)
        assertEquals(1, players.size)
    }

    @Test
    fun loggedOutNothingIsShown() {
        PortalHeader.setUser(0, "1", true)
        push(1, "新订单", "您有一个新订单待处理")
        assertEquals(0, notifications().size)
        assertEquals(0, players.size)
    }
}
