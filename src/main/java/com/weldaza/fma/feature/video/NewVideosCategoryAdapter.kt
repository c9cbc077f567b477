/*
 * Shows lists of videos as rows titled with the videos string, each row holding its own nested
 * RecyclerView list driven by a VideoCategoryItemAdapter. Every nested list takes its item views
 * from one recycled view pool owned by the outer adapter. Video clicks are passed to the listener
 * given to the constructor.
 */
package com.weldaza.fma.feature.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.R
import app.binding.VideoCategoryBinding
import video.Video
import com.weldaza.fma.feature.common.view.setClickAction

internal class NewVideosCategoryAdapter(
    val videoClickListener: ((Video) -> Unit)?
) : ListAdapter<List<Video>, NewVideosCategoryAdapter.VideoCategoryHolder>(diffCallback) {

    /**
     * Shared by every row's nested RecyclerView so video item views can be reused from row to row.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<List<Video>>() {
            // Two lists count as the same row whenever their sizes match, and DiffUtil then
            // compares contents by list equality. For example, two different 3-video lists are
            // rebound as a change, while a 3-video and a 4-video list are treated as a removal
            // plus an insertion.
            override fun areItemsTheSame(oldItem: List<Video>, newItem: List<Video>): Boolean {
                return oldItem.size == newItem.size
            }

            override fun areContentsTheSame(oldItem: List<Video>, newItem: List<Video>): Boolean {
                return oldItem == newItem
            }
        }
    }

    override fun onBindViewHolder(holder: VideoCategoryHolder, position: Int) {
        val item = getItem(position)
        if (item != null) {
            holder.bind(item)
        } else {
            holder.clear()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCategoryHolder {
        return VideoCategoryHolder(
            VideoCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    inner class VideoCategoryHolder(private val binding: VideoCategoryBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Built once per holder, which connects its RecyclerView to the shared pool and sets the
         * adapter.
         */
        private val itemAdapter = VideoCategoryItemAdapter(videoClickListener).also {
            binding.recyclerView.setRecycledViewPool(recycledViewPool)
            binding.recyclerView.adapter = it
        }

        fun bind(item: List<Video>) {
            itemAdapter.submitList(item)
            // The view-all control is hidden on every bind for this row.
            binding.viewAll.visibility = View.GONE
            binding.title.text = itemView.context.getString(R.string.videos)
        }

        fun clear() {
            itemAdapter.submitList(emptyList())
            binding.viewAll.setClickAction { }
            binding.title.text = ""
        }
    }
}
