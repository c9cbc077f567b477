/*
 * Pages video categories into rows, each showing one category's videos in a nested list with a
 * title and a view-all action that reports the category. Categories with no videos get a bare
 * empty View instead of a row, and binding is skipped for them. Every row's nested list draws from
 * one recycled view pool held by the adapter.
 */
package com.weldaza.fma.feature.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.paging.PagedListAdapter
import app.binding.VideoCategoryBinding
import com.weldaza.fma.feature.common.view.setClickAction
import video.Video
import video.VideoCategory
import video.VideoCategoryItem

internal class VideoCategoriesAdapter(
    val categoryClickListener: ((VideoCategory) -> Unit)?,
    val videoClickListener: ((Video) -> Unit)?
) : PagedListAdapter<VideoCategoryItem, VideoCategoriesAdapter.BaseVideoHolder>(diffCallback) {

    private val recycledViewPool = RecyclerView.RecycledViewPool()

    companion object {
        // View types chosen in getItemViewType: EMPTY builds a plain View and anything else builds
        // an inflated category row.
        private const val VIEW_TYPE_EMPTY = 1
        private const val VIEW_TYPE_DATA = 2

        private val diffCallback = object : DiffUtil.ItemCallback<VideoCategoryItem>() {
            override fun areContentsTheSame(oldItem: VideoCategoryItem, newItem: VideoCategoryItem): Boolean {
                return oldItem == newItem
            }

            // Rows match by category id, so a category whose videos change is rebound in place
            // rather than removed and reinserted.
            override fun areItemsTheSame(oldItem: VideoCategoryItem, newItem: VideoCategoryItem): Boolean {
                return oldItem.details.category.id == newItem.details.category.id
            }
        }
    }

    override fun onBindViewHolder(holder: BaseVideoHolder, position: Int) {
        // Empty holders have nothing to bind, so they return before the item is read.
        if (holder is EmptyVideoHolder) {
            return
        }
        val item = getItem(position)
        if (item != null) {
            holder.bind(item)
        } else {
            holder.clear()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVideoHolder {
        return if (viewType == VIEW_TYPE_EMPTY) {
            EmptyVideoHolder(
                View(parent.context)
            )
        } else {
            VideoCategoryHolder(
                VideoCategoryBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Placeholders fall back to the default view type 0, which builds a category row. For
        // example, a category with an empty video list gets type 1 and a bare View.
        return getItem(position)?.let { item ->
            // If there is no video, we should not show this category.
            if (item.videos.isEmpty()) {
                VIEW_TYPE_EMPTY
            } else {
                VIEW_TYPE_DATA
            }
        } ?: super.getItemViewType(position)
    }

    abstract inner class BaseVideoHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun bind(item: VideoCategoryItem) {
        }

        open fun clear() {
        }
    }

    inner class EmptyVideoHolder(view: View) : BaseVideoHolder(view)

    inner class VideoCategoryHolder(private val binding: VideoCategoryBinding) : BaseVideoHolder(binding.root) {
        private val itemAdapter = VideoCategoryItemAdapter(videoClickListener).also {
            binding.recyclerView.setRecycledViewPool(recycledViewPool)
            binding.recyclerView.adapter = it
        }

        override fun bind(item: VideoCategoryItem) {
            itemAdapter.submitList(item.videos)
            binding.title.text = item.details.category.name
            // The click action is replaced on every bind, so a reused holder reports the category
            // it currently shows.
            binding.viewAll.setClickAction {
                categoryClickListener?.invoke(item.details.category)
            }
        }

        override fun clear() {
            itemAdapter.submitList(emptyList())
            binding.title.text = ""
            binding.viewAll.setClickAction { }
        }
    }
}
