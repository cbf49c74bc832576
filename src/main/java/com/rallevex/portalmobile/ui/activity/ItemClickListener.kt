/*
 * Turns a tapped row position into its company id and asks the activity's presenter to switch to
 * it; rows without an id are ignored.
 */
package com.rallevex.portalmobile.ui.activity

import com.rallevex.portalmobile.entity.CompanyList
import com.rallevex.portalmobile.ui.adapter.CompanyAdapter

/**
 * 点击公司条目时切换到该公司
 **/
class ItemClickListener(
        val list: MutableList<CompanyList>, val activity: CompanyListActivity
) : CompanyAdapter.CompanyItemListener {

    override fun onItemClick(position: Int) {
        list.let {
            it[position].companyId?.let { companyId ->
                activity.companyListPresenter.switchCompany(companyId.toInt())
            }
        }
    }
}
