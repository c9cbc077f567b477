/*
 * A view holder that keeps its view binding, and a diff callback that compares rows by equality
 * alone.
 */
package com.weldaza.fma.feature.common.widget.recyclerview

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A row holding its binding. */
open class BindingViewHolder<T : ViewBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root)

/** Rows are the same item when equal, and then the same content. */
class DefaultDiffCallback<T : Any> : DiffUtil.ItemCallback<T>() {
    /**
     * Because identity here is equality, an edited item counts as a different item, so DiffUtil
     * reports a removal and an insertion instead of a change.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    @android.annotation.SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem
}
