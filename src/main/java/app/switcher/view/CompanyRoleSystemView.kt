/*
 * View callbacks for loading role, system and company lists, each with a success and a failure
 * method, plus an empty state. The system and company lists may hold nulls.
 */
package app.switcher.view

import com.rallevex.portalmobile.entity.CompanyList
import com.rallevex.portalmobile.entity.RoleList
import com.rallevex.portalmobile.entity.SystemList
import portal.base.BaseView

interface CompanyRoleSystemView : BaseView {
    fun showEmpty()
    fun roleListSuccess(data: List<RoleList>)
    fun roleListFail(errorMsg: String)
    fun systemListSuccess(data: List<SystemList?>)
    fun systemListFail(errorMsg: String)
    fun companyListSuccess(data: List<CompanyList?>)
    fun companyListFail(errorMsg: String)
}
