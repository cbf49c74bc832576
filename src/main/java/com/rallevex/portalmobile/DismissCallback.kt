package com.rallevex.portalmobile

import app.dialog.UpgradeDialog

/**
 * Dismisses the dialog it was built with when onCancel fires.
 */
class DismissCallback(val dialog: UpgradeDialog) : UpgradeDialog.CancelListener {
    override fun onCancel() {
        dialog.dismiss()
    }
}
