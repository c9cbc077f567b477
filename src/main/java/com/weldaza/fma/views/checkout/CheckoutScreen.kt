/*
 * Draws the checkout from a stream of cart UI parts that the view model emits one at a time. Each
 * emission is stored in a state map under its class, so the screen always shows the latest of each
 * kind and recomposes when a new one arrives. The loading flag disables the action buttons while a
 * request runs. Taps become CartViewModel actions passed to onAction, and cancel calls onCancel.
 */
package com.weldaza.fma.views.checkout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import checkoutdata.CartUiModels
import com.weldaza.fma.R
import com.weldaza.fma.views.viewmodels.CartViewModel
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import kotlin.reflect.KClass

/** The checkout: the order, its totals, the payment, codes and credit, and the buy button. */
@Composable
fun CheckoutScreen(
    modifier: Modifier,
    viewModel: CheckoutViewModel,
    onCancel: () -> Unit,
    onAction: (CartViewModel.Action) -> Unit,
) {
    val parts = remember { mutableStateMapOf<KClass<out CartUiModels>, CartUiModels>() }
    // Every CartSummaryUi subtype is stored under the parent class, so an error and a later
    // summary replace each other; other parts are keyed by their own class. Collection restarts
    // when the view model changes.
    LaunchedEffect(viewModel) { viewModel.getUiState().collect { parts[if (it is CartUiModels.CartSummaryUi) CartUiModels.CartSummaryUi::class else it::class] = it } }
    // Collected as Compose state, so every change in loading recomposes and flips the buttons'
    // enabled state.
    val loading by viewModel.isLoading().collectAsState()
    val context = LocalContext.current
    // Read again on every recomposition, not taken from the stream.
    val summary = viewModel.getCheckoutSummaryDetails(context)
    val lines = parts[CartUiModels.CartLineItemsUi::class] as? CartUiModels.CartLineItemsUi
    val totals = parts[CartUiModels.CartTotalsUi::class] as? CartUiModels.CartTotalsUi
    val header = parts[CartUiModels.CheckoutHeaderDetails::class] as? CartUiModels.CheckoutHeaderDetails
    val promo = parts[CartUiModels.CartDiscountUi::class] as? CartUiModels.CartDiscountUi
    val giftCard = parts[CartUiModels.CartPaymentDetailsUi::class] as? CartUiModels.CartPaymentDetailsUi
    val account = parts[CartUiModels.CartPaymentMethodUi::class] as? CartUiModels.CartPaymentMethodUi
    val profile = parts[CartUiModels.CheckoutProfileInfo::class] as? CartUiModels.CheckoutProfileInfo

    Column(modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
        Text(stringResource(R.string.checkout_title))
        (summary.location as? CartUiModels.CheckoutLocation.Named)?.let { Text(it.name) }
        Text("${summary.date} ${summary.time}")
        // Shown only when there is a first name; a missing last name leaves a trailing space that
        // trim removes.
        profile?.firstName?.let { Text(stringResource(R.string.checkout_for, "$it ${profile.lastName.orEmpty()}".trim())) }
        lines?.items?.forEach { Amount(it.name, it.price) }
        // Each total line appears only when its value is non-null, in this fixed order, followed
        // by the service fees and then the total.
        totals?.let { t ->
            listOf(R.string.checkout_subtotal to t.subtotal, R.string.checkout_tax to t.tax, R.string.checkout_discount to t.discount,
                R.string.checkout_credits to t.credits, R.string.checkout_gift_cards to t.giftCards, R.string.checkout_fees to t.fees)
                .forEach { (label, value) -> value?.let { Amount(stringResource(label), it) } }
            t.serviceFees.forEach { Amount(it.name, it.amountText) }
            t.total?.let { Amount(stringResource(R.string.checkout_total), it) }
        }
        Text(header?.paymentLabel?.let { stringResource(R.string.checkout_pay_with, it) } ?: stringResource(R.string.checkout_no_payment))
        val enabled = !loading
        TextButton({ onAction(CartViewModel.Retry) }, enabled = enabled) { Text(stringResource(R.string.checkout_change_payment)) }
        (parts[CartUiModels.CartSummaryUi::class] as? CartUiModels.CartSummaryUi.Error)?.let { Text(listOfNotNull(it.message, stringResource(it.code)).joinToString(": ")) }
        if (promo?.code != null) {
            Text(stringResource(R.string.checkout_promo_applied, promo.code))
            TextButton({ onAction(CartViewModel.RemovePromoCode) }, enabled = enabled) { Text(stringResource(R.string.checkout_remove_promo)) }
        } else {
            // Adding a promo code starts from an empty code.
            TextButton({ onAction(CartViewModel.PromoCodeEntered("")) }, enabled = enabled) { Text(stringResource(R.string.checkout_add_promo)) }
        }
        // The applied row needs a gift-card part that is present, not refreshing and has
        // errorToDisplay set; that value also fills its text.
        if (giftCard != null && !giftCard.isRefreshing && giftCard.errorToDisplay != null) {
            Text(stringResource(R.string.checkout_gift_card_applied, giftCard.errorToDisplay.orEmpty()))
            TextButton({ onAction(CartViewModel.RemoveGiftCard) }, enabled = enabled) { Text(stringResource(R.string.checkout_remove_gift_card)) }
        } else {
            TextButton({ onAction(CartViewModel.GiftCardEntered("")) }, enabled = enabled) { Text(stringResource(R.string.checkout_add_gift_card)) }
        }
        // Credit buttons appear only when the account part carries valueToDisplay, which is sent
        // as the id. When the credit is applied (not refreshing, errorToDisplay set) the button
        // sends true; otherwise it sends false.
        account?.valueToDisplay?.let { id ->
            if (!account.isRefreshing && account.errorToDisplay != null) {
                Text(stringResource(R.string.checkout_credit_applied, account.errorToDisplay.orEmpty()))
                TextButton({ onAction(CartViewModel.AccountCreditApplied(id, true)) }, enabled = enabled) { Text(stringResource(R.string.checkout_remove_credit)) }
            } else {
                TextButton({ onAction(CartViewModel.AccountCreditApplied(id, false)) }, enabled = enabled) {
                    Text(stringResource(R.string.checkout_apply_credit, account.errorToDisplay.orEmpty()))
                }
            }
        }
        // Buying needs at least one line item, so the button stays disabled until line items have
        // arrived.
        Button({ onAction(CartViewModel.CheckoutRequested) }, Modifier.fillMaxWidth(), enabled = enabled && lines?.items?.isNotEmpty() == true) {
            Text(stringResource(R.string.buy_button))
        }
        // Cancel is the only button that stays enabled while loading.
        TextButton(onCancel) { Text(stringResource(android.R.string.cancel)) }
    }
}

/**
 * The label takes all spare width, so the value sits at the right edge.
 */
@Composable
private fun Amount(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f))
        Text(value)
    }
}
