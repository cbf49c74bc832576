/*
 * Extension properties that look up each login-screen view by id on every read, with no caching,
 * so repeated access repeats findViewById.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.rallevex.portalmobile.R

// Views of layout activity_login.xml as the screens read them (Kotlin Android Extensions' synthetic properties).
val Activity.tv_dial_code: TextView get() = findViewById(R.id.tv_dial_code)
/**
 * The non-null return type makes the getter throw when the activity's content has no view with
 * this id.
 */
val Activity.edt_phone: EditText get() = findViewById(R.id.edt_phone)
val Activity.iv_clear_phone: ImageView get() = findViewById(R.id.iv_clear_phone)
val Activity.tv_submit: TextView get() = findViewById(R.id.tv_submit)
val Activity.view_phone_line: View get() = findViewById(R.id.view_phone_line)
val Activity.ll_choose_dial_code: View get() = findViewById(R.id.ll_choose_dial_code)
