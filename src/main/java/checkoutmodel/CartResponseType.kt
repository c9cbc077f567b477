/*
 * Defines the single response that every cart call ends in, for both cart services. It covers
 * loaded carts, a line just added, a processed checkout, an authentication challenge, an error and
 * an empty result. Error translates its dialog state into the checkout data's CartFailure.
 * CartResponseExtractor pulls a cart out of a response, with separate calls for each cart kind.
 */
package checkoutmodel

import checkoutdata.CartError
import checkoutdata.CartFailure
import checkoutdata.ErrorKey
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.CartStatus
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart as PosCart

/** What a cart call ends in: the one cart response of both cart services, the checkout screen and the booking screens. */
sealed class CartResponseType {
    /** A loaded cart. */
    sealed class CartResponseTypeBase : CartResponseType()

    /** A cart of the cart service. */
    data class Cart(val cart: CartV2) : CartResponseTypeBase()

    /** A point-of-sale cart, from the Connect cart service. */
    data class CartSuccess(val cart: PosCart) : CartResponseTypeBase()

    /** One line (e.g. a payment) just put on a point-of-sale cart. */
    data class ItemSuccess(val item: Any) : CartResponseType()

    /** The checkout went through. */
    data class Processed(val cart: CartV2) : CartResponseType()

    /** The payment needs the client to pass a challenge at [url] before the checkout resumes. */
    data class AuthChallenge(val url: String?) : CartResponseType()

    /**
     * The failure getter runs on every read and matches each dialog state with no else branch, so
     * a new state must be mapped here. For example, an ApiError with no error code still gives a
     * Key reason, with an empty key, and a Network state gives Other, with nothing to show.
     */
    data class Error(val state: ConfirmationDialogState) : CartResponseType() {
        /** The failure as the checkout screen tells it: the server's error code, or the status a checkout ended in. */
        val failure: CartFailure
            get() = when (state) {
                is ConfirmationDialogState.ApiError -> CartFailure.Reason(CartError.Key(ErrorKey(state.errorBody.errorCode.orEmpty())))
                is ConfirmationDialogState.Failure -> when (val failure = state.failure) {
                    is CheckoutFailure.Failed -> CartFailure.Reason(CartError.Status(failure.status, failure.message))
                }
                // An expired state has no message, so it is reported as the EXPIRED status alone.
                ConfirmationDialogState.Expired -> CartFailure.Reason(CartError.Status(CartStatus.EXPIRED, null))
                is ConfirmationDialogState.Message -> CartFailure.Reason(CartError.Status(null, state.message))
                is ConfirmationDialogState.Network -> CartFailure.Other
            }
    }

    /**
     * [message] defaults to null.
     */
    data class Empty(val message: String? = null) : CartResponseType()
}

/** The cart inside a response, if it carries one. */
object CartResponseExtractor {
    /**
     * Reads both a loaded cart-service cart and a processed checkout's cart; point-of-sale carts,
     * every other response and null all give null.
     */
    fun extractCart(response: CartResponseType?): CartV2? = when (response) {
        is CartResponseType.Cart -> response.cart
        is CartResponseType.Processed -> response.cart
        else -> null
    }

    /**
     * Gives the same result as extractCart, under another name.
     */
    fun toCartV2(response: CartResponseType?): CartV2? = extractCart(response)

    /**
     * Only a loaded Cart yields a cart; unlike extractCart, a Processed response gives null.
     */
    fun consplatCart(response: CartResponseType?): CartV2? = (response as? CartResponseType.Cart)?.cart

    /**
     * Only a point-of-sale CartSuccess yields a cart; every other response, and null, gives null.
     */
    fun posCart(response: CartResponseType?): PosCart? = (response as? CartResponseType.CartSuccess)?.cart
}
