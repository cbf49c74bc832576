package app.portal

import portal.base.BaseView

interface UpgradeView : BaseView {
    /**
     * All four values arrive non-null, and forceUpgrade stays a string.
     */
    fun showUpgradeDialog(
        version: String,
        url: String,
        desc: String,
        forceUpgrade: String
    )
}
