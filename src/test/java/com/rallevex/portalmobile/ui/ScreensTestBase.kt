package com.rallevex.portalmobile.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.bootstrap.DevPrefsHolder
import app.portal.mobile.bootstrap.LogUtil
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.base.StartHost
import com.rallevex.portalmobile.entity.UserDetail
import com.rallevex.portalmobile.http.PortalHeader
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.PortalStubServer

/**
 * Each test starts the stand-in server, points the app's debug settings at it and starts the app
 * the way a fresh process does (Robolectric gives every test a new Application).
 */
abstract class ScreensTestBase {
    lateinit var server: PortalStubServer
    val app: PortalApplication get() = RuntimeEnvironment.getApplication() as PortalApplication

    @Before
    fun startAppOnStandInServer() {
        server = PortalStubServer.start(0)
        app.getSharedPreferences(DevPrefsHolder.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(LogUtil.KEY_DEBUG_ENABLED, true)
            .putString("dev_portal_api_host", server.url())
            .putString("dev_config_api_host", server.url() + "/")
            .putString("dev_service_api_host", server.url() + "/")
            .putString("dev_log_api_host", server.url() + "/")
            .putString("dev_dauth_api_host", server.url() + "/")
            .commit()
        // a new process on these settings: the manifest's providers, then Application.onCreate
        PortalApplication.instance = null
        StartHost.createProviders(app)
        app.onCreate()
        PortalHeader.setUser(0L, "1", true)
    }

    @After
    fun stopServer() = server.stop()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the app's request came back and [done] holds. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun waitForStart(cls: Class<*>): Intent {
        var found: Intent? = null
        waitUntil("start of ${cls.simpleName}") {
            var i = nextStarted()
            while (i != null && i.component?.className != cls.name) i = nextStarted()
            found = i
            i != null
        }
        return found!!
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun click(view: View?) {
        assertNotNull(view)
        view!!.performClick()
        idle()
    }

    /** The text of the latest toast (ToastHelper's toasts carry a TextView). */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast() ?: (t.view as? TextView)?.text?.toString()
    }

    /** A user who logged in before: the server's token kept as the app keeps it after login. */
    fun loggedIn(userId: Long = 1001): String {
        val token = server.issueToken(userId)
        val u = server.user(userId)
        val detail = UserDetail().apply {
            this.userId = userId
            userName = u.getString("userName")
            chineseName = u.getString("chineseName")
            phone = u.getString("phone")
        }
        app.appComponent!!.userRepository.saveUser(detail, token)
        return token
    }
}
