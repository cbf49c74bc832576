/*
 * A confirm/cancel dialog that takes its title, message and cancel visibility from setters and
 * copies them onto the views in onCreate through updateContent. Setters called after the dialog
 * was created only show once updateContent runs again. Clicks are passed to the optional
 * listeners, and the dialog never dismisses itself.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.portal.ViewIds
import com.rallevex.portalmobile.R

open class UpgradeDialog(context: Context) : Dialog(context) {
    private var title: String? = null
    private var message: String? = null

    private var hideCancel: Boolean = false
    private var cancelListener: CancelListener? = null
    private var confirmListener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_upgrade)
        setCanceledOnTouchOutside(false)
        updateContent()
        bindClickListeners()
    }

    fun updateContent() {
        // A null title or message leaves the layout's default text in place.
        title?.let {
            findViewById<TextView>(ViewIds.upgradeTitle)?.text = it
        }
        message?.let {
            findViewById<TextView>(ViewIds.upgradeMessage).text = it
        }
        // Unlike title and message, visibility is set every time, so hideCancel always wins.
        findViewById<TextView>(ViewIds.upgradeCancel).visibility =
            if (hideCancel) View.GONE else View.VISIBLE
    }

    fun bindClickListeners() {
        findViewById<TextView>(ViewIds.upgradeConfirm)?.setOnClickListener(this::onConfirmClick)
        findViewById<TextView>(ViewIds.upgradeCancel)?.setOnClickListener(this::onCancelClick)
    }

    /**
     * This only notifies the listener; closing the dialog is the listener's job.
     */
    private fun onConfirmClick(v: View?) {
        confirmListener?.onConfirm()
    }

    private fun onCancelClick(v: View?) {
        cancelListener?.onCancel()
    }

    fun setHideCancel(hideCancel: Boolean) {
        this.hideCancel = hideCancel
    }

    fun setCancelListener(cancelListener: CancelListener?) {
        this.cancelListener = cancelListener
    }

    /**
     * A null title is ignored, so the earlier title is kept.
     */
    fun setTitle(title: String?) {
        if (title != null) {
            this.title = title
        }
    }

    fun setMessage(desc: String) {
        message = desc
    }

    fun setConfirmListener(confirmListener: ConfirmListener?) {
        this.confirmListener = confirmListener
    }

    interface CancelListener {
        fun onCancel()
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
