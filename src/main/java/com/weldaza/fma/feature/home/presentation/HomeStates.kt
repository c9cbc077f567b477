/*
 * Holds the display models behind the home screen's cards: the next-visit header and booking
 * label, the last-visit card's content, and the destinations a tap can lead to. The models keep
 * only raw values, and the labels are resolved on demand against a Context through string
 * resources, so a model can be built without one. A NextVisitState's message is always the same
 * text as its label.
 */
package com.weldaza.fma.feature.home.presentation

import android.content.Context
import com.weldaza.fma.R

/** The next-visit card's header: the visit's name, photo and time. */
data class NextVisitHeader(val id: Long, val message: String?, val name: String, val imageUrl: String?, val time: String) {
    /**
     * The context is not read here; the title is the name alone.
     */
    fun getTitle(context: Context): String = name
}

/** A visit's booking state as a card shows it: a short label and a longer message. */
sealed class NextVisitState {
    abstract fun getText(context: Context): String

    /**
     * Every subtype gives the same text for both calls, so a card's label and message never
     * differ.
     */
    fun getMessage(context: Context): String = getText(context)

    /** The label of the next visit: booked, waitlisted at a position, or full. */
    data class Status(val waitlistPosition: Int?, val isFull: Boolean) : NextVisitState() {
        // A waitlist position is checked before full. Status(3, true) gives the waitlisted text
        // with 3, not the full text. The booked text appears only when there is no position and
        // the visit is not full.
        override fun getText(context: Context): String = when {
            waitlistPosition != null -> context.getString(R.string.home_status_waitlisted, waitlistPosition)
            isFull -> context.getString(R.string.home_status_full)
            else -> context.getString(R.string.home_status_booked)
        }
    }

    /** The last-visit card's line about the visit that follows it. */
    data class NextVisitStatus(val nextVisitName: String?) : NextVisitState() {
        override fun getText(context: Context): String =
            nextVisitName?.let { context.getString(R.string.home_last_visit_next, it) } ?: context.getString(R.string.home_last_visit_none)
    }
}

/** The last-visit card's content. */
data class LastVisitState(
    val id: Long,
    val date: java.time.LocalDate,
    val title: String,
    val subtitle: String,
    val imageUrl: String?,
    val rating: Int?,
    val lastVisitDate: Long?,
)

/** Where a tap on the home tab leads. */
sealed class HomeDestination {
    /** A class; the site and the location's name are filled in from the selected location before it opens. */
    data class ClassDetails(val classInstanceId: Long, val siteId: Long = 0, val region: String? = null) : HomeDestination()
    data class Visit(val siteVisitId: Long) : HomeDestination()
    data class Video(val videoId: String) : HomeDestination()
    data class Link(val url: String) : HomeDestination()
    /**
     * These objects carry no arguments, so each one is a single shared instance compared by
     * identity.
     */
    object Schedule : HomeDestination()
    object Videos : HomeDestination()
    object Book : HomeDestination()
}
