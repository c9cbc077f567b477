/*
 * Adapts CheckoutViewModel to what the checkout activity uses. Extension properties expose its
 * state as flows and flags, and view events are translated into the activity's CheckoutEvent type.
 * Cart actions from the screen become selection clicks. Cart refreshes and the resume after a bank
 * page go straight to the CheckoutCartActions that Koin provides, not through the view model.
 */
package com.weldaza.fma.views

import android.content.Context
import android.content.Intent
import cart.CartErrorReason
import cart.CheckoutErrorModel
import cart.ConfirmationDialogState
import checkoutdata.CartError
import checkoutdata.CartFailure
import checkoutmodel.CheckoutRequestType
import checkoutmodel.LastVisitDetails
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.views.viewmodels.CartViewModel
import com.weldaza.fma.views.viewmodels.CheckoutEvent
import com.weldaza.fma.views.viewmodels.CheckoutInitializer
import com.weldaza.fma.views.viewmodels.CheckoutViewEvent
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import com.weldaza.fma.views.viewmodels.ClickActivationType
import credentials.CredentialsManager
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import org.koin.java.KoinJavaComponent

/** The locale tag the checkout formats with: the device's, as the legacy store keeps none. */
val CredentialsManager.locationSettings: String
    get() = Locale.getDefault().toLanguageTag()

// The checkout activity's view of [CheckoutViewModel].

/** Whether the checkout screen has its cart. */
data class CheckoutLoadState(val isLoaded: Boolean)

/**
 * Events with no activity counterpart map to null and are dropped.
 */
val CheckoutViewModel.events: Flow<CheckoutEvent>
    get() = getEvents().mapNotNull { it.toCheckoutEvent() }

private fun CheckoutViewEvent.toCheckoutEvent(): CheckoutEvent? = when (this) {
    // Both loading and completion make the activity finish.
    CheckoutViewEvent.Loading, CheckoutViewEvent.Completed -> CheckoutEvent.Finish
    is CheckoutViewEvent.Error -> when (val reason = (response.failure as? CartFailure.Reason)?.error) {
        is CartError.Status -> CheckoutEvent.CartError(CheckoutErrorModel(ConfirmationDialogState.CartError(CartErrorReason.Status(reason.status, reason.message))))
        is CartError.Key -> CheckoutEvent.PaymentError(CheckoutErrorModel(ConfirmationDialogState.Error(null, Exception(reason.errorType.key))))
        // A failure that isn't a CartFailure.Reason, or that carries no error, shows the generic
        // checkout error.
        null -> CheckoutEvent.PaymentError(CheckoutErrorModel(ConfirmationDialogState.Checkout))
    }
    // Other and unknown events also show the generic checkout error.
    CheckoutViewEvent.Other, is CheckoutViewEvent.Unknown -> CheckoutEvent.PaymentError(CheckoutErrorModel(ConfirmationDialogState.Checkout))
    is CheckoutViewEvent.Empty -> null
    is CheckoutViewEvent.Message -> CheckoutEvent.ToastResource(messageRes)
    // A Checkout event asks the user whether to retry.
    CheckoutViewEvent.Checkout -> CheckoutEvent.RetryPrompt
    is CheckoutViewEvent.Authorization -> CheckoutEvent.Authorization(url)
}

val CheckoutViewModel.activityActions get() = getThirdPartyActivityActions()

/**
 * Inverted: loading true means not loaded.
 */
val CheckoutViewModel.loadingState: Flow<CheckoutLoadState> get() = isLoading().map { CheckoutLoadState(!it) }

val CheckoutViewModel.hasGiftCard: Boolean get() = isGiftCardApplied()

val CheckoutViewModel.userFirstName: String? get() = getSelectedUserFirstName()

/**
 * Converts the initializer to the view model's own init values.
 */
fun CheckoutViewModel.initialize(initializer: CheckoutInitializer) = initialize(initializer.toInitValues())

/**
 * Each cart action maps to one selection click, except three. Retry and the return from the bank
 * page go to the cart service, and alerts are ignored here.
 */
fun CheckoutViewModel.onAction(action: CartViewModel.Action) {
    when (action) {
        is CartViewModel.PromoCodeEntered -> selectionClicked(ClickActivationType.PromoCode(action.code))
        is CartViewModel.GiftCardEntered -> selectionClicked(ClickActivationType.AddGiftCard(action.code))
        is CartViewModel.AccountCreditApplied -> selectionClicked(ClickActivationType.ToggleAccount)
        CartViewModel.RemovePromoCode -> selectionClicked(ClickActivationType.RemovePromoCode)
        // Removing a gift card clears the confirmation flag.
        CartViewModel.RemoveGiftCard -> selectionClicked(ClickActivationType.ToggleGiftCard).also { isGiftCardConfirmed = false }
        // The flag records whether a gift card was applied at the moment checkout was requested.
        CartViewModel.CheckoutRequested -> selectionClicked(ClickActivationType.Checkout).also { isGiftCardConfirmed = hasGiftCard }
        CartViewModel.Retry -> refreshCart()
        // Back from the bank's page: the cart service resumes the challenged checkout.
        CartViewModel.CustomTabClosed -> KoinJavaComponent.get<CheckoutCartActions>(CheckoutCartActions::class.java).runCheckout(CheckoutRequestType.Checkout(""))
        is CartViewModel.ShowAlert -> Unit
    }
}

/**
 * Fetches the current cart through the CheckoutCartActions from Koin, with default last-visit
 * details.
 */
fun CheckoutViewModel.refreshCart() {
    KoinJavaComponent.get<CheckoutCartActions>(CheckoutCartActions::class.java).getCurrentCart(LastVisitDetails.Default)
}

/**
 * Suspends while the view model builds the intent for the payment selection screen.
 */
suspend fun CheckoutViewModel.getChangePaymentIntent(context: Context): Intent = createIntentForSelectPaymentsActivity(context)

/** Drops the cart after a checkout that can't go on. */
fun CheckoutViewModel.finalizeCart() = resetCart()

fun CheckoutViewModel.onCheckoutFinished() = trackCheckoutSuccess()

fun CheckoutViewModel.onPaymentChanged(data: Intent) = addNewPaymentMethod(data)

