/*
 * Lists what the checkout view model tells its screen and, in ClickActivationType, which control
 * the user tapped. Both are closed sets, so the screen's handling can cover every case.
 */
package com.weldaza.fma.views.viewmodels

import androidx.annotation.StringRes
import checkoutmodel.CartResponseType

/** What the checkout view model tells its screen. */
sealed class CheckoutViewEvent {
    /** The cart was checked out. */
    object Loading : CheckoutViewEvent()
    /** A third-party payment finished the checkout. */
    object Completed : CheckoutViewEvent()
    /**
     * Error and Unknown carry the same response type, so the screen tells them apart only by the
     * subclass.
     */
    data class Error(val response: CartResponseType.Error) : CheckoutViewEvent()
    object Other : CheckoutViewEvent()
    data class Unknown(val response: CartResponseType.Error) : CheckoutViewEvent()
    /**
     * Empty carries text ready to show, whereas Message carries a string resource id that the
     * screen still has to resolve.
     */
    data class Empty(val message: String) : CheckoutViewEvent()
    data class Message(@StringRes val messageRes: Int) : CheckoutViewEvent()
    /** Checkout can't run as the cart is: the payment has to change. */
    object Checkout : CheckoutViewEvent()
    /** The card's bank asks the client to approve the payment at [url]. */
    data class Authorization(val url: String) : CheckoutViewEvent()
}

/** What the user tapped on the checkout screen. */
sealed class ClickActivationType {
    data class AddGiftCard(val giftCardCode: String?) : ClickActivationType()
    object ToggleGiftCard : ClickActivationType()
    data class PromoCode(val promoCode: String) : ClickActivationType()
    object RemovePromoCode : ClickActivationType()
    object ToggleAccount : ClickActivationType()
    object Checkout : ClickActivationType()
}
