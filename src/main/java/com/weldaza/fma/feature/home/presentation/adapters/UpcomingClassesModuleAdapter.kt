/*
 * Shows upcoming classes as data-binding rows tied to the given lifecycle owner. On each bind it
 * hides the divider after the last row, detaches the observers left by the row's previous class
 * and resets the status label. It then follows the new class's booking status and count to fill
 * that label.
 */
package com.weldaza.fma.feature.home.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import app.binding.UpcomingClassesModuleBinding
import com.weldaza.fma.feature.book.BookingStatus
import com.weldaza.fma.feature.book.bindBookingStatus
import com.weldaza.fma.feature.common.widget.recyclerview.BindingViewHolder
import com.weldaza.fma.feature.common.widget.recyclerview.DefaultDiffCallback
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassViewModel

@StabilityInferred(parameters = 0)
class UpcomingClassesModuleAdapter(
    owner: LifecycleOwner
) : ListAdapter<UpcomingClassViewModel, BindingViewHolder<UpcomingClassesModuleBinding>>(
    DefaultDiffCallback()
) {
    private val lifecycleOwner: LifecycleOwner = owner

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BindingViewHolder<UpcomingClassesModuleBinding> {
        val binding = UpcomingClassesModuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // With the owner set, LiveData used in the row's layout expressions updates while that
        // owner is active.
        binding.lifecycleOwner = lifecycleOwner
        return BindingViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: BindingViewHolder<UpcomingClassesModuleBinding>,
        position: Int
    ) {
        with(getItem(position)) {
            // With 3 rows, positions 0 and 1 show a divider and position 2 does not.
            holder.binding.divider.isVisible = position != (itemCount - 1)
            // A reused row stops following the class it showed before, and its label starts hidden.
            holder.binding.viewModel?.run {
                bookingStatus.removeObservers(lifecycleOwner)
                count.removeObservers(lifecycleOwner)
            }
            holder.binding.upcomingClassStatusLabel.isVisible = false
            // A true status marks the label closed; false or null leave it hidden as reset above.
            bookingStatus.observe(lifecycleOwner) {
                if (it == true) {
                    bindBookingStatus(holder.binding.upcomingClassStatusLabel, BookingStatus.Closed)
                }
            }
            // Both observers write the same label, so when both have values, whichever is
            // delivered last decides what the label shows.
            count.observe(lifecycleOwner) {
                if (it != null) {
                    bindBookingStatus(holder.binding.upcomingClassStatusLabel, BookingStatus.Waitlisted(it))
                }
            }
            // The new item is bound last so that binding.viewModel names it, which is what the
            // observer removal reads on this holder's next bind.
            holder.binding.bind(this)
        }
    }
}
