/*
 * Drives the SMS-code login through the real screens against the server. Each step opens an
 * activity with Robolectric, types or clicks, and then waits for the intent of the next activity
 * before opening it as the next screen. The code the app requested is read back from the server
 * with PortalRoutes.lastCode, so the test types the code a user would receive. PortalHeader's
 * static token and user id show whether a login happened. The base class resets them to user 0 and
 * token "1" before each test.
 */
package com.rallevex.portalmobile.ui

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.http.PortalHeader
import com.rallevex.portalmobile.ui.activity.ChoosePhoneAreaActivity
import com.rallevex.portalmobile.ui.activity.InputCodeActivity
import com.rallevex.portalmobile.ui.activity.LoginActivity
import com.rallevex.portalmobile.view.VerificationCodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.PortalRoutes

/** Login by SMS code as a new user does it. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest : ScreensTestBase() {

    /**
     * Inserts one character at a time at the cursor, as a keyboard does, so the field's text
     * watcher sees every keystroke and can add its spaces. coerceAtLeast(0) keeps the insert
     * position valid when the field has no selection and selectionEnd is -1.
     */
    private fun type(login: LoginActivity, digits: String) {
        val edit = login.findViewById<EditText>(R.id.edt_phone)
        for (c in digits) edit.text.insert(edit.selectionEnd.coerceAtLeast(0), c.toString())
        idle()
    }

    /**
     * Puts one digit into each child EditText of the verification view, in order, so the view
     * needs at least as many children as the code has digits.
     */
    private fun typeCode(screen: InputCodeActivity, code: String) {
        val boxes = screen.findViewById<VerificationCodeView>(R.id.verificationCodeView)
        for (i in code.indices) (boxes.getChildAt(i) as EditText).setText(code[i].toString())
        idle()
    }

    /**
     * MainActivity with no user starts LoginActivity, so the login screen is opened from that
     * start intent rather than built directly.
     */
    @Test
    fun newUserLogsInWithTheServersCodeAndSeesTheirNameInTheUserCentre() {
        open(MainActivity::class.java)
        val login = open(LoginActivity::class.java, waitForStart(LoginActivity::class.java))
        // With no area chosen, the dial code shows the default "+ 86".
        assertEquals("+ 86", text(login, R.id.tv_dial_code))
        type(login, "13800001111")
        // Eleven digits are grouped 3-4-4: "13800001111" becomes "138 0000 1111".
        assertEquals("138 0000 1111", text(login, R.id.edt_phone))
        assertTrue(login.findViewById<TextView>(R.id.tv_submit).isEnabled)
        click(login.findViewById(R.id.tv_submit))

        val toCode = waitForStart(InputCodeActivity::class.java)
        // The server keys the issued code by the raw digits, without the display spaces.
        val code = PortalRoutes.lastCode(server, "13800001111")
        assertEquals(6, code.length)
        val input = open(InputCodeActivity::class.java, toCode)
        assertTrue(text(input, R.id.tvCodeToPhone).contains("138 0000 1111"))
        // The resend countdown starts at 60 seconds as soon as the screen opens.
        assertEquals("60秒后重新获取", text(input, R.id.tvCountDown))
        typeCode(input, code)

        val toMain = waitForStart(MainActivity::class.java)
        // Masking the flags with CLEAR_TASK yields CLEAR_TASK only if that bit is set, so this
        // checks that the login screens are dropped from the task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toMain.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // The token is now the server's token and no longer the "1" set up before the test.
        assertNotEquals("1", PortalHeader.accessToken)
        assertEquals(1001L, PortalHeader.userId)
        val main = open(MainActivity::class.java, toMain)
        // The user tab shows the phone with its middle four digits starred.
        click(main.findViewById(R.id.radio_user))
        assertEquals("李华", text(main, R.id.nameView))
        assertEquals("138****1111", text(main, R.id.phoneView))
    }

    @Test
    fun macauNumberChosenOnTheAreaScreenIsFormatted332AndGetsACode() {
        val login = open(LoginActivity::class.java)
        click(login.findViewById(R.id.ll_choose_dial_code))
        // The area screen is started for a result, so its intent is taken from the result queue,
        // and its result is handed back to login by hand with receiveResult.
        val toArea = shadowOf(login).nextStartedActivityForResult
        val area = open(ChoosePhoneAreaActivity::class.java, toArea.intent)
        click(area.findViewById(R.id.areaCode853Button))
        val picked = shadowOf(area)
        assertEquals(ChoosePhoneAreaActivity.RESULT_CHOOSE, picked.resultCode)
        shadowOf(login).receiveResult(toArea.intent, picked.resultCode, picked.resultIntent)
        idle()
        assertEquals("+ 853", text(login, R.id.tv_dial_code))

        type(login, "66123456")
        // A 853 number is grouped 3-3-2: "66123456" becomes "661 234 56".
        assertEquals("661 234 56", text(login, R.id.edt_phone))
        click(login.findViewById(R.id.tv_submit))
        val toCode = waitForStart(InputCodeActivity::class.java)
        // The code screen receives the formatted number as an extra, while the server saw the raw
        // digits.
        assertEquals("661 234 56", toCode.getStringExtra("key_format_phone"))
        assertEquals(6, PortalRoutes.lastCode(server, "66123456").length)
    }

    @Test
    fun emptyOrShortNumberCannotBeSubmitted() {
        val login = open(LoginActivity::class.java)
        val submit = login.findViewById<TextView>(R.id.tv_submit)
        assertFalse(submit.isEnabled)
        type(login, "1380000")
        // Seven digits already get the space after the third digit, but the submit button stays
        // disabled.
        assertEquals("138 0000", text(login, R.id.edt_phone))
        assertFalse(submit.isEnabled)
    }

    @Test
    fun numberTypedBeforeEachOfTwoRotationsComesBack() {
        // The same controller is kept across recreate(), and screen.get() returns the new instance
        // after each recreation.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        type(screen.get(), "138")
        screen.recreate()
        idle()
        assertEquals("138", text(screen.get(), R.id.edt_phone))
        type(screen.get(), "0")
        // A second recreation checks that the recreated instance saves the text again, including
        // the digit typed after the first rotation.
        screen.recreate()
        idle()
        // The space appears with the fourth digit: "1380" shows as "138 0".
        assertEquals("138 0", text(screen.get(), R.id.edt_phone))
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndStays() {
        val login = open(LoginActivity::class.java)
        type(login, "13800001111")
        click(login.findViewById(R.id.tv_submit))
        val toCode = waitForStart(InputCodeActivity::class.java)
        val right = PortalRoutes.lastCode(server, "13800001111")
        val input = open(InputCodeActivity::class.java, toCode)
        // Picks a code that is sure to differ from the real one, "111111" if the real one happens
        // to be "000000".
        typeCode(input, if (right == "000000") "111111" else "000000")
        // Verification returns from another thread, so the test waits for the server's error text
        // as a toast.
        waitUntil("the server's answer") { lastToast() == "验证码错误" }
        assertNull(nextStarted())
        assertFalse(input.isFinishing)
        // A failed check leaves no screen started and the token still at its pre-login "1".
        assertEquals("1", PortalHeader.accessToken)
    }
}
