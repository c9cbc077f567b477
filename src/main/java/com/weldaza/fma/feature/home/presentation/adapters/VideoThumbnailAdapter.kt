/*
 * Shows video thumbnails as a list, inflating one data-binding row per item under the given
 * lifecycle owner and handing each row the view model at its position.
 */
package com.weldaza.fma.feature.home.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import app.binding.VideoThumbnailBinding
import com.weldaza.fma.feature.common.widget.recyclerview.BindingViewHolder
import com.weldaza.fma.feature.common.widget.recyclerview.DefaultDiffCallback
import com.weldaza.fma.feature.home.presentation.viewmodel.VideoThumbnailViewModel

@StabilityInferred(parameters = 0)
class VideoThumbnailAdapter(
    owner: LifecycleOwner
) : ListAdapter<VideoThumbnailViewModel, BindingViewHolder<VideoThumbnailBinding>>(
    DefaultDiffCallback()
) {
    private val lifecycleOwner: LifecycleOwner = owner

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<VideoThumbnailBinding> {
        val binding = VideoThumbnailBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // With the owner set, LiveData used in the thumbnail layout's expressions updates while
        // that owner is active.
        binding.lifecycleOwner = lifecycleOwner

        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<VideoThumbnailBinding>,
        position: Int
    ) {
        val thumbnailViewModel = getItem(position)
        // Binding replaces whatever view model a reused row held before, and no observers are
        // attached here, so nothing has to be detached.
        holder.binding.bind(thumbnailViewModel)
    }
}
