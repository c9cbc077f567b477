package checkoutmodel

import com.lorrenor.consplat.data.CartV2

/** What a cart call ends in. */
sealed class CartResponseType {
    data class Cart(val cart: CartV2) : CartResponseType()

    /** The checkout went through. */
    data class Processed(val cart: CartV2) : CartResponseType()

    /** The payment needs the client to pass a challenge at [url] before the checkout resumes. */
    data class AuthChallenge(val url: String?) : CartResponseType()
    data class Error(val state: ConfirmationDialogState) : CartResponseType()
    class Empty : CartResponseType()
}
