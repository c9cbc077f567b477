/*
 * Holds what an appointment screen exchanges with its cart. A start action carries the cart's
 * standard ids and the start time. The result is either the cart, with a booked flag, or a failure
 * message.
 */
package cart

import com.lorrenor.consplat.data.CartV2

/** The cart's answer to an appointment screen: the cart holding the appointment, or why not. */
sealed class CartResult {
    /** [isBooked] once its checkout has gone through. */
    data class Success(val cart: CartV2, val isBooked: Boolean = false) : CartResult() {
        /**
         * Returns the same cart as the property, for callers that use call syntax.
         */
        fun cart() = cart
    }
    /**
     * [message] may be null when the failure came without text.
     */
    data class Failure(val message: String?) : CartResult()
}

/** Starts a cart with one appointment: all ids are the cart's standard ids, the start is in the location's zone. */
sealed class AppointmentCartAction {
    /**
     * [addOnIds] defaults to empty, so the cart starts with the appointment alone.
     */
    data class StartCartAction(
        val locationStandardId: String,
        val appointmentTypeStandardId: String,
        val staffStandardId: String,
        val bookableItemStartDateTime: String,
        val addOnIds: List<String> = emptyList(),
    ) : AppointmentCartAction()
}
