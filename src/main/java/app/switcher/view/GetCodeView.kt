/*
 * View callback that receives a phone number when getting the code succeeds.
 */
package app.switcher.view

import portal.base.BaseView

interface GetCodeView : BaseView {
    fun getCodeSuccess(phone: String)
}
