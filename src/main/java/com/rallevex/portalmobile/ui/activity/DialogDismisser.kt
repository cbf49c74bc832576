/*
 * Cancel listener that closes the upgrade dialog it was built with.
 */
package com.rallevex.portalmobile.ui.activity

import app.dialog.UpgradeDialog

class DialogDismisser(private val dialog: UpgradeDialog) : UpgradeDialog.CancelListener {

    override fun onCancel() {
        dialog.dismiss()
    }
}
