/*
 * Shows the user's companies and switches the active one. The presenter is injected in
 * initActivityComponent and loads the list in onCreate. It reports back through the
 * CompanySwitchView methods, which either fill the list or show the empty view. A tap is routed
 * through ItemClickListener and asks the presenter to switch; on success the new id is stored, a
 * SwitchCompanyEvent is posted and the screen closes.
 */
package com.rallevex.portalmobile.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.portal.ViewIds
import app.portal.common.ExtraStore
import app.presenter.CompanyListPresenter
import app.switcher.view.CompanySwitchView
import app.portal.di.AppComponent
import com.blankj.utilcode.util.ActivityUtils
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.base.BaseMvpActivity
import com.rallevex.portalmobile.entity.CompanyList
import com.rallevex.portalmobile.entity.event.SwitchCompanyEvent
import com.rallevex.portalmobile.ui.adapter.CompanyAdapter
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class CompanyListActivity : BaseMvpActivity<CompanySwitchView, CompanyListPresenter> (), CompanySwitchView {

    /**
     * Declared lateinit, so initActivityComponent must inject it before onCreate calls
     * getCompanyList.
     */
    @Inject
    lateinit var companyListPresenter: CompanyListPresenter

    override fun contentView(): Int {
        return R.layout.activity_company_list
    }

    override fun createView(): CompanySwitchView {
        return this
    }

    override fun getPresenter(): CompanyListPresenter {
        return companyListPresenter
    }

    override fun initActivityComponent(component: AppComponent?) {
        component?.activityInjector?.injectCompanyListActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            finish()
        }
        // The list's adapter is attached only when companyListSuccess is called.
        companyListPresenter.getCompanyList()

        val linearLayoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(ViewIds.companyList).layoutManager = linearLayoutManager

    }

    override fun showEmpty() {
        findViewById<RecyclerView>(ViewIds.companyList).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.VISIBLE
    }

    override fun companyListSuccess(data: MutableList<CompanyList>) {
        findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.GONE
        findViewById<RecyclerView>(ViewIds.companyList).visibility = View.VISIBLE
        data.let {
            for (item in it) {
                // Only the first activated company sets the header; if its name is empty the
                // header keeps its text, and the loop still stops there.
                if (item.activated == true) {
                    if (!TextUtils.isEmpty(item.companyName)) {
                        findViewById<TextView>(ViewIds.currentCompanyName).text = item.companyName
                    }
                    break
                }
            }
            // The adapter and the click listener share the same list, so a clicked position
            // indexes the row that was shown.
            val adapter = CompanyAdapter(it as ArrayList<CompanyList>)
            findViewById<RecyclerView>(ViewIds.companyList).adapter = adapter
            adapter.setOnItemClickListener(ItemClickListener(it, this))
        }
    }

    override fun companyListFail(errorMsg: String) {
    }

    override fun switchCompanySuccess(companyId: Int) {
        // The id is stored before the event is posted, so any subscriber reading
        // ExtraStore.secondaryExtra sees the new company.
        updateHeaderCompany(companyId.toString())
        EventBus.getDefault()
            .post(SwitchCompanyEvent())
        ActivityUtils.finishActivity(this, true)
    }

    override fun switchCompanyFail(errorMsg: String) {
    }

    private fun updateHeaderCompany(currentCompanyId: String) {
        ExtraStore.secondaryExtra = currentCompanyId
    }

}
