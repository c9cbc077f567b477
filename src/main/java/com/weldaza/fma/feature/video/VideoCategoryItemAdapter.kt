/*
 * Binds a list of videos to thumbnail-and-title cells. ListAdapter diffs each submitted list off
 * the main thread and rebinds only the rows that changed.
 */
package com.weldaza.fma.feature.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.R
import com.weldaza.fma.imaging.ImageLoader
import video.Video

/** One category's videos, side by side; a tap goes to [videoClickListener]. */
internal class VideoCategoryItemAdapter(
    private val videoClickListener: ((Video) -> Unit)?,
) : ListAdapter<Video, VideoCategoryItemAdapter.Holder>(object : DiffUtil.ItemCallback<Video>() {
    /**
     * The id decides whether two entries are the same row; equals decides whether that row must be
     * rebound.
     */
    override fun areItemsTheSame(oldItem: Video, newItem: Video) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: Video, newItem: Video) = oldItem == newItem
}) {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.thumbnailImage)
        val title: TextView = view.findViewById(R.id.titleText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.video_category_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val video = getItem(position)
        holder.title.text = video.title
        ImageLoader.load(holder.image, video.imageUrl, null, null, null, 0)
        // The listener is set on every bind with the video now at this position, so a recycled
        // holder never reports an earlier video. With no listener, a tap does nothing.
        holder.itemView.setOnClickListener { videoClickListener?.invoke(video) }
    }
}
