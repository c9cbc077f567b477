/*
 * Sealed event types for the appointment flow: cart refresh requests, and the service-selected
 * view event.
 */
package n1

/** What the appointment screens tell the cart. */
sealed class CartEvent {
    /** Asks for the cart again; [force] skips a cached answer. */
    data class Refresh(val force: Boolean) : CartEvent()
}

sealed class ViewEvent {
    object ServiceSelected : ViewEvent()
}
