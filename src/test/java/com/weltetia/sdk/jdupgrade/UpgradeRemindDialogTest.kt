package com.weltetia.sdk.jdupgrade

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.weltetia.sdk.jdupgrade.inner.ui.RemindCallback
import com.weltetia.sdk.jdupgrade.inner.ui.UpgradeRemindDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The upgrade prompt shows the found version's texts; its buttons answer the callback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpgradeRemindDialogTest {
    private val info = VersionInfo().apply {
        version = "2.3.0"; downloadTitle = "发现新版本"; downloadText = "修复问题"; downloadConfirm = "立即更新"; downloadCancel = "以后再说"
    }

    @Test
    fun promptShowsTextsAndRejectReachesCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val answers = mutableListOf<String>()
        val view = UpgradeRemindDialog()
        val dialog = view.show(activity, RemindType.UPGRADE_REMIND, info, false, object : RemindCallback() {
            override fun onAction() { answers.add("action") }
            override fun onCancel(reject: Boolean) { answers.add("cancel reject=$reject") }
        })
        fun text(id: Int) = dialog.findViewById<TextView>(id)
        assertEquals("发现新版本", text(R.id.upgrade_title).text.toString())
        assertEquals("修复问题", text(R.id.upgrade_content).text.toString())
        assertEquals("立即更新", text(R.id.upgrade_confirm).text.toString())
        assertEquals(View.VISIBLE, text(R.id.upgrade_reject).visibility)
        dialog.findViewById<CheckBox>(R.id.upgrade_reject).isChecked = true
        text(R.id.upgrade_cancel).performClick()
        assertEquals(listOf("cancel reject=true"), answers)

        val forced = UpgradeRemindDialog().show(activity, RemindType.UPGRADE_REMIND, info, true, object : RemindCallback() {
            override fun onAction() { answers.add("action") }
        })
        assertEquals(View.GONE, forced.findViewById<View>(R.id.upgrade_reject).visibility)
        forced.findViewById<View>(R.id.upgrade_confirm).performClick()
        assertEquals("action", answers.last())
    }
}
