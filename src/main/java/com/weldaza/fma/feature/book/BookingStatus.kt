/*
 * Models booking availability as a closed set of cases; only Waitlisted and Bookable carry
 * numbers: a position, or available and total counts.
 */
package com.weldaza.fma.feature.book

/**
 * Availability state of a bookable item.
 */
sealed class BookingStatus {

    data class Waitlisted(val waitlistPosition: Int) : BookingStatus()

    data class Bookable(val available: Int, val total: Int) : BookingStatus()

    object Closed : BookingStatus()

    object Full : BookingStatus()

    object Unknown : BookingStatus()

    object Error : BookingStatus()

    object Past : BookingStatus()
}
