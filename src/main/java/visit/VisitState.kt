/*
 * Describes a client's class visit through flags and accessor methods, and builds one from a spot
 * reservation.
 */
package visit

import com.mindbodyonline.pickaspot.domain.SpotReservation

/** How a visit is tracked. */
sealed class VisitStatus {
    object Standard : VisitStatus()
    object Fitmetrix : VisitStatus()
}

/** The client's visit for a class, as the footer and spot handlers read it. */
data class VisitState(
    val status: VisitStatus,
    val bookable: Boolean,
    val enrollmentBookable: Boolean,
    val cancellable: Boolean,
    val spotId: String? = null,
) {
    fun isBookable() = bookable
    fun isEnrollmentBookable() = enrollmentBookable
    fun isVisitCancellable() = cancellable
}

/** The visit a spot reservation stands for; none without a reservation. */
fun fromReservation(reservation: SpotReservation?): VisitState? = reservation?.let {
    // A visit made from a reservation is Standard and never bookable. It is cancellable only when
    // the reservation is CONFIRMED, and it keeps the reservation's spot id.
    VisitState(
        status = VisitStatus.Standard,
        bookable = false,
        enrollmentBookable = false,
        cancellable = it.status == SpotReservation.Status.CONFIRMED,
        spotId = it.spotId,
    )
}
