/*
 * Hosts UserCenterFragment in a bare FragmentActivity for a logged-in user and checks what the
 * user centre shows and what its About and logout rows do. Logout is verified at the server.
 * serverAnswerFor sends the user's token straight to an authenticated endpoint and reports either
 * "ok" or the error code, which tells a still-valid token from a forgotten one. After logout, the
 * stored user and PortalHeader's token are checked to be back at the no-user state.
 */
package com.rallevex.portalmobile.ui

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.ui.activity.AboutPortalActivity
import com.rallevex.portalmobile.ui.activity.LoginActivity
import com.rallevex.portalmobile.ui.fragment.UserCenterFragment
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The user centre: name, masked phone, About, logout. */
@RunWith(RobolectricTestRunner::class)
class UserCentreTest : ScreensTestBase() {

    /**
     * commitNow attaches the fragment at once, and idle() then runs the work the fragment posted
     * while starting.
     */
    private fun userCentre(): FragmentActivity {
        val host = open(FragmentActivity::class.java)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, UserCenterFragment()).commitNow()
        idle()
        return host
    }

    /** What the server answers to a call with this token: "ok" or its error code. */
    private fun serverAnswerFor(token: String): String {
        // The request bypasses the app, so the answer reflects only the server's view of the
        // token.
        val c = URL(server.url() + "/admin/role/list").openConnection() as HttpURLConnection
        c.setRequestProperty("user-token", token)
        val body = c.inputStream.bufferedReader().readText()
        // Returns "ok" for status "ok", and otherwise the body's errorCode string.
        return com.alibaba.fastjson.JSON.parseObject(body).let { if (it.getString("status") == "ok") "ok" else it.getString("errorCode") }
    }

    @Test
    fun logoutAsksFirstThenTheServerForgetsTheTokenAndLoginShows() {
        val token = loggedIn()
        val host = userCentre()
        assertEquals("李华", host.findViewById<TextView>(R.id.nameView).text.toString())
        assertEquals("138****1111", host.findViewById<TextView>(R.id.phoneView).text.toString())

        click(host.findViewById(R.id.logoutRow))
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        assertEquals("确认退出当前账号？", ask.findViewById<TextView>(R.id.message).text.toString())
        // Declining the confirmation must leave the token valid at the server.
        click(ask.findViewById(R.id.no))
        assertEquals("ok", serverAnswerFor(token))

        click(host.findViewById(R.id.logoutRow))
        // Confirms through the dialog's tv_certain button this time.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_certain))
        waitUntil("logout") { lastToast() == "退出登录成功" }
        // After logout the server rejects the same token with error code "302".
        assertEquals("302", serverAnswerFor(token))
        assertNull(app.appComponent!!.userRepository.user)
        assertEquals("1", PortalHeader.accessToken)
        // The login screen starts only after the clock moves on, so 600 ms of main-looper time is
        // run first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun aboutRowOpensAbout() {
        loggedIn()
        val host = userCentre()
        click(host.findViewById(R.id.aboutRow))
        assertEquals(AboutPortalActivity::class.java.name, nextStarted()!!.component!!.className)
    }
}
