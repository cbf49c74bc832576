package com.rallevex.portalmobile.base

import android.app.Activity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (not a test: its name does not end in Test):
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-in server, the app on it, the launcher activity, lets the main looper run
 * through the splash countdown (-Dstart.seconds, default 5 after the splash screenshot), prints the
 * activities shown, the texts of the splash and of the last one, and saves their screenshots
 * (target/start-splash.png, target/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val host = StartHost()

    @After
    fun stop() = host.stop()

    private fun show(activity: Activity, png: File) {
        println("on screen: ${activity.javaClass.name}")
        println("  texts: " + host.visibleTexts(activity).joinToString(" | "))
        for (d in ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            println("  dialog: " + host.visibleTexts(d.window!!.decorView).joinToString(" | "))
        }
        host.screenshot(activity, png)
        println("  screenshot: ${png.absolutePath}")
    }

    @Test
    fun start() {
        val server = StartHost.server!!
        println("stand-in server: " + server.url())
        // -Dstart.user=<userId of stubs/server/data.json>: a user who logged in on an earlier run
        // (the server's token saved as the app saves it after login); -Dstart.user= for a fresh install.
        val userId = (System.getProperty("start.user") ?: "1001").toLongOrNull()
        if (userId != null) {
            host.app.appComponent!!.userRepository.saveUser(host.userDetail(userId), server.issueToken(userId))
            println("logged in before: user $userId")
        }
        host.launch()
        host.run(1500)
        show(host.top!!, File("target/start-splash.png"))
        host.run((System.getProperty("start.seconds") ?: "5").toLong() * 1000)
        println("activities shown: " + host.shown.joinToString(" -> ") {
            it.javaClass.simpleName + if (it.isFinishing) " (finished)" else ""
        })
        show(host.top!!, File(System.getProperty("start.png") ?: "target/start.png"))
    }
}
