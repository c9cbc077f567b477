package com.weldaza.fma.feature.profile.presentation

import action.ReservationAction
import metrics.VisitMetricsEntity

/** A spot reserved in a class. */
data class ReservationInfo(val id: String, val spotLabel: String, val isSameDayCancellable: Boolean)

/** An upcoming visit's row texts. */
data class ReservationDetailsState(
    val date: String,
    val location: String,
    val time: String,
    val day: String,
    val hourAbreviated: String,
    val hourFull: String,
    val waitListPosition: String,
    val classTitle: String,
    val coachName: String,
    val isSubstitute: Boolean,
    val roomName: String,
    val reservation: ReservationInfo?,
    val rightAction: ReservationAction,
    val reservationStatus: ReservationAction,
)

/** A past visit's row texts; the metrics screen reads [name], [category], [instructor] too. */
data class PreviousVisitView(
    val id: Long,
    val date: String,
    val location: String,
    val time: String,
    val day: String,
    val hourAbreviated: String,
    val hourFull: String,
    val classTitle: String,
    val coachName: String,
    val roomName: String,
    val reservation: ReservationInfo?,
    val rightAction: ReservationAction,
    val loadRatingState: LoadState,
    val subLocation: String,
    val useTimeAmPmFormat: Boolean,
    val useDateOnlyFormat: Boolean,
    val locationId: Long,
    val visitMetrics: VisitMetricsEntity?,
    val name: String = classTitle,
    val description: String = "",
    val category: String = "",
    val instructor: String = coachName,
)
