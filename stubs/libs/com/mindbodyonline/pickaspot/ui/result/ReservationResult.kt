// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.pickaspot.ui.result

/** What the pick-a-spot screen hands back. */
sealed class ReservationResult {
    data class Reserved(val reservationId: String, val spotId: String) : ReservationResult()
    object Full : ReservationResult()
    object Cancelled : ReservationResult()
}
