/*
 * Shows, updates and dismisses a non-cancelable ProgressDialog on the topmost activity. Callers
 * keep the returned dialog and pass it back to setProgress and dismissLoading.
 */
package app.portal.base.widget.loading

import android.app.Dialog
import android.app.ProgressDialog
import com.blankj.utilcode.util.ActivityUtils

/**
 * 栈顶页面上的加载框；withProgress 为 true 时显示百分比进度（上传）。
 */
@Suppress("DEPRECATION")
object LoadingDialogHelper {
    @JvmStatic
    fun showLoading(withProgress: Boolean): Dialog? {
        val activity = ActivityUtils.getTopActivity() ?: return null
        // When there is no top activity, or it is finishing, the result is null; setProgress and
        // dismissLoading accept that null and do nothing.
        if (activity.isFinishing) return null
        val dialog = ProgressDialog(activity)
        dialog.setCancelable(false)
        if (withProgress) {
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            // Progress is out of 100, so callers pass a percentage: 42 fills the bar to 42%.
            dialog.max = 100
            dialog.setMessage("上传中…")
        } else {
            dialog.setMessage("加载中…")
        }
        dialog.show()
        return dialog
    }

    @JvmStatic
    fun setProgress(dialog: Dialog?, withProgress: Boolean, progress: Int) {
        // Only a still-showing dialog with withProgress true takes the value; a spinner dialog
        // ignores it.
        if (withProgress && dialog is ProgressDialog && dialog.isShowing) {
            dialog.progress = progress
        }
    }

    @JvmStatic
    fun dismissLoading(dialog: Dialog?, withProgress: Boolean) {
        if (dialog != null && dialog.isShowing) {
            try {
                // dismiss can throw when the activity's window is already gone; the exception is
                // printed and swallowed.
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
