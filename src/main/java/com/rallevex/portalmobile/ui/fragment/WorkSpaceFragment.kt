/*
 * Shows the systems available to the user in a RecyclerView and keeps the current role and company
 * in ExtraStore. createView, and each RefreshWorkSpaceListEvent, ask the presenter for roles and
 * companies. The role callback, on success or failure, then requests the system list, so systems
 * always load after roles. Resolving the role reconciles the server's activated flags with the id
 * saved in preferences and publishes the result through switchRoleId. The system list fills an
 * adapter whose clicks open ActivityWebView, and the company callback stores the activated company
 * id.
 */
package com.rallevex.portalmobile.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.commons.android.ui.ClickUtils
import app.portal.common.AppContext
import app.portal.common.ExtraStore
import app.portal.di.AppComponent
import app.portal.di.NetworkModule
import app.switcher.view.CompanyRoleSystemView
import app.presenter.WorkSpacePresenter
import app.bootstrap.LogUtil2
import app.ui.toolbar.helper.StatusBarUtils as StatusBarUtil
import app.bootstrap.ToastHelper
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseMvpFragment
import com.rallevex.portalmobile.entity.CompanyList
import com.rallevex.portalmobile.entity.RoleList
import com.rallevex.portalmobile.entity.SystemList
import com.rallevex.portalmobile.entity.event.RefreshWorkSpaceListEvent
import com.rallevex.portalmobile.ui.activity.SwitchRoleActivity
import com.rallevex.portalmobile.ui.adapter.WorkSpaceAdapter
import com.rallevex.portalmobile.webview.ActivityWebView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkSpaceFragment : BaseMvpFragment<CompanyRoleSystemView, WorkSpacePresenter>(), CompanyRoleSystemView {

    /**
     * Set by the Dagger injector in initFragmentComponent; reading it before then throws because
     * it is lateinit.
     */
    lateinit var workSpacePresenter: WorkSpacePresenter

    override val presenter: WorkSpacePresenter
        get() = workSpacePresenter

    override fun initFragmentComponent(component: AppComponent?) {
        // Dagger 注入。
        component?.workSpaceInjector?.injectWorkSpaceFragment(this)
    }

    override fun useEventBus(): Boolean = true

    override fun contentView(): Int = R.layout.fragment_work_space

    override fun createView(): CompanyRoleSystemView {

        LogUtil2.logDebugChunked("", "main-create")
        // Only roles and companies are requested here; the system list follows from the role
        // callback.
        workSpacePresenter.loadRoleList()
        workSpacePresenter.loadCompanyList()
        LogUtil2.logDebugChunked("", "init-create")

        //1，先找到控件
        val recyclerView: RecyclerView = requireView().findViewById(R.id.rv_work_space)
        //2，创建布局管理器，布局管理器这时候已经拿到了上下文
        val linearLayoutManager = LinearLayoutManager(activity)
        //3，和RecyclerView关联
        recyclerView.layoutManager = linearLayoutManager
        //点击切换
        ClickUtils.setOnClickListener(view?.findViewById<View>(R.id.switch_group)) {
            // activity is null once the fragment is detached, so a click then does nothing.
            activity?.let { SwitchRoleActivity.launch(it) }
        }
        StatusBarUtil.setStatusBarPadding(view?.findViewById<View>(R.id.ll_workspace_root))
        return this
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshWorkSpaceListEvent?) {
        if (null != event) {
            // Repeats the createView loads, which again chain into a system list reload.
            workSpacePresenter.loadRoleList()
            workSpacePresenter.loadCompanyList()
        }
    }

    override fun showEmpty() {
        requireView().findViewById<RecyclerView>(R.id.rv_work_space).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
    }

    override fun roleListSuccess(data: List<RoleList>) {
        if (data.isNotEmpty()) {
            val sharedPreferences = AppContext.getPreferences("s_local_role")
            val roleId = sharedPreferences?.getString("local_role_id", "0") ?: "0"
            // The default "0" means nothing was stored, and a stored id missing from the new list
            // is treated the same way. In both cases the server's activated flags decide and the
            // result is saved. Otherwise the stored choice wins: for stored "7" and roles 3 and 7,
            // only role 7 ends up activated.
            if ("0" == roleId || !containId(data, roleId)) {
                updateCurrentRoleAndHeader(data)
                updateLocalRole()
            } else {
                for (roleList in data) {
                    roleList.activated = roleList.id == roleId.toIntOrNull()
                }
                updateCurrentRoleAndHeader(data)
            }
        } else {
            // With no roles the label is cleared, but switchRoleId and ExtraStore keep their
            // previous values.
            requireView().findViewById<TextView>(R.id.tv_role_name).text = ""
        }
        workSpacePresenter.loadSystemList(requireActivity())
    }

    override fun roleListFail(errorMsg: String) {
        workSpacePresenter.loadSystemList(requireActivity())
    }

    override fun systemListSuccess(data: List<SystemList?>) {
        // Undoes showEmpty, so a success after an empty result shows the list again.
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rv_work_space).visibility = View.VISIBLE

        val adapter =
                WorkSpaceAdapter(data as ArrayList<SystemList>)
        requireView().findViewById<RecyclerView>(R.id.rv_work_space).adapter = adapter
        // The listener holds the same list as the adapter, so clicked positions resolve against
        // it.
        adapter.setOnItemClickListener(SystemItemClickListener(data, this))
    }

    override fun systemListFail(errorMsg: String) {
        ToastHelper.showToast(errorMsg)
    }

    override fun companyListSuccess(data: List<CompanyList?>) {
        for (companyList1 in data) {
            // Only the first activated company is used. If none is activated, secondaryExtra keeps
            // its old value.
            if (companyList1!!.activated == true) {
                updateHeaderCompany(companyList1.companyId.toString())
                break
            }
        }
    }

    override fun companyListFail(errorMsg: String) {
    }

    /**
     * Opens the clicked system in ActivityWebView. The adapter position is offset by one, so
     * position 1 maps to the first entry. A non-empty mobilePath is opened as given, with KSNI set
     * to true. Otherwise the entry's url is appended to the portal host after "/app#".
     */
    class SystemItemClickListener(
        private val systemList: List<SystemList?>,
        private val moduleFragment: WorkSpaceFragment
    ) : WorkSpaceAdapter.WorkSpaceItemListener {
        override fun onItemClick(position: Int) {
            val intent: Intent = if (!TextUtils.isEmpty(systemList[position - 1]!!.mobilePath)) {
                ActivityWebView.launchIntent(moduleFragment.activity, systemList[position - 1]!!.mobilePath)
                        .putExtra("KSNI", true)
            } else {
                ActivityWebView.launchIntent(moduleFragment.activity, NetworkModule.portalHost + "/app#" + systemList[position - 1]!!.url)
            }
            moduleFragment.startActivity(intent)
        }

    }

    /**
     * Compares by parsing the stored string to Int, so a non-numeric stored id parses to null.
     */
    private fun containId(roleLists: List<RoleList>, localRoleId: String): Boolean {
        var result = false
        for (roleList in roleLists) {
            if (localRoleId.toIntOrNull() == roleList.id) {
                result = true
                break
            }
        }
        return result
    }

    /**
     * Each activated role updates switchRoleId, ExtraStore and the label. The loop has no break,
     * so when several roles are activated the last one wins.
     */
    private fun updateCurrentRoleAndHeader(roleLists: List<RoleList>) {
        for (roleList1 in roleLists) {
            if (roleList1.activated) {
                switchRoleId = roleList1.id
                updateHeaderRole()
                requireView().findViewById<TextView>(R.id.tv_role_name).text = roleList1.name
            }
        }
    }

    private fun updateHeaderCompany(currentCompanyId: String) {
        ExtraStore.secondaryExtra = currentCompanyId
    }

    private fun updateHeaderRole() {
        ExtraStore.primaryExtra = switchRoleId.toString()
    }

    /**
     * Saves switchRoleId so the next role load can restore it through the stored-id branch.
     */
    private fun updateLocalRole() {
        AppContext.getPreferences("s_local_role")?.edit()
            ?.putString("local_role_id", switchRoleId.toString())
            ?.apply()
    }

    companion object {
        /** 记录切换的roleId */
        private var switchRoleId: Int? = 0
    }
}
