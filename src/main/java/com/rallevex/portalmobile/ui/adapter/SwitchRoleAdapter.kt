/*
 * Lists roles by name. The active role is shown with a visible check icon and a highlight color,
 * and other roles get the icon hidden and the default color. Taps are reported by adapter position
 * to a listener set through setOnItemClickListener, which must happen before any tap because the
 * field is lateinit. The adapter holds the same list instance it was built with, so a caller that
 * changes activated flags and calls notifyDataSetChanged sees them redrawn.
 */
package com.rallevex.portalmobile.ui.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallevex.portalmobile.R
import com.rallevex.portalmobile.entity.RoleList

class SwitchRoleAdapter(private val data: ArrayList<RoleList>) : RecyclerView.Adapter<SwitchRoleAdapter.SwitchRoleViewHolder>() {

    class SwitchRoleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name : TextView = itemView.findViewById(R.id.tv_item_switch_role_name)
        val icon : ImageView = itemView.findViewById(R.id.iv_item_switch_role_right)
    }

    interface SwitchRoleItemListener {
        fun onItemClick(position: Int)
    }

    private lateinit var listener: SwitchRoleItemListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchRoleViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_switch_role, parent, false)
        return SwitchRoleViewHolder(itemView)
    }

    fun setOnItemClickListener(listenser: SwitchRoleItemListener) {
        this.listener = listenser
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SwitchRoleViewHolder, position: Int) {
        // An empty name skips both the text and the icon and color update, so that holder keeps
        // whatever an earlier binding set.
        if (!TextUtils.isEmpty(data[position].name)) {
            holder.name.text = data[position].name
            // Icon visibility is set in both branches, so a recycled holder never keeps a stale
            // check mark for a row with a name.
            if (data[position].activated) {
                holder.icon.visibility = View.VISIBLE
                holder.name.setTextColor(Color.parseColor("#1677FF"))
            } else {
                holder.icon.visibility = View.GONE
                holder.name.setTextColor(Color.parseColor("#333333"))
            }
        }

        holder.itemView.setOnClickListener {
            listener.onItemClick(position)
        }
    }
}
