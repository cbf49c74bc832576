package com.rallevex.portalmobile

import app.portal.main.dialog.UpdateDialog

/**
 * Dismisses the dialog it was built with when onConfirm fires.
 */
class DismissCallback(val dialog: UpdateDialog) : UpdateDialog.DismissListener {
    override fun onConfirm() {
        dialog.dismiss()
    }
}
