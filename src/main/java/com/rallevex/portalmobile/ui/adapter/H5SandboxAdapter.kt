/*
 * Shows one host string per row and forwards both taps and long presses with the row's string
 * instead of its position. The listener is lateinit, so setOnItemClickListener must be called
 * before the user touches a row. The list is read-only here, and the row count always equals the
 * list size.
 */
package com.rallevex.portalmobile.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallevex.portalmobile.R

class H5SandboxAdapter(private val data: List<String>) : RecyclerView.Adapter<H5SandboxAdapter.H5SandboxHolder>() {

    interface H5SandboxItemListener {
        fun onItemClick(item: String)
        fun onItemLongClick(item: String)
    }

    private lateinit var listener: H5SandboxItemListener

    override fun getItemCount(): Int {
        return data.size
    }

    class H5SandboxHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHost : TextView = itemView.findViewById(R.id.tvHost)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H5SandboxHolder {
        return H5SandboxHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false))
    }

    override fun onBindViewHolder(holder: H5SandboxHolder, position: Int) {
        holder.tvHost.text = data[position]

        holder.tvHost.setOnClickListener {
            listener.onItemClick(data[position])
        }

        // Returning true consumes the long press, so the plain click listener does not also fire
        // for it.
        holder.tvHost.setOnLongClickListener {
            listener.onItemLongClick(data[position])
            return@setOnLongClickListener true
        }
    }

    fun setOnItemClickListener(listener: H5SandboxItemListener) {
        this.listener = listener
    }
}
