/*
 * Declares the one-off signals between the checkout screen and its view model. CheckoutEvent lists
 * what the activity is asked to do, and CartViewModel groups the user actions sent back as one
 * sealed Action type.
 */
package com.weldaza.fma.views.viewmodels

import androidx.annotation.StringRes
import cart.CheckoutErrorModel

/** What the checkout activity does for its view model. */
sealed class CheckoutEvent {
    object Finish : CheckoutEvent()
    data class Authorization(val url: String) : CheckoutEvent()
    data class PaymentError(val errorModel: CheckoutErrorModel) : CheckoutEvent()
    data class ToastResource(@StringRes val messageRes: Int) : CheckoutEvent()
    object RetryPrompt : CheckoutEvent()
    object CustomAlert : CheckoutEvent()
    data class CartError(val errorModel: CheckoutErrorModel) : CheckoutEvent()
}

/** The checkout screen's user actions. */
object CartViewModel {
    /**
     * Because Action is sealed, a when over it must name every action below and fails to compile
     * when one is left out.
     */
    sealed interface Action
    object Retry : Action
    object CustomTabClosed : Action
    object CheckoutRequested : Action
    object RemovePromoCode : Action
    object RemoveGiftCard : Action
    /** A blank [code] asks for the code. */
    data class GiftCardEntered(val code: String) : Action
    data class PromoCodeEntered(val code: String) : Action
    /** [confirmed] when no confirmation is needed. */
    data class AccountCreditApplied(val accountCreditId: String, val confirmed: Boolean) : Action
    /**
     * Alert is not an Action itself; it is the title and optional message carried by ShowAlert.
     */
    data class Alert(val title: String, val message: String?)
    data class ShowAlert(val alert: Alert) : Action
}
