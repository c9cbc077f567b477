package com.weldaza.fma.core.domain

/**
 * Only the objects Unknown, Expired, Cancelled and Unspecified carry no remainingSpaces; every
 * other case carries it, so callers read it through remainingSpacesOf instead of casting.
 */
sealed class BookingStatus {
    /**
     * Unknown and Unspecified are distinct objects; a when over this class must handle both, since
     * neither stands in for the other.
     */
    object Unknown : BookingStatus()

    /**
     * Successfully booked and confirmed.
     *
     * [visitId] serves as the confirmation identifier.
     */
    data class Booked(val visitId: Long, val checkedIn: Boolean, val remainingSpaces: Int) :
        BookingStatus()

    /**
     * Successfully booked and awaiting confirmation.
     *
     * [waitlistId] serves as the confirmation identifier.
     */
    data class Waitlisted(val waitlistId: Long, val waitlistPosition: Int, val remainingSpaces: Int) :
        BookingStatus()

    /**
     * Not eligible to be booked.
     */
    data class NotBookable(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * Possibly bookable across regions.
     */
    data class PossibleCrossRegionalBookable(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * Eligible to be booked.
     */
    data class Bookable(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * Eligible to be booked, with payment required.
     */
    data class BookablePaymentRequired(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * The class is at full capacity and the client is not on the waiting list.
     */
    data class Full(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * The client is on the waiting list already.
     */
    data class OverlappingWaitlist(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * The client has already booked another class at this time.
     */
    data class BookedAtThisTime(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * The class is outside the client’s booking window.
     */
    data class OutsideWindow(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * The client has not met the prerequisites of the class.
     */
    data class PrereqUnmet(val remainingSpaces: Int) :
        BookingStatus()

    /**
     * Remaining spaces have expired
     */
    object Expired : BookingStatus()

    /**
     * Spaces have been cancelled.
     */
    object Cancelled : BookingStatus()

    /**
     * If the [BookingStatus] was unspecified
     */
    object Unspecified : BookingStatus()

}
