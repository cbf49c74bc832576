/*
 * Lets ListAdapter diff Media lists: the same uri means the same item, and Media equality decides
 * whether it is rebound.
 */
package com.velvafen.camera.ui.adapter

import androidx.recyclerview.widget.DiffUtil

import com.velvafen.camera.pojo.been.Media

class MediaDiffCallback : DiffUtil.ItemCallback<Media>() {
    override fun areItemsTheSame(oldItem: Media, newItem: Media): Boolean {
        return oldItem.uri == newItem.uri
    }

    override fun areContentsTheSame(oldItem: Media, newItem: Media): Boolean {
        return oldItem == newItem
    }
}
