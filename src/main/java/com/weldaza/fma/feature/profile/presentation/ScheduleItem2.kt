/*
 * Row and header models for the schedule list: visits and empty placeholders per direction, the
 * explore action offered when the list is empty, and whether a livestream can be joined.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection

/** A row of the schedule: a visit (with its in-flight flags) or the empty upcoming placeholder. */
sealed class ScheduleItem2 {
    /**
     * cancelling and livestreamLoading are mutable constructor properties, so they count in equals
     * and hashCode. Flipping one makes the item unequal to a copy taken before the change.
     */
    data class Visit(
        val visitEntity: VisitEntity,
        val direction: VisitEntityDirection,
        var cancelling: Boolean = false,
        var livestreamLoading: Boolean = false,
    ) : ScheduleItem2()

    data class Empty(val direction: VisitEntityDirection) : ScheduleItem2()
}

/** The empty-schedule row as the mappers present it. */
sealed class ScheduleListItem {
    object Empty : ScheduleListItem()
}

/** What the empty schedule's action does; a [Button] explores too. */
sealed class ExploreActionState {
    open class Explore : ExploreActionState()
    /**
     * Button extends Explore, so a check for Explore also matches a Button.
     */
    class Button(val text: String) : Explore()
    object None : ExploreActionState()
}

/** Whether a livestream can be joined now. */
sealed class LivestreamState {
    data class Available(val uri: android.net.Uri) : LivestreamState()
    object Ended : LivestreamState()
    object TooEarly : LivestreamState()
}

data class ScheduleHeader(val title: String, val subtitle: String, val rightAction: ExploreActionState)
