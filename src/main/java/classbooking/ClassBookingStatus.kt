/*
 * Reduces a detailed BookingStatus to the five actions the primary button can take.
 */
package classbooking

import com.weldaza.fma.core.domain.BookingStatus

/** What the primary booking action does for a class in a given booking state. */
sealed class ClassBookingStatus {
    object Book : ClassBookingStatus()
    object Waitlist : ClassBookingStatus()
    object Prompt : ClassBookingStatus()
    object CheckIn : ClassBookingStatus()
    object Unavailable : ClassBookingStatus()

    companion object {
        /**
         * Payment-required and cross-regional bookable statuses both prompt. A booked class
         * already checked in is Unavailable, and so is any status not listed, such as Waitlisted.
         */
        fun of(status: BookingStatus): ClassBookingStatus = when (status) {
            is BookingStatus.Bookable -> Book
            is BookingStatus.BookablePaymentRequired, is BookingStatus.PossibleCrossRegionalBookable -> Prompt
            is BookingStatus.Full -> Waitlist
            is BookingStatus.Booked -> if (status.checkedIn) Unavailable else CheckIn
            else -> Unavailable
        }
    }
}
