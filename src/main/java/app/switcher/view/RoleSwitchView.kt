/*
 * View callbacks for loading the role list and switching role, each with a success and a failure
 * method.
 */
package app.switcher.view

import com.rallevex.portalmobile.entity.RoleList
import portal.base.BaseView

interface RoleSwitchView : BaseView {
    fun roleListSuccess(data: List<RoleList>)
    fun roleListFail(errorMsg: String)
    fun switchRoleSuccess()
    fun switchRoleFail(errorMsg: String)
}
