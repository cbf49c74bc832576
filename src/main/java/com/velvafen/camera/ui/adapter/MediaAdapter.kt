/*
 * Shows a list of Media items in a RecyclerView, each as either a looping video or an image loaded
 * with Coil. ListAdapter diffs submitted lists with MediaDiffCallback. onCreateViewHolder inflates
 * cm_item_picture, and onBindViewHolder passes each item to PicturesViewHolder.bind, which sends
 * taps on the background layout to onItemClick. btnOk lets the caller act on the item at a given
 * position.
 */
package com.velvafen.camera.ui.adapter

import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.velvafen.camera.R
import com.velvafen.camera.analyzer.layoutInflater
import com.velvafen.camera.pojo.been.Media

import coil.load

/**
 * onItemClick receives the item's video flag and Uri, and is never invoked for items whose uri is
 * null.
 */
class MediaAdapter(
    private val onItemClick: (isVideo: Boolean, mediaUri: Uri) -> Unit
) : ListAdapter<Media, MediaAdapter.PicturesViewHolder>(MediaDiffCallback()), LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {}
            Lifecycle.Event.ON_PAUSE -> {}
            Lifecycle.Event.ON_DESTROY -> {}
            else -> {}
        }
    }

    inner class PicturesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imagePreview: ImageView = itemView.findViewById(R.id.imagePreview)
        private val videoViewer: VideoView = itemView.findViewById(R.id.video_viewer)
        private val fm_bg_layout: FrameLayout = itemView.findViewById(R.id.fm_bg_layout)
        private val videoViewerTips: TextView = itemView.findViewById(R.id.video_viewer_tips)

        /**
         * Queries the content resolver for the Uri and reads OpenableColumns.SIZE from the first
         * row, dividing bytes by 1000 with integer division, so 25,600 bytes gives "25 kb".
         * Returns null when the query yields no cursor.
         */
        private fun getFileSizeFromUri(contentUri: Uri): String? {
            val cursor = itemView.context.contentResolver.query(contentUri, null, null, null, null)
                ?: return null
            val columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
            cursor.moveToFirst()
            cursor.use {
                return  (cursor.getLong(columnIndex) / 1000).toString() + " kb"
            }
        }

        private fun showVideo(uri: Uri) {
            val videoView = videoViewer
            videoView.setVideoURI(uri)
            videoView.requestFocus()
            videoView.start()

        }
        fun bind(item: Media) {
            // The listener is replaced on every bind, so a recycled holder reports the item it
            // currently shows.
            fm_bg_layout.setOnClickListener {
                item.uri?.let { onItemClick(item.isVideo, it) }
            }
            // Visibility is set in both branches because a holder can be recycled between video
            // and image items.
            if (item.isVideo) {
                videoViewer.visibility = View.VISIBLE
                imagePreview.visibility = View.GONE
                item.uri?.let { uri ->
                    showVideo(uri)
                }

                // Once the player is prepared, playback starts and is set to loop.
                videoViewer.setOnPreparedListener { mediaPlayer  ->
                    mediaPlayer .start()
                    mediaPlayer.isLooping = true
                }
            } else {
                imagePreview.visibility = View.VISIBLE
                videoViewer.visibility = View.GONE
                imagePreview.load(item.uri)
            }
        }
    }

    fun btnOk(currentPage: Int, action: (Media) -> Unit){
        // Positions at or past the end are ignored: with three items, page 3 does nothing.
        if (currentPage < itemCount) {
            val currentMedia = getItem(currentPage)
            action(currentMedia)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicturesViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = parent.context.layoutInflater.inflate(
            R.layout.cm_item_picture,
            parent,
            false
        )
        return PicturesViewHolder(view)
    }

    override fun onBindViewHolder(holder: PicturesViewHolder, position: Int) {
        holder.bind(getItem(position))
    }


}
