/*
 * Result types for reading and booking appointments. Both are sealed, so a when over either must
 * name every case, and adding a case breaks existing exhaustive whens until they handle it.
 */
package com.weldaza.fma.core.domain

import com.mindbodyonline.domain.AppointmentTypeVisit

/** A client's appointment visit, or why it could not be read. */
sealed class AppointmentResult {
    data class Success(val visit: AppointmentTypeVisit) : AppointmentResult()
    /**
     * A case separate from Failure, carrying no message.
     */
    object NotFound : AppointmentResult()
    /**
     * The message may be null.
     */
    data class Failure(val message: String?) : AppointmentResult()
}

/** A booked (or requested) appointment. */
data class BookedAppointment(val appointmentId: Long?, val status: String?, val startDateTime: String?, val endDateTime: String?, val notes: String?)

/** The answer to booking an appointment. */
sealed class AppointmentBookingResult {
    data class Success(val value: BookedAppointment) : AppointmentBookingResult()
    data class Failure(val message: String?) : AppointmentBookingResult()
    /** No pricing option covers it: the client pays first (checkout). */
    object PaymentRequired : AppointmentBookingResult()
    /**
     * Carries no detail, unlike Failure's optional message.
     */
    object SlotUnavailable : AppointmentBookingResult()
}
