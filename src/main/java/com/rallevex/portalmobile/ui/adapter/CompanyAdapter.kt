/*
 * Lists companies by name, coloring the activated one differently, and reports row taps to a
 * listener as adapter positions. setOnItemClickListener must be called before any row is tapped,
 * because reading the uninitialized lateinit listener throws. The adapter keeps the list it is
 * given, so changes made to that list show after a notify call.
 */
package com.rallevex.portalmobile.ui.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.entity.CompanyList

class CompanyAdapter(private val data: ArrayList<CompanyList>) : RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder>() {

    class CompanyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name : TextView = itemView.findViewById(R.id.tv_item_company_name)
    }

    interface CompanyItemListener {
        fun onItemClick(position: Int)
    }

    private lateinit var listener: CompanyItemListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_company, parent, false)
        return CompanyViewHolder(itemView)
    }

    fun setOnItemClickListener(listenser: CompanyItemListener) {
        this.listener = listenser
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CompanyViewHolder, position: Int) {
        // When the name is empty, the holder's text and color are left as they were from any
        // earlier binding.
        if (!TextUtils.isEmpty(data[position].companyName)) {
            holder.name.text = data[position].companyName
            // activated may be null; comparing with true treats null as not activated.
            if (data[position].activated == true) {
                holder.name.setTextColor(Color.parseColor("#1677FF"))
            } else {
                holder.name.setTextColor(Color.parseColor("#333333"))
            }
        }

        // The position is captured when the row is bound, so the listener gets that value.
        holder.itemView.setOnClickListener {
            listener.onItemClick(position)
        }
    }
}
