/*
 * Models how a checkout failure reaches the screen. A reason, either the status a checkout ended
 * in or a server error key, is wrapped in a dialog state. The checkout error model carries that
 * dialog state.
 */
package cart

import com.lorrenor.consplat.data.enums.CartStatus

/** Why a cart failed. */
sealed class CartErrorReason {
    /** The checkout ended in [status]. */
    data class Status(val status: CartStatus?, val message: String?) : CartErrorReason()
    /** The server refused a cart call with [key]. */
    data class Key(val key: String) : CartErrorReason()
}

/** The dialog a checkout failure asks for. */
sealed class ConfirmationDialogState {
    /**
     * Shows a cart failure by its reason rather than by an exception.
     */
    data class CartError(val reason: CartErrorReason) : ConfirmationDialogState()
    /** A payment failed; [alternativePayment] names another one the cart could use. */
    data class Error(val alternativePayment: String?, val exception: Throwable?) : ConfirmationDialogState()
    /**
     * Carries no data; it names the checkout dialog itself.
     */
    object Checkout : ConfirmationDialogState()
}

/** A failure shown on the checkout screen. */
data class CheckoutErrorModel(val state: ConfirmationDialogState)
