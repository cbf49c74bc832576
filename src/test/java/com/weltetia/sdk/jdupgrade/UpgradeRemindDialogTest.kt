/*
 * Starts the app through StartHost with a saved user and a server version of 99.0.0, then checks
 * that MainActivity is on top, that the upgrade prompt shows its texts at a 300dp width, and that
 * its confirm button opens the download address and closes the prompt; the host is stopped after
 * each test.
 */
package com.weltetia.sdk.jdupgrade

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.base.StartHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The upgrade SDK's check at start (UpgradeManager, default config): a newer version shows its prompt. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartHost.LauncherApp::class)
class UpgradeRemindDialogTest {
    private val host = StartHost()

    @After
    fun stop() = host.stop()

    @Test
    fun newerVersionAtStartShowsThePromptWhoseActionOpensTheDownload() {
        val server = StartHost.server!!
        // The user and a server-issued token are saved before launch.
        host.app.appComponent!!.userRepository.saveUser(host.userDetail(1001), server.issueToken(1001))
        server.data().getJSONObject("upgrade").getJSONObject("version").put("version", "99.0.0")
        host.launch()
        host.run(3500)
        assertTrue(host.top is MainActivity)
        // single fails unless exactly one shown dialog has the confirm button.
        val dialog: Dialog = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.upgrade_confirm) != null }
        fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("发现新版本", "V99.0.0", "修复已知问题", "马上升级"),
            listOf(text(R.id.upgrade_title), text(R.id.upgrade_subtitle), text(R.id.upgrade_content), text(R.id.upgrade_confirm)))
        // the prompt keeps its layout's 300dp width, so the button's text is not cut off
        val density = host.app.resources.displayMetrics.density
        // 300dp in pixels, truncated by toInt: at density 2.0 that is 600.
        assertEquals((300 * density).toInt(), dialog.findViewById<View>(R.id.upgrade_dialog_bg).width)

        dialog.findViewById<View>(R.id.upgrade_confirm).performClick()
        // The confirm click is seen as the next activity the app started.
        val open = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(server.url() + "/download/portal.apk", open.dataString)
        assertFalse(dialog.isShowing)
    }
}
