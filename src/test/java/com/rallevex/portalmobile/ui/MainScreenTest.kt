/*
 * Checks the two dialogs that MainActivity raises from server data: the upgrade prompt when the
 * server reports a newer version, and a pop-up message that the server lists. Each test logs a
 * user in, then edits the server's data in place before opening the screen. Dialogs are found in
 * Robolectric's list of shown dialogs by taking the last one of the wanted type. A click is
 * verified by the activity intent it starts and, for the pop-up, by the click record the server
 * stores.
 */
package com.rallevex.portalmobile.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.webview.ActivityWebView
import app.dialog.PullAlertDialog
import app.dialog.UpgradeDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen's upgrade dialog and the server's pop-ups. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : ScreensTestBase() {

    /**
     * The list grows over a test and is never cleared, so callers pick the last matching dialog.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs()

    @Test
    fun newerVersionOnTheServerShowsTheUpgradeDialogThatOpensTheDownload() {
        loggedIn()
        // Raising appVersion in the server's data makes the version check report an update.
        server.data().getJSONObject("version").put("appVersion", "9.9.9")
        open(MainActivity::class.java)
        // Advances the main looper's clock by 900 ms, so any work the screen posts with a delay up
        // to then runs before the wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        waitUntil("upgrade dialog") { dialogs().any { it is UpgradeDialog && it.isShowing } }
        val dialog = dialogs().last { it is UpgradeDialog }
        assertTrue(dialog.findViewById<TextView>(R.id.upgradeTitle).text.contains("9.9.9"))
        assertEquals("更新日志：\n修复已知问题", dialog.findViewById<TextView>(R.id.upgradeMessage).text.toString())
        // The cancel button is visible, so this upgrade can be dismissed.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.upgradeCancel).visibility)

        click(dialog.findViewById(R.id.upgradeConfirm))
        var open = nextStarted()
        // Other activity starts may be queued ahead of the download, so intents are skipped until
        // the ACTION_VIEW one.
        while (open != null && open.action != Intent.ACTION_VIEW) open = nextStarted()
        assertEquals(server.url() + "/download/portal.apk", open!!.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun serverPopUpShowsOnResumeAndItsClickReachesTheServer() {
        loggedIn()
        // JSONObject(true) keeps the keys in insertion order. isForced "1" is what the hidden
        // cancel button is checked against below.
        val popup = JSONObject(true).fluentPut("popupId", 777).fluentPut("viewLocation", JSONArray(listOf<Any>(0)))
            .fluentPut("msgTitle", "新功能上线").fluentPut("msgBody", "工作台支持切换公司").fluentPut("msgType", "1")
            .fluentPut("isForced", "1").fluentPut("linkUrl", "/h5/inspect").fluentPut("createTime", "2026-12-01 09:00:00")
        server.data().getJSONArray("popups").add(popup)
        open(MainActivity::class.java)
        waitUntil("pop-up") { dialogs().any { it is PullAlertDialog && it.isShowing } }
        val dialog = dialogs().last { it is PullAlertDialog } as PullAlertDialog
        assertEquals("新功能上线", dialog.findViewById<TextView>(R.id.alertTitle).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.alertCancel).visibility)
        assertEquals("查看详情", dialog.findViewById<TextView>(R.id.alertConfirm).text.toString())

        click(dialog.findViewById(R.id.alertConfirm))
        // The relative linkUrl is resolved against the server's base URL before the web page
        // opens.
        assertEquals(server.url() + "/h5/inspect", waitForStart(ActivityWebView::class.java).getStringExtra("extras_url"))
        // The click is reported to the server asynchronously, so the test waits until popupClicks
        // holds id 777.
        waitUntil("click report") { server.data().getJSONArray("popupClicks").any { (it as JSONObject).getLongValue("popupId") == 777L } }
        assertFalse(dialog.isShowing)
    }
}
