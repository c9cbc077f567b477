/*
 * Decides, for a home-screen list of mixed view models, whether an old and a new entry are the
 * same module and whether its shown content changed. areItemsTheSame pairs entries by exact
 * runtime class. DiffUtil asks areContentsTheSame only for such pairs, and that method reads each
 * model's current state value and compares just the fields chosen for its type. The answer depends
 * on the values at the moment the diff runs, so a state that changes after the comparison is not
 * seen.
 */
package com.weldaza.fma.feature.home.presentation.adapters

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DiffUtil
import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.feature.home.presentation.LastVisitState
import com.weldaza.fma.feature.home.presentation.NextVisitHeader
import com.weldaza.fma.feature.home.presentation.viewmodel.CustomHomeMessageViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.LastVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NewVideosViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NextVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel

@StabilityInferred(parameters = 0)
class HomeItemDiffCallback : DiffUtil.ItemCallback<ViewModel>() {
    override fun areContentsTheSame(oldItem: ViewModel, newItem: ViewModel): Boolean {
        // Each branch casts newItem to oldItem's type, and this cannot fail because the pair
        // already passed the exact-class check in areItemsTheSame. A state missing on both sides
        // gives null fields on both, which compare equal. Types with no branch here always count
        // as unchanged.
        when (oldItem) {
            is CustomHomeMessageViewModel -> {
                newItem as CustomHomeMessageViewModel
                val oldCustomMessageState = oldItem.customMessage.value as HomeModule2.CustomMessageState?
                val oldTitle = oldCustomMessageState?.title
                val oldDescription = oldCustomMessageState?.description
                val newCustomMessageState = newItem.customMessage.value as HomeModule2.CustomMessageState?
                val newTitle = newCustomMessageState?.title
                val newDescription = newCustomMessageState?.description
                return oldTitle == newTitle && oldDescription == newDescription
            }
            is NextVisitViewModel -> {
                newItem as NextVisitViewModel
                val oldHeader = oldItem.header.value as NextVisitHeader?
                val oldId = oldHeader?.id
                val oldMessage = oldHeader?.message
                val newHeader = newItem.header.value as NextVisitHeader?
                val newId = newHeader?.id
                val newMessage = newHeader?.message
                return oldId == newId && oldMessage == newMessage
            }
            is LastVisitViewModel -> {
                newItem as LastVisitViewModel
                val oldLastVisitState = oldItem.lastVisit.value as LastVisitState?
                val oldId = oldLastVisitState?.id
                val oldDate = oldLastVisitState?.date
                val newLastVisitState = newItem.lastVisit.value as LastVisitState?
                val newId = newLastVisitState?.id
                val newDate = newLastVisitState?.date
                return oldId == newId && oldDate == newDate
            }
            is UpcomingClassesViewModel -> {
                newItem as UpcomingClassesViewModel
                val oldState = oldItem.upcomingClasses.value as HomeModule2.UpcomingClassesState?
                val oldClasses = oldState?.classes
                val newState = newItem.upcomingClasses.value as HomeModule2.UpcomingClassesState?
                val newClasses = newState?.classes
                // The size check comes first so that newClasses?.get(index) below stays in range.
                // For example, 3 old classes against 2 new ones return false without looking at
                // any class. When both lists are null the sizes match and the loop never runs, so
                // the result is true.
                return when {
                    oldClasses?.size != newClasses?.size -> false
                    else -> {
                        var isSame = true
                        // The loop does not stop at the first mismatch; it visits every index and
                        // only ever clears isSame.
                        oldClasses?.forEachIndexed { index, upcomingClassVO ->
                            // A change in any one of id, status or spot makes the row differ.
                            if (upcomingClassVO.classInstanceId !=
                                newClasses?.get(index)?.classInstanceId ||
                                upcomingClassVO.bookabilityStatus !=
                                newClasses?.get(index)?.bookabilityStatus ||
                                (upcomingClassVO.spotReservation?.spotId !=
                                        newClasses?.get(index)?.spotReservation?.spotId)
                            ) {
                                isSame = false
                            }
                        }
                        isSame
                    }
                }
            }
            is NewVideosViewModel -> {
                newItem as NewVideosViewModel
                val oldVideoStates = (oldItem.videoThumbnails.value as HomeModule2.VideoThumbnailsState?)?.videos
                val newVideoStates = (newItem.videoThumbnails.value as HomeModule2.VideoThumbnailsState?)?.videos
                return when {
                    oldVideoStates?.size != newVideoStates?.size -> false
                    else -> {
                        var isSame = true
                        // Only video ids are compared, position by position. The same ids in a
                        // different order give false, while other changes to a video whose id is
                        // unchanged give true.
                        oldVideoStates?.forEachIndexed { index, videoThumbnailState ->
                            if (videoThumbnailState.id != newVideoStates?.get(index)?.id) {
                                isSame = false
                            }
                        }
                        return isSame
                    }
                }
            }
            is MilestoneViewModel -> {
                newItem as MilestoneViewModel
                // Different defaults, so two missing counts never compare as equal
                return (oldItem.count.value ?: 0) ==
                        (newItem.count.value ?: 1)
            }
            else -> return true
        }
    }

    /**
     * Entries match only when their classes are exactly equal, so a subclass never matches its
     * parent. Two entries of one class always match each other whatever their state.
     */
    override fun areItemsTheSame(oldItem: ViewModel, newItem: ViewModel) =
        oldItem::class.java == newItem::class.java
}
