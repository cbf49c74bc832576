/*
 * Shows the user's roles in a list, lets them pick one, and asks the presenter to switch to it.
 * The presenter reports back through roleListSuccess/roleListFail after loading and
 * switchRoleSuccess/switchRoleFail after switching. switchRoleId is the shared state: it is set
 * when the list loads and when a row is tapped, and read by the confirm button, the preferences
 * write and ExtraStore. After a successful switch the id is saved locally, a
 * RefreshWorkSpaceListEvent is posted and the screen closes with the same slide animation used to
 * open it.
 */
package com.rallevex.portalmobile.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.portal.ViewIds
import app.bootstrap.ActivityHelper
import app.bootstrap.ToastHelper
import app.portal.common.AppContext
import app.portal.common.ExtraStore
import app.portal.di.AppComponent
import app.presenter.SwitchRolePresenter
import app.switcher.view.RoleSwitchView
import com.blankj.utilcode.util.ActivityUtils
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseMvpActivity
import com.rallevex.portalmobile.entity.RoleList
import com.rallevex.portalmobile.entity.event.RefreshWorkSpaceListEvent
import com.rallevex.portalmobile.ui.adapter.SwitchRoleAdapter
import com.rallevex.portalmobile.view.MaxHeightRecycleView
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class SwitchRoleActivity : BaseMvpActivity<RoleSwitchView, SwitchRolePresenter>(), RoleSwitchView {

    override fun contentView(): Int {
        return R.layout.activity_switch_role
    }

    /**
     * createView and getPresenter both read this, so injection through initActivityComponent must
     * already have run when they are called.
     */
    @Inject
    lateinit var switchRolePresenter: SwitchRolePresenter

    /**
     * Starts at 0. A null value makes the confirm button skip switchRole, and it is written to
     * preferences as text by updateLocalRole.
     */
    var switchRoleId: Int? = 0

    companion object {

        const val DEFAULT_LOCAL_ROLE_ID = "0"
        const val LOCAL_ROLE_ID = "local_role_id"
        const val S_LOCAL_ROLE = "s_local_role"

        fun launch(activity: Activity) {
            val intent = Intent(activity, SwitchRoleActivity::class.java)
            ActivityUtils.startActivity(intent, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        }

        /**
         * Only calls launch. No request code is passed, so the screen opens exactly as launch
         * opens it.
         */
        @JvmStatic
        fun startForResult(activity: Activity) {
            launch(activity)
        }
    }

    override fun createView(): RoleSwitchView {

        ActivityHelper.prepare(this)

        val manager = LinearLayoutManager(activity)
        findViewById<MaxHeightRecycleView>(ViewIds.roleRecycler).layoutManager = manager
        //load role list
        switchRolePresenter.getRoleList()

        findViewById<TextView>(ViewIds.cancelButton).setOnClickListener {
            finishActivityWithAnim()
        }

        findViewById<TextView>(ViewIds.confirmButton).setOnClickListener {
            // Disabled so repeated taps cannot send more switch requests. Nothing here enables it
            // again, because both switch outcomes close the screen.
            findViewById<TextView>(ViewIds.confirmButton).isEnabled = false
            switchRoleId?.let { roleId ->
                switchRolePresenter.switchRole(roleId)
            }
        }

        return this

    }

    override fun getPresenter(): SwitchRolePresenter {
        return switchRolePresenter
    }


    override fun initActivityComponent(appComponent: AppComponent?) {
        appComponent?.let { it.activityInjector?.injectSwitchRoleActivity(this) }
    }

    private fun finishActivityWithAnim() {
        ActivityUtils.finishActivity(this, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
    }

    override fun roleListSuccess(data: List<RoleList>) {

        if (data.isNotEmpty()) {

            // A missing preferences object or a missing key both give "0", the same value as
            // DEFAULT_LOCAL_ROLE_ID.
            val localRoleId = AppContext.getPreferences("s_local_role")?.getString(LOCAL_ROLE_ID, "0") ?: "0"

            // The saved id is used only when it is not "0" and matches a role in the list. For
            // example, saved "5" with ids [3, 5] marks role 5 active and clears role 3. Saved "7"
            // falls through to updateLocal, which keeps the server's own activated flags.
            if ("0" != localRoleId && containId(data, localRoleId)) {
                //同步数据
                data.forEach {
                    it.activated = localRoleId.toIntOrNull() == it.id
                }
                switchRoleId = localRoleId.toIntOrNull()

                updateHeaderRole()

            } else {
                //update local
                updateLocal(data)
            }

            // The adapter and RoleItemClickListener get the same list instance, so flags the
            // listener changes appear after notifyDataSetChanged.
            val switchRoleAdapter = SwitchRoleAdapter(data as ArrayList<RoleList>)
            findViewById<MaxHeightRecycleView>(ViewIds.roleRecycler).adapter = switchRoleAdapter

            switchRoleAdapter.setOnItemClickListener(RoleItemClickListener(data, this, switchRoleAdapter))

        } else {
            findViewById<TextView>(ViewIds.emptyText).text = ""
        }
    }

    private fun containId(data: List<RoleList>, localRoleId: String): Boolean {
        data.forEach {
            if (localRoleId.toIntOrNull() == it.id) return true
        }
        return false
    }

    override fun roleListFail(errorMsg: String) {
        ToastHelper.showToast(errorMsg)

    }

    /**
     * If several roles are flagged, the loop does not stop, so the last flagged one wins. If none
     * is flagged, switchRoleId keeps its earlier value and that value is still saved.
     */
    private fun updateLocal(roles: List<RoleList>) {
        roles.forEach {
            if (it.activated) {
                switchRoleId = it.id
                updateHeaderRole()
            }
        }
        updateLocalRole()
    }

    /**
     * Single selection: clearing every flag before setting the tapped one leaves exactly one row
     * active. It only updates switchRoleId; nothing is sent until confirm.
     */
    class RoleItemClickListener(private val roles: List<RoleList>, private val activity: SwitchRoleActivity, private val adapter: SwitchRoleAdapter) : SwitchRoleAdapter.SwitchRoleItemListener {

        @SuppressLint("NotifyDataSetChanged")
        override fun onItemClick(position: Int) {
            roles.forEach {
                it.activated = false
            }

            roles[position].activated = true

            activity.switchRoleId = roles[position].id

            adapter.notifyDataSetChanged()
        }


    }

    /**
     * The id is written to ExtraStore and preferences before the event is posted and the screen
     * closes.
     */
    override fun switchRoleSuccess() {
        updateHeaderRole()
        updateLocalRole()
        //通知workSpace更新列表
        EventBus.getDefault().post(RefreshWorkSpaceListEvent())
        finishActivityWithAnim()
    }

    /**
     * A failed switch also closes the screen after showing the message, so the disabled confirm
     * button is never seen again.
     */
    override fun switchRoleFail(errorMsg: String) {
        ToastHelper.showToast(errorMsg)
        finishActivityWithAnim()
    }

    private fun updateLocalRole() {
        // S_LOCAL_ROLE and LOCAL_ROLE_ID match the names roleListSuccess reads. apply() stores the
        // value without waiting for the disk write.
        val locaSharedPreference = AppContext.getPreferences(S_LOCAL_ROLE)?.edit()
        locaSharedPreference?.putString(LOCAL_ROLE_ID, switchRoleId.toString())
        locaSharedPreference?.apply()
    }

    /**
     * Called both when the list reconciles a role and after a successful switch.
     */
    private fun updateHeaderRole() {
        //to header
        ExtraStore.primaryExtra = switchRoleId.toString()
    }
}
