/*
 * Shows "what's hot" thumbnails as a list, one data-binding row per item, each inflated under the
 * given lifecycle owner and bound to the view model at its position.
 */
package com.weldaza.fma.feature.home.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import app.binding.WhatsHotThumbnailBinding
import com.weldaza.fma.feature.common.widget.recyclerview.BindingViewHolder
import com.weldaza.fma.feature.common.widget.recyclerview.DefaultDiffCallback
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotThumbnailViewModel

@StabilityInferred(parameters = 0)
class WhatsHotThumbnailAdapter(
    owner: LifecycleOwner
) : ListAdapter<WhatsHotThumbnailViewModel, BindingViewHolder<WhatsHotThumbnailBinding>>(
    DefaultDiffCallback()
) {
    private val lifecycleOwner: LifecycleOwner = owner

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<WhatsHotThumbnailBinding> {
        val binding = WhatsHotThumbnailBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Setting the owner lets LiveData in this row's layout expressions keep the view current
        // while that owner is active.
        binding.lifecycleOwner = lifecycleOwner

        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<WhatsHotThumbnailBinding>,
        position: Int
    ) {
        val thumbnailViewModel = getItem(position)
        // A reused row simply takes the new view model; since this adapter adds no observers of
        // its own, there is nothing left over to remove.
        holder.binding.bind(thumbnailViewModel)
    }
}
