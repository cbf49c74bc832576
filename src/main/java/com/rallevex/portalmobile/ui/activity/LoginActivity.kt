/*
 * Lets the user enter a phone number, pick a dial code in ChoosePhoneAreaActivity and request a
 * login code through the injected LoginPresenter. The isSelectAM flag, set from the dial code,
 * picks the length filter, the space positions in editFormatPhone and the exact length that
 * enables submit, so these three must stay in step. On success the presenter calls getCodeSuccess.
 */
package com.rallevex.portalmobile.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import com.rallevex.portalmobile.MainActivity
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseMvpActivity

import app.portal.di.AppComponent
import app.presenter.LoginPresenter
import app.switcher.view.GetCodeView

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseMvpActivity<GetCodeView, LoginPresenter>(), GetCodeView {

    // Set by initActivityComponent; if the component is null it stays uninitialized and reading it
    // throws.
    @Inject
    lateinit var loginPresenter: LoginPresenter

    // True for any dial code other than "86"; it selects the 10-character format of 8 digits
    // instead of the 13-character one of 11 digits.
    private var isSelectAM = false

    fun logInSuccess() {
        val intent = Intent(activity, MainActivity::class.java)
        // Clearing the task leaves MainActivity as the only screen, so Back cannot return to
        // login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
    }

    override fun contentView(): Int = R.layout.activity_login

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_CHOOSE carries a chosen dial code. A missing extra falls back to "86".
        if (resultCode == ChoosePhoneAreaActivity.RESULT_CHOOSE) {
            val dialCode: String = data?.getStringExtra("key_phone") ?: "86"
            tv_dial_code.text = "+ $dialCode"
            val newIsSelectAM = dialCode != "86"
            // Only a switch between formats clears the field, because text grouped for one length
            // does not fit the other's filter and spacing.
            if (newIsSelectAM != isSelectAM) {
                edt_phone.setText("")
                isSelectAM = newIsSelectAM
                initEditPhoneLength()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun createView(): GetCodeView {
        return this
    }

    override fun initActivityComponent(component: AppComponent?) {
        component?.activityInjector?.injectLoginActivity(this)
    }

    private fun initView() {
        initEditPhoneLength()
        tv_dial_code.text = getString(R.string.land_extention)
        initClicks()
        edt_phone.inputType = InputType.TYPE_CLASS_NUMBER
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (edt_phone.text.length > 0) {
                    iv_clear_phone.visibility = View.VISIBLE
                } else {
                    iv_clear_phone.visibility = View.GONE
                }
                // Submit is enabled only at the exact formatted length: 13 characters, as in "123
                // 4567 8901", or 10, as in "123 456 78", when isSelectAM.
                tv_submit.isEnabled = !((!isSelectAM && edt_phone.text.length != 13) || (isSelectAM && edt_phone.text.length != 10))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // editFormatPhone calls setText, which runs this callback again; the second pass
                // finds the text already formatted and stops. Any exception thrown while
                // reformatting is swallowed.
                runCatching {
                    editFormatPhone(s, start, before)
                }
            }
        })
    }

    private fun initClicks() {
        edt_phone.setOnClickListener {
            view_phone_line.isEnabled = true
        }
        iv_clear_phone.setOnClickListener {
            edt_phone.setText("")
        }
        ll_choose_dial_code.setOnClickListener {
            ChoosePhoneAreaActivity.startForResult(this)
        }
        tv_submit.setOnClickListener {
            loginPresenter.getCode(this, edt_phone.text.toString())
        }
    }

    // Both limits count the two spaces, so 13 allows 11 digits and 10 allows 8.
    private fun initEditPhoneLength() {
        if (!isSelectAM) {
            edt_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
        } else {
            edt_phone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        }
    }

    // Regroups the digits with spaces after the first three and before the last group, keeping the cursor in place
    private fun editFormatPhone(s: CharSequence?, start: Int, count: Int) {
        if (s.isNullOrEmpty()) return
        val sb = StringBuilder()
        // Index of the second space. The first space is always at index 3.
        val limit = if (isSelectAM) 7 else 8
        var i = 0
        while (i < s.length) {
            // Spaces are dropped unless they sit at one of the two separator positions.
            if (i != 3 && i != limit && s[i] == ' ') {
                i++
                continue
            }
            sb.append(s[i])
            // When the 4th or (limit+1)th character is a digit, a space is put before it, so
            // typing "1234" becomes "123 4".
            if (sb.length == 4 || sb.length == limit + 1) {
                if (sb[sb.length - 1] != ' ') {
                    sb.insert(sb.length - 1, ' ')
                }
            }
            i++
        }

        if (sb.toString() != s.toString()) {
            // count holds onTextChanged's removed length, which is 0 for typing. Typing a fourth
            // digit at start 3 gives sb[3] == ' ', so index becomes 5, just after the new digit. A
            // one-character deletion leaves the cursor at start.
            var index = start + 1
            if (sb[start] == ' ') {
                if (count == 0) {
                    index++
                } else {
                    index--
                }
            } else {
                if (count == 1) {
                    index--
                }
            }

            edt_phone.setText(sb.toString())
            edt_phone.setSelection(index)

        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    // The presenter calls this after the code request succeeds.
    override fun getCodeSuccess(phone: String) {
        InputCodeActivity.start(this, phone)
    }

    override fun getPresenter(): LoginPresenter {
        return loginPresenter
    }
}
