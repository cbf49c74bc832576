/*
 * Back navigation that can first close the soft keyboard, using the window token of the focused
 * view, and then calls onBackPressed.
 */
package app.commons.android.ui

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object ActivityHelper {
    /**
     * 返回上一级（与按返回键相同）；hideKeyboard 为 true 时先收起软键盘。
     */
    @JvmStatic
    fun goBack(activity: Activity, hideKeyboard: Boolean) {
        if (hideKeyboard) {
            val focus = activity.currentFocus
            // With no focused view there is no token to hide from, so the keyboard is left as it
            // is.
            if (focus != null) {
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(focus.windowToken, 0)
            }
        }
        activity.onBackPressed()
    }
}
