/*
 * Models the home tab's content as a closed set of module variants, so a renderer can branch over
 * them exhaustively with when. The next-visit and last-visit cards share HomeVisit, the classes
 * module holds UpcomingClass rows and the video module holds VideoThumbnail items. MilestoneState
 * carries a count against a goal, with a start date that may be missing.
 */
package com.weldaza.fma.core.domain

import java.time.LocalDate
import java.time.LocalDateTime

/** One module of the home tab, as the backend lists them for a location. */
sealed class HomeModule2 {
    data class CustomMessageState(val title: String, val description: String) : HomeModule2()

    data class WhatsHotState(val title: String, val items: List<WhatsHotItem>) : HomeModule2()

    data class NextVisitModule(val visit: HomeVisit) : HomeModule2()

    data class NoUpcomingVisitState(val title: String, val subtitle: String) : HomeModule2()

    data class UpcomingClassesState(val classes: List<UpcomingClass>) : HomeModule2()

    data class LastVisitModule(val visit: HomeVisit) : HomeModule2()

    data class VideoThumbnailsState(val videos: List<VideoThumbnail>) : HomeModule2()

    /**
     * count and goal are independent values, and a null startDate leaves the milestone with no
     * start.
     */
    data class MilestoneState(val count: Int, val goal: Int, val startDate: LocalDate?) : HomeModule2()
}

/**
 * url is required and imageUrl is optional, so an item can have no picture.
 */
data class WhatsHotItem(val id: String, val title: String, val imageUrl: String?, val url: String)

/** A visit shown on a home card. */
data class HomeVisit(
    val siteVisitId: Long,
    val classInstanceId: Long?,
    val name: String,
    val staffName: String,
    val locationName: String,
    val dateTime: LocalDateTime,
    val imageUrl: String?,
    val isFull: Boolean,
    val cancellable: Boolean,
    val waitlistPosition: Int?,
    val rating: Int?,
    /** The visit's performance metrics record, when it has one. */
    val visitMetricId: Long? = null,
)

/** A class in the upcoming-classes module; waitlistPosition is set when the user is waitlisted. */
data class UpcomingClass(
    val classInstanceId: Long,
    val name: String,
    val staffName: String,
    val dateTime: LocalDateTime,
    val bookabilityStatus: String,
    val waitlistPosition: Int?,
    val spotReservation: com.mindbodyonline.pickaspot.domain.SpotReservation?,
)

data class VideoThumbnail(
    val videoId: String,
    val imageUrl: String?,
    val difficulty: video.VideoDifficulty?,
    val title: String,
    val instructorName: String,
    val categoryName: String,
    val durationInSeconds: Int,
) {
    /**
     * id mirrors videoId, so code that keys items by id gets the video's own id.
     */
    val id: String get() = videoId
}
