/*
 * View callbacks for loading companies and switching to one, which report the chosen id on
 * success.
 */
package app.switcher.view

import com.rallevex.portalmobile.entity.CompanyList
import portal.base.BaseView

interface CompanySwitchView : BaseView {
    fun showEmpty()
    fun companyListSuccess(data: MutableList<CompanyList>)
    fun companyListFail(errorMsg: String)
    fun switchCompanySuccess(companyId: Int)
    fun switchCompanyFail(errorMsg: String)
}
