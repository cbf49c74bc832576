package com.rallevex.portalmobile.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.base.StartHost
import com.rallevex.portalmobile.http.PortalHeader
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.PortalStubServer

/**
 * Each test runs on a new process of the app (Robolectric gives every test a new Application): StartHost's
 * LauncherApp starts the stand-in server and points the app's debug settings at it before the app starts.
 */
@Config(application = StartHost.LauncherApp::class)
abstract class ScreensTestBase {
    val server: PortalStubServer get() = StartHost.server!!
    val app: PortalApplication get() = RuntimeEnvironment.getApplication() as PortalApplication

    /** Each media player the app made; the device decodes any sound it is given. */
    val players = ArrayList<ShadowMediaPlayer>()

    @Before
    fun asNoUserYet() {
        PortalHeader.setUser(0L, "1", true)
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(500, 0) }
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players.add(shadow) }
    }

    @After
    fun stopServer() = StartHost().stop()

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

    /** A user who logged in before: the server's token kept as the app keeps it after login. */
    fun loggedIn(userId: Long = 1001): String {
        val token = server.issueToken(userId)
        app.appComponent!!.userRepository.saveUser(StartHost().userDetail(userId), token)
        return token
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the app's work on other threads came back and [done] holds. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (true) {
        idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what; last toast: ${lastToast()}")
        Thread.sleep(10)
    }
}

/** The text of the latest toast ("" if none), also of a toast whose view holds its text views. */
fun lastToast(): String =
    ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } ?: texts(ShadowToast.getLatestToast()?.view)

fun texts(view: View?): String = when (view) {
    is TextView -> view.text.toString()
    is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
    else -> ""
}
