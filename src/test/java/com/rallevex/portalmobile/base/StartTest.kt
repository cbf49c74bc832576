package com.rallevex.portalmobile.base

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.ui.activity.LoginActivity
import com.rallevex.portalmobile.ui.activity.WelcomeActivity
import com.rallevex.portalmobile.ui.fragment.MessageFragment
import com.rallevex.portalmobile.ui.fragment.WorkSpaceFragment
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start: Application, splash with its countdown, then the main screen's three tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the message tab's page is made once per process: its test runs first
class StartTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with empty shown and
     * controllers lists.
     */
    private val host = StartHost()

    /**
     * stop destroys the activities, clears PortalApplication.instance and nulls StartHost.server,
     * so the next test's LauncherApp starts its own server.
     */
    @After
    fun stop() = host.stop()

    /** A user who logged in on an earlier run: the server's token kept as the app keeps it. */
    private fun loggedInBefore() {
        // This must run before launch so that the splash finds a saved user. The token comes from
        // the same server that will check it, and userDetail reads user 1001 from that server's
        // data.
        host.app.appComponent!!.userRepository.saveUser(host.userDetail(1001), StartHost.server!!.issueToken(1001))
    }

    /**
     * The result is only meaningful while the splash is on top. On any other screen findViewById
     * finds no skip view, and reading its text throws.
     */
    private fun skipText(): String =
        host.top!!.findViewById<TextView>(R.id.skipView).text.toString()

    @Test
    fun splashCountsDownThenMainShowsThreeTabs() {
        // created is set only after super.onCreate returns, so it stays false if the Application's
        // setup threw.
        assertTrue("PortalApplication.onCreate ran to its end", StartHost.created)
        loggedInBefore()
        host.launch()
        host.run(1500)
        assertTrue(host.top is WelcomeActivity)
        assertEquals("跳过2s", skipText())

        // Together with the earlier 1500 ms, this makes 4000 ms of looper time. Meanwhile run's
        // followStarts starts MainActivity and ends the finished splash.
        host.run(2500)
        val main = host.top as MainActivity
        // shown.first() is the launcher activity, that is, the splash.
        assertTrue(host.shown.first().isFinishing)
        assertEquals(listOf("消息", "工作台", "我的"), listOf(R.id.radio_message, R.id.radio_work_space, R.id.radio_user)
            .map { main.findViewById<RadioButton>(it).text.toString() })
        assertTrue(main.findViewById<RadioButton>(R.id.radio_message).isChecked)
        val fragments = (main as FragmentActivity).supportFragmentManager.fragments
        // single throws unless there is exactly one MessageFragment, and it must also be the
        // visible one.
        assertTrue(fragments.single { it is MessageFragment }.isVisible)

        main.findViewById<RadioButton>(R.id.radio_work_space).performClick()
        // This lets the tab switch's fragment transaction run. Afterwards exactly one fragment may
        // be visible, which proves the message page was hidden.
        host.run(200)
        val shownNow = main.supportFragmentManager.fragments.filter { it.isVisible }
        assertTrue(shownNow.single() is WorkSpaceFragment)
    }

    @Test
    fun messageTabLoadsTheCentreAndTheBadgeShowsTheServerCount() {
        loggedInBefore()
        host.launch()
        host.run(3500)
        // The tab's page is the stand-in's message centre.
        val page = org.robolectric.Shadows.shadowOf(MessageFragment.customWebViewFragment.webView)
        assertEquals(StartHost.server!!.url() + "/activity/center", page.lastLoadedUrl)
        // Robolectric's web view loads nothing, so the test fetches the page itself and sends the
        // same extra headers the app passed to loadUrl.
        val centre = java.net.URL(page.lastLoadedUrl).openConnection()
        page.lastAdditionalHttpHeaders.forEach { (k, v) -> centre.setRequestProperty(k, v) }
        assertTrue(centre.getInputStream().reader().readText().contains("李华的消息"))
        val main = host.top as MainActivity
        val badge = main.findViewById<TextView>(R.id.tv_msg_count)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("3", badge.text.toString())
        // past 99 the badge shows 99+ when the main screen comes back
        StartHost.server!!.data().getJSONObject("unread").put("1001", 120)
        // The same controller pauses and resumes main, so it counts again on resume. 500 ms gives
        // the request time to come back, and 120 is above 99.
        host.controllerOf(main).pause().resume()
        host.run(500)
        assertEquals("99+", badge.text.toString())
    }

    @Test
    fun skipOpensTheMainScreenAtOnce() {
        loggedInBefore()
        host.launch()
        host.run(300)
        host.top!!.findViewById<View>(R.id.skipView).performClick()
        // The skip was tapped at 300 ms, well before the countdown ends, so 100 ms is enough for
        // the main screen to appear.
        host.run(100)
        assertTrue(host.top is MainActivity)
        // The countdown that ends later starts no second main screen.
        host.run(4000)
        assertEquals(1, host.shown.count { it is MainActivity })
    }

    @Test
    fun withoutTokenTheMainScreenSendsToLogin() {
        // No user is saved here, yet the splash still routes to MainActivity. MainActivity
        // finishes itself before a tab is checked and starts LoginActivity exactly once.
        host.launch()
        host.run(3500)
        val main = host.shown.single { it is MainActivity }
        assertTrue(main.isFinishing)
        assertTrue(host.top is LoginActivity)
        assertEquals(1, host.shown.count { it is LoginActivity })
        assertFalse(main.findViewById<RadioButton>(R.id.radio_message).isChecked)
    }
}
