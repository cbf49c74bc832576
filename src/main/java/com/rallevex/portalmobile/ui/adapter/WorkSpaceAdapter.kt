/*
 * Shows a list of systems under a single header row. Position 0 is always the header, and every
 * later position maps to the data index one below it. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all rely on this shift: the header holder is created but never bound, and list
 * holders read data[position - 1]. Taps pass the adapter position rather than the data index to a
 * listener that must be set beforehand.
 */
package com.rallevex.portalmobile.ui.adapter

import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.entity.SystemList

class WorkSpaceAdapter(private val data: ArrayList<SystemList>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class WorkSpaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.iv_item_work_space_name)
        val icon: ImageView = itemView.findViewById(R.id.iv_item_work_space_icon)
        val intro: TextView = itemView.findViewById(R.id.iv_item_work_space_intro)
    }

    class WorkSpaceHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface WorkSpaceItemListener {
        fun onItemClick(position: Int)
    }

    private lateinit var listener: WorkSpaceItemListener

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_LIST = 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is the header. An empty data list still yields one item, the header.
        return if (position == 0) TYPE_HEADER else TYPE_LIST
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_HEADER) {
            val style = LayoutInflater.from(parent.context).inflate(R.layout.item_work_space_header, parent, false)
            itemHolder = WorkSpaceHeaderViewHolder(style)
        } else {
            val style = LayoutInflater.from(parent.context).inflate(R.layout.item_work_space, parent, false)
            itemHolder = WorkSpaceViewHolder(style)
        }

        return itemHolder
    }

    fun setOnItemClickListener(listenser: WorkSpaceItemListener) {
        this.listener = listenser
    }

    override fun getItemCount(): Int {
        // The extra item is the header. For example, 3 systems give 4 items, and position 2 binds
        // data[1].
        return data.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders fail this check and get no binding.
        if (holder is WorkSpaceViewHolder) {
            val index = position - 1
            if (!TextUtils.isEmpty(data[index].sysName)) {
                holder.name.text = data[index].sysName
            }
            if (!TextUtils.isEmpty(data[index].introduction)) {
                holder.intro.text = data[index].introduction
            }
            // The icon is loaded again on every bind, scoped to the item view's lifecycle.
            Glide.with(holder.itemView).load(data[index].icon).into(holder.icon)
            holder.itemView.setOnClickListener {
                if (listener != null) {
                    Log.e("click","!")
                    // This passes the adapter position, so a listener that looks up data must
                    // subtract 1 for the header.
                    listener.onItemClick(position)
                }
            }
        }
    }
}
