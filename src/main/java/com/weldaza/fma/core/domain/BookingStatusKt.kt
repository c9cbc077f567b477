/*
 * Extracts the remaining-space count from whichever BookingStatus variant holds one.
 */
package com.weldaza.fma.core.domain

inline fun BookingStatus.remainingSpacesOf(): Int {
    // Unknown, Expired, Cancelled and Unspecified hold no count and reach else, returning 0; a new
    // variant also returns 0 until it gets its own branch.
    return when (this) {
        is BookingStatus.BookablePaymentRequired -> remainingSpaces
        is BookingStatus.Bookable -> remainingSpaces
        is BookingStatus.Booked -> remainingSpaces
        is BookingStatus.BookedAtThisTime -> remainingSpaces
        is BookingStatus.Full -> remainingSpaces
        is BookingStatus.NotBookable -> remainingSpaces
        is BookingStatus.OutsideWindow -> remainingSpaces
        is BookingStatus.OverlappingWaitlist -> remainingSpaces
        is BookingStatus.PossibleCrossRegionalBookable -> remainingSpaces
        is BookingStatus.PrereqUnmet -> remainingSpaces
        is BookingStatus.Waitlisted -> remainingSpaces
        else -> 0
    }
}
