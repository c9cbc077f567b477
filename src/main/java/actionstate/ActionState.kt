/*
 * Lists every state the appointment details screen can be in, from loading through the login,
 * subscription and missing-info checks to booking, payment and cancelling. Each variant is a
 * single value, and the data variants carry what the screen needs to show, such as the missing
 * field names or the booked appointment.
 */
package actionstate

import com.weldaza.fma.core.domain.BookedAppointment
import com.weldaza.fma.model.Appointment

/** What the appointment details screen is doing or has just done. */
sealed class ActionState {
    object Loading : ActionState()
    object Loaded : ActionState()
    data class Error(val error: Exception) : ActionState()
    object LoginRequired : ActionState()
    object NotSubscribed : ActionState()
    data class RequiredInfoMissing(val missingFields: List<String>) : ActionState()
    /**
     * Failure takes any Throwable, while Error and BookingFailed take only an Exception.
     */
    data class Failure(val error: Throwable) : ActionState()
    data class Booked(val appointment: BookedAppointment) : ActionState()
    /** The client pays first: checkout opens with [appointment]. */
    data class PaymentRequired(val appointment: Appointment) : ActionState()
    object PaymentRequiredAfterCheckout : ActionState()
    object SlotUnavailable : ActionState()
    data class BookingFailed(val error: Exception) : ActionState()
    object ShowCancelWarning : ActionState()
    object CancelSuccess : ActionState()
    object CancelFailed : ActionState()
}
