package com.rallevex.portalmobile.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.push.GeTuiManager
import com.alibaba.fastjson.JSONObject
import com.igexin.sdk.GTIntentService
import com.rallevex.portalmobile.ui.ScreensTestBase
import com.rallevex.portalmobile.http.PortalHeader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import com.rallevex.portalmobile.ui.lastToast
import com.rallevex.portalmobile.ui.waitUntil
import com.rallevex.portalmobile.ui.idle

/**
 * Push as the SDK drives it: the SDK hands the app's GeTuiService a client id, which is bound on the
 * service host with the user's tag, and pass-through messages, which become notifications.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : ScreensTestBase() {
    @Before
    fun setUp() {
        loggedIn()
    }

    private fun deliver(intent: Intent) {
        // startCommand is called with flags 0 and start id 1.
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
        // initPush starts the service with an intent carrying the client id. Delivering that same
        // intent makes the service bind it.
        GeTuiManager.initPush()
        val started = shadowOf(app).nextStartedService
        assertEquals(GeTuiService::class.java.name, started.component!!.className)
        deliver(started)
        val bindings = server.data().getJSONObject("push")
        waitUntil("the binding") { bindings.isNotEmpty() }
        val clientId = started.getStringExtra(GTIntentService.EXTRA_CLIENT_ID)!!
        val binding = bindings.getJSONObject(clientId)
        // The tag is "dev_" followed by the user id, so user 1001 gives dev_1001.
        assertEquals("dev_1001", binding.getString("account"))
        assertEquals("5", binding.getString("provider"))
        // the debug switch is on: the bind's answer, handled on a worker thread, is toasted
        waitUntil("the bind's toast") { lastToast() == "洪流推送绑定成功" }
    }

    @Test
    fun loggedInAMessageIsNotifiedAndAnOrderRings() {
        // Type 1 is treated as an order, so it gets a notification and one sound that is started.
        push(1, "新订单", "您有一个新订单待处理")
        val order = notifications().single()
        assertEquals("新订单", order.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("您有一个新订单待处理", order.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(order.contentIntent != null)
        assertEquals(1, players.size)
        assertEquals(ShadowMediaPlayer.State.STARTED, players[0].state)

        // a message that is not an order: notified, no sound
        push(9, "系统消息", "今晚系统维护")
        // Type 9 adds a second notification, while players stays at one.
        assertEquals(2, notifications().size)
        assertEquals(1, players.size)
    }

    @Test
    fun loggedOutNothingIsShown() {
        // User id 0 marks the header as logged out, so neither a notification nor a sound follows.
        PortalHeader.setUser(0, "1", true)
        push(1, "新订单", "您有一个新订单待处理")
        assertEquals(0, notifications().size)
        assertEquals(0, players.size)
    }
}
