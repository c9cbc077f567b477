/*
 * Gives checkout dialogs one type for how a cart call ended badly: a checkout failure, plain text,
 * a network error, expiry or a server error body.
 */
package checkoutmodel

import com.lorrenor.consplat.data.enums.CartStatus
import com.lorrenor.consplat.networking.util.ErrorBody
import com.lorrenor.consplat.networking.util.NetworkError

/** Why a cart call failed, as the checkout shows it. */
sealed class ConfirmationDialogState {
    data class Failure(val failure: CheckoutFailure) : ConfirmationDialogState()
    data class Message(val message: String) : ConfirmationDialogState()
    data class Network(val error: NetworkError) : ConfirmationDialogState()
    object Expired : ConfirmationDialogState()

    /** The server refused the request with [errorBody]'s code (e.g. InvalidCartDiscount). */
    data class ApiError(val errorBody: ErrorBody) : ConfirmationDialogState()
}

sealed class CheckoutFailure {
    /**
     * Both fields default to null, so Failed() alone carries no status or text.
     */
    data class Failed(val status: CartStatus? = null, val message: String? = null) : CheckoutFailure()
}
