package com.rallevex.portalmobile.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.bootstrap.DevPrefsHolder
import app.bootstrap.LogUtil2
import app.dialog.UpgradeDialog
import app.portal.common.DeviceInfo
import app.portal.di.NetworkModule
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.PortalApplication
import com.rallevex.portalmobile.ui.activity.LoginActivity
import com.rallevex.portalmobile.debug.TestH5Activity
import com.rallevex.portalmobile.ui.activity.AboutPortalActivity
import com.rallevex.portalmobile.ui.activity.ActivityH5SandboxSetting
import com.rallevex.portalmobile.ui.activity.CurrentHostActivity
import com.rallevex.portalmobile.ui.activity.DebugListActivity
import com.rallevex.portalmobile.ui.activity.SwitchHostActivity
import com.rallevex.portalmobile.ui.activity.WelcomeActivity
import com.rallevex.portalmobile.webview.ActivityWebView
import com.velvafen.config.ConfigManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.PortalRoutes
import stubserver.PortalStubServer

/** About and the debug screens. */
@RunWith(RobolectricTestRunner::class)
class AboutAndDebugTest : ScreensTestBase() {

    private fun later(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The double bang throws if the developer prefs holder has no prefs.
     */
    private fun devPrefs() = DevPrefsHolder.getDevPrefs()!!

    /** Types into the latest AlertDialog's edit field and presses its OK button. */
    private fun answerDialog(value: String) {
        // The edit field is the first child of the dialog's custom container. If that is not an
        // EditText, it is the first EditText found in the window, and the call throws if there is
        // none.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val edit = (dialog.findViewById<View>(android.R.id.custom) as? android.view.ViewGroup)?.getChildAt(0) as? EditText
            ?: findEdit(dialog.window!!.decorView)!!
        edit.setText(value)
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
    }

    /**
     * The search is depth-first in child order and returns the first EditText, or null if there is
     * none.
     */
    private fun findEdit(v: View): EditText? = when (v) {
        is EditText -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEdit(v.getChildAt(it)) }
        else -> null
    }

    @Test
    fun aboutShowsVersionChecksForUpgradeAndOpensTheRecordPage() {
        // the server offers the version the app runs
        server.data().getJSONObject("version").put("appVersion", DeviceInfo.appVersion)
        // Both check paths are offered the version already running: the portal API's version entry
        // and the upgrade SDK's offer. Each path therefore reports the app as up to date.
        server.data().getJSONObject("upgrade").getJSONObject("version").put("version", DeviceInfo.appVersion)
        val about = open(AboutPortalActivity::class.java)
        assertEquals("版本号：1.8.4", text(about, R.id.tvVersion))
        // the default config checks through the upgrade SDK
        click(about.findViewById(R.id.tvCheckUpdate))
        waitUntil("latest toast") { lastToast() == "已经是最新版本" }
        // The toast is cleared so the next wait cannot match the toast from the first check.
        ShadowToast.reset()

        // the remote config chooses the portal API's check
        ConfigManager.instance.lruCache.addToMemory("a_use_m_pass_update", "0")
        try {
            click(about.findViewById(R.id.tvCheckUpdate))
            waitUntil("latest toast") { lastToast() == "已经是最新版本" }

            // A newer version with forceUpgrade set brings up an upgrade dialog whose cancel
            // button is hidden.
            server.data().getJSONObject("version").apply { put("appVersion", "9.9.9"); put("forceUpgrade", "1") }
            click(about.findViewById(R.id.tvCheckUpdate))
            waitUntil("upgrade dialog") { ShadowDialog.getLatestDialog() is UpgradeDialog }
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.findViewById<TextView>(R.id.upgradeTitle).text.contains("9.9.9"))
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.upgradeCancel).visibility)
            dialog.dismiss()

            click(about.findViewById(R.id.tvRecordQuery))
            val page = nextStarted()!!
            assertEquals(ActivityWebView::class.java.name, page.component!!.className)
            assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", page.getStringExtra("extras_url"))
        } finally {
            // "1" is written back so later tests do not take the portal API path.
            ConfigManager.instance.lruCache.addToMemory("a_use_m_pass_update", "1")
        }
    }

    @Test
    fun threeQuickTapsOpenTheDebugListOnlyWhenTheDebugFlagIsOn() {
        later(5000) // a device has been up for a while
        val about = open(AboutPortalActivity::class.java)
        val version = about.findViewById<View>(R.id.cardDebugEntry)
        LogUtil2.setDebug(false)
        repeat(3) { click(version) }
        // With the debug flag off, three taps start nothing.
        assertNull(nextStarted())

        LogUtil2.setDebug(true)
        try {
            // The 2000 ms gap comes after the first tap, so the two taps after it fall short of
            // three quick ones. The fourth tap, as the third in a row, opens the list.
            click(version); later(2000)
            click(version); click(version)
            assertNull(nextStarted())
            click(version)
            assertEquals(DebugListActivity::class.java.name, nextStarted()!!.component!!.className)
        } finally {
            LogUtil2.setDebug(false)
        }
    }

    @Test
    fun debugListOpensEachDebugScreen() {
        val list = open(DebugListActivity::class.java)
        val rows = mapOf(R.id.llCurrentHost to CurrentHostActivity::class.java, R.id.llTestH5 to TestH5Activity::class.java,
            R.id.llSwitchHost to SwitchHostActivity::class.java, R.id.llH5Sandbox to ActivityH5SandboxSetting::class.java)
        // nextStarted consumes each intent, so every row is checked against only the screen it
        // started.
        for ((row, screen) in rows) {
            click(list.findViewById(row))
            assertEquals(screen.name, nextStarted()!!.component!!.className)
        }
    }

    @Test
    fun currentHostSwitchesEnvironmentAndRestartsAtWelcome() {
        loggedIn()
        val screen = open(CurrentHostActivity::class.java)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ivNdevSelected).visibility)
        // Choosing QA writes the test API address into dev_api_host and drops the saved user.
        // About 600 ms later it restarts at the welcome screen.
        click(screen.findViewById(R.id.llQa))
        assertEquals(NetworkModule.TEST_API_URL, devPrefs().getString("dev_api_host", null))
        assertNull(app.appComponent!!.userRepository.user)
        later(600)
        assertEquals(WelcomeActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(NetworkModule.isQa)
        assertEquals(View.VISIBLE, open(CurrentHostActivity::class.java).findViewById<View>(R.id.ivQaSelected).visibility)

        // Choosing online switches NetworkModule to production, and the reopened screen marks that
        // row.
        click(open(CurrentHostActivity::class.java).findViewById(R.id.llOnline))
        assertTrue(NetworkModule.isProduction)
        assertEquals(View.VISIBLE, open(CurrentHostActivity::class.java).findViewById<View>(R.id.ivOnlineSelected).visibility)
    }

    @Test
    fun switchHostEditsAHostAndTheProxyAndTheAppTalksToTheEditedHost() {
        val other = PortalStubServer.start(0)
        try {
            val screen = open(SwitchHostActivity::class.java)
            // The portal server shown at first is the one LauncherApp wrote to the dev prefs.
            assertEquals(server.url(), text(screen, R.id.tv_portal_server))
            click(screen.findViewById(R.id.tv_custom_portal))
            answerDialog(other.url())
            assertEquals(other.url(), NetworkModule.portalHost)
            // The restart at the welcome screen comes after a delay of about one second.
            later(1100)
            assertEquals(WelcomeActivity::class.java.name, nextStarted()!!.component!!.className)

            click(screen.findViewById(R.id.tv_proxy_ip))
            answerDialog("127.0.0.1")
            click(screen.findViewById(R.id.tv_proxy_port))
            answerDialog("8888")
            assertEquals("127.0.0.1", devPrefs().getString("dev_proxy_ip_address", null))
            assertEquals(8888, devPrefs().getInt("dev_proxy_ip_port", 0))

            // after the restart the app's requests go to the edited host
            devPrefs().edit().remove("dev_proxy_ip_address").remove("dev_proxy_ip_port").commit()
            PortalApplication.instance = null
            // LauncherApp.onCreate keeps the running server and the prefs, because the debug key
            // is already set. Only the application setup runs again, and it reads the edited
            // portal host.
            app.onCreate()
            val login = open(LoginActivity::class.java)
            login.findViewById<EditText>(R.id.edt_phone).setText("13800001111")
            click(login.findViewById(R.id.tv_submit))
            waitUntil("code from the edited host") { PortalRoutes.lastCode(other, "13800001111") != null }
            // The login code request must reach only the edited host.
            assertNull(PortalRoutes.lastCode(server, "13800001111"))
        } finally {
            other.stop()
        }
    }

    @Test
    fun h5SandboxSavesHostsListsAndDeletesThemAndRewritesPageAddresses() {
        // The history prefs are loaded first, and resolveHost and h5HostHistoryPreferences read
        // them.
        ActivityH5SandboxSetting.loadSettings()
        var screen = open(ActivityH5SandboxSetting::class.java)
        screen.findViewById<EditText>(R.id.hostInput).setText("feature1")
        click(screen.findViewById(R.id.confirmButton))
        // A bare name is added before the page's host as a subdomain.
        assertEquals("http://feature1.portal.ndev.corp.example/app#/x",
            ActivityH5SandboxSetting.resolveHost("http://portal.ndev.corp.example/app#/x"))

        screen = open(ActivityH5SandboxSetting::class.java)
        screen.findViewById<EditText>(R.id.hostInput).setText("https://10.1.2.3")
        click(screen.findViewById(R.id.confirmButton))
        // A typed address with a scheme replaces the page's host, and the result uses http even
        // for an https page. Pages on another domain stay as they are.
        assertEquals("http://10.1.2.3/app", ActivityH5SandboxSetting.resolveHost("https://portal.ndev.corp.example/app"))
        assertEquals("https://mp.corp.example/a", ActivityH5SandboxSetting.resolveHost("https://mp.corp.example/a"))

        screen = open(ActivityH5SandboxSetting::class.java)
        assertEquals("10.1.2.3", text(screen, R.id.currentHostText))
        val list = screen.findViewById<RecyclerView>(R.id.hostList)
        // The list gets no layout pass in this test, so it is measured and laid out by hand to
        // create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Both saved hosts are in the history.
        assertEquals(2, list.adapter!!.itemCount)
        val feature = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text.startsWith("feature1") }
        // A long press asks for confirmation. Confirming removes the host from the saved set and
        // from the adapter.
        feature.performLongClick()
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        assertEquals(setOf("10.1.2.3"), ActivityH5SandboxSetting.h5HostHistoryPreferences!!.getStringSet("key_h5_address", null))
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun testH5OpensTheBundledPageOrTheTypedAddress() {
        val screen = open(TestH5Activity::class.java)
        click(screen.findViewById(R.id.tv_link))
        // With the input left empty, the link opens the bundled asset page.
        assertEquals("file:///android_asset/test1.html", nextStarted()!!.getStringExtra("extras_url"))
        screen.findViewById<EditText>(R.id.et_h5).setText(server.url() + "/h5/inspect")
        click(screen.findViewById(R.id.tv_link))
        assertEquals(server.url() + "/h5/inspect", nextStarted()!!.getStringExtra("extras_url"))
        assertFalse(screen.isFinishing)
    }
}
