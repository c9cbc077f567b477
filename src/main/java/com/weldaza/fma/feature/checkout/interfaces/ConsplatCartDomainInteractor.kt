/*
 * Adapts a cart held in the view model's state to the checkout domain interface. Most queries
 * re-read the current cart on every call through the private cart getter, so each answer reflects
 * the state at call time. Commands such as reset, refresh, promo changes, account selection and
 * clearing are forwarded to the view model as actions, events or promo requests instead of
 * changing anything here. setPosCache joins the cart's totals and selected payments with the
 * POSCache's payment methods, builds a PaymentSummary and stores it back in the cache. Only
 * getConnectCart goes to the network, suspending on a Volley-backed CartApi request.
 */
package com.weldaza.fma.feature.checkout.interfaces

import api.CartApi
import checkoutmodel.CartAction
import checkoutmodel.CartCommand
import checkoutmodel.CartEvent
import checkoutmodel.CartInitialization
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutmodel.PromoAction
import checkoutmodel.PromoRequest
import checkoutmodel.PromoResult
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.util.POSCache
import com.weldaza.fma.util.PaymentSummary
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.utils.DiscountType
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.mindbodyonline.connect.utils.awaitVolleyRequest
import cart.findSelectedClientPaymentMethod
import cart.getTotalAmountForPaymentMethod
import cart.hasSelectedAccountPayment
import payment.CartPaymentUtils
import java.math.BigDecimal

class ConsplatCartDomainInteractor : CheckoutCartDomain() {

    /**
     * Yields null unless a cart exists and has a pending payment. Otherwise each selected payment
     * is mapped to its client payment method, unmatched ones are dropped, and the first valid one
     * in selection order is returned.
     */
    private fun getFirstValidPaymentMethod(): ClientPaymentMethod? {
        return cart?.takeIf { CartPaymentUtils.isPaymentPending(it) }?.let { cart ->
            cart.selectedPaymentMethods.mapNotNull { selectedPaymentMethods ->
                CartPaymentUtils.findClientPaymentMethod(selectedPaymentMethods, cart)
            }.firstOrNull { paymentMethod->
                CartPaymentUtils.isValidPaymentMethod(paymentMethod)
            }
        }
    }

    /**
     * Recomputed on every access from the first element of the cart state pair. It is null when
     * the state, that element or the extracted cart is null. Methods that read it more than once
     * copy it into a local so that they work on one consistent cart.
     */
    private val cart: CartV2?
        get() {
            val cartResponseType = viewModel.cartState.value
            return cartResponseType?.first?.let {
                CartResponseExtractor.extractCart(it)
            }
        }

    /**
     * Reads the inherited cartActions on each access.
     */
    val viewModel: CheckoutCartActions
        get() = cartActions

    override fun getServiceType(): CartServiceType = CartServiceType.CONS_PLAT

    override fun initializeCart(initializeValues: CartInitialization) {
        // Other initialization variants are ignored, so nothing reaches the view model for them.
        if (initializeValues !is CartInitialization.Initialize) return
        viewModel.initialize(initializeValues)
    }

    override fun reset() {
        viewModel.dispatchAction(CartAction.Reset)
    }

    override fun getTotalAmount(): BigDecimal = BigDecimal.ZERO

    override fun setUserId(userId: String?) {
        // The promo request carries the code found by getUserId, not the userId argument. Nothing
        // is dispatched when the cart has no promo-code discount.
        getUserId()?.let { user ->
            viewModel.dispatchPromoRequest(PromoRequest.UserId(user))
        }
    }

    override fun getAmountByType(type: String): BigDecimal {
        // Only "GiftCard" can give a nonzero result. Amounts of 10.0, null and 5.5 sum to 15.5.
        when (type) {
            "GiftCard" -> {
                val cart = cart
                val details = cart?.referenceDetails
                val items = details?.giftCards

                return if (cart == null || details == null || items == null) {
                    BigDecimal.ZERO
                } else {
                    // Gift cards with a null amount count as zero; each amount is converted
                    // to BigDecimal before summing.
                    items.sumOf { (it.amount ?: 0.0).toBigDecimal() }
                }
            }

            "Account" -> {
                return BigDecimal.ZERO
            }

            else -> {
                return BigDecimal.ZERO
            }
        }
    }

    override fun getCurrencyCode(): String? {
        return getFirstValidPaymentMethod()?.type
    }


    override fun hasPendingCart(): Boolean {
        // Example: a grand total of 20 with a single selected account payment gives true. An
        // account plus a card gives false, and a card alone also gives false. A missing or zero
        // total gives false.
        val cart = cart ?: return false

        val grandTotal = cart.totals?.grandTotal ?: return false
        val isGrandTotalGreaterThanZero = grandTotal.toDouble() > 0.0

        if (!isGrandTotalGreaterThanZero) return false

        val selectedPayments = cart.selectedPaymentMethods
        if (selectedPayments.isNullOrEmpty()) return true  // Return true if there are no payments

        return when {
             // selectedPayments is non-empty at this point, so the else branch yields false.
             hasSelectedAccountPayment(cart) -> selectedPayments.size <= 1 // True if accounts are the only payments, otherwise False
            else -> selectedPayments.isEmpty() // True if no payments are selected, otherwise False
        }
    }


    override fun setPosCache(posCache: POSCache) {
        // With no cart this returns early and leaves the cache's existing summary as it was.
        val cart = cart ?: return

        // Get credit card payment
        val selectedPayment = cart.selectedPaymentMethods.firstOrNull()
        val selectedPaymentMethodId = selectedPayment?.paymentMethodId

        val clientPaymentMethod = cart.referenceDetails?.clientPaymentMethods
        // Prefers the first selected payment when its client method is a CreditCard. Otherwise it
        // falls back to the first client method whose details type is CreditCard.
        val selectedCreditCard = if (selectedPayment != null && selectedPaymentMethodId != null && clientPaymentMethod != null) {
            // Try to find matching credit card
            clientPaymentMethod.find {
                it.id == selectedPaymentMethodId && it.type == "CreditCard"
            }
        } else null
        val fallbackCreditCard = cart.referenceDetails?.clientPaymentMethods?.find { it.details?.type == "CreditCard" }
        val creditCardToUse = selectedCreditCard ?: fallbackCreditCard
        val creditCardPaymentAssociationId = creditCardToUse?.let { CartPaymentUtils.getPaymentAssociationId(it) }

        // Find PaymentMethod in POSCache with id that corresponds to selected payment
        val cachedCreditCardPayment = posCache.allPaymentMethods.find {
            // The card's payment association id must equal a cached method's uniqueIdentifier.
            // Without a match, no card payment is added.
            it.uniqueIdentifier == creditCardPaymentAssociationId
        }

        // Create PaymentSummary
        val paymentSummary = PaymentSummary(cart.totals?.amountDue?.let { BigDecimal(it.toDouble().toString()) } ?: BigDecimal.ZERO).apply {
            cachedCreditCardPayment?.let {
                addPayment(it, cart.totals?.amountDue?.let { BigDecimal(it.toDouble().toString()) } ?: BigDecimal.ZERO)
            }

            // Add account payment if exists
            cart.selectedPaymentMethods.find {
                findSelectedClientPaymentMethod(cart, it)?.type == "Account"
            }?.let { selectedAccountPayment ->
                selectedAccountPayment.paymentMethodId?.let { accountSelectionId ->
                    val cachedAccountPayment = posCache.allPaymentMethods.find { it.isAccount }
                    // The account amount comes from the cart's totals for that selection. It is
                    // added only when a cached account method exists and the amount is above zero.
                    val amount = getTotalAmountForPaymentMethod(cart, accountSelectionId)
                        ?.let { BigDecimal(it.toDouble().toString()) } ?: BigDecimal.ZERO

                    cachedAccountPayment?.let {
                        if (amount > BigDecimal.ZERO) {
                            addPayment(it, amount)
                        }
                    }
                }
            }
        }
        // storing the consplat PaymentSummary in POSCache
        posCache.paymentSummary = paymentSummary
    }

    override fun isCartLoading(): Boolean {
        val cart = cart ?: return false

        val selectedPayments = listOf("CreditCard", "ExchangeCard")
        val selectedPaymentMethodIds = cart.selectedPaymentMethods

        val hasSelectedPaymentMethods = selectedPaymentMethodIds.any { selectedPaymentMethod ->
            val clientPaymentMethods = findSelectedClientPaymentMethod(cart, selectedPaymentMethod)?.let {
                it.type in selectedPayments
            }
            // Comparing with true treats a selection that has no matching client method as not
            // selected.
            clientPaymentMethods == true
        }

        // True when any selected payment resolves to a CreditCard or ExchangeCard method, or when
        // a payment is pending.
        return hasSelectedPaymentMethods || CartPaymentUtils.isPaymentPending(cart)
    }

    override fun submitCart() {
        val cartResponseType = viewModel.cartState.value?.first ?: return
        val cart = CartResponseExtractor.extractCart(cartResponseType) ?: return
        // Uses the first Account client method. When there is none, nothing is dispatched.
        val selectionId = cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "Account" }?.id
        selectionId?.let {
            // If an account payment is selected, that account is selected again. Otherwise its id
            // is sent as a promo removal.
            when(hasSelectedAccountPayment(cart)) {
                true -> viewModel.dispatchAction(CartAction.SelectAccount(it))
                else -> viewModel.dispatchPromo(PromoAction.Remove(it))
            }
        }
    }

    override suspend fun getConnectCart(siteId: Int, userId: String?): Cart? {
        // Any failure of the request yields no cart
        return try {
            // awaitVolleyRequest turns CartApi's success and failure callbacks into a suspending
            // result.
            awaitVolleyRequest { success, failure ->
                CartApi.requestCart(siteId, success, failure, userId)
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun getSiteId(): String? {
        return getFirstValidPaymentMethod()?.type
    }

    override fun refreshCart() {
        viewModel.dispatchEvent(CartCommand.Refresh())
    }

    override fun isCheckoutReady(): Boolean {
        return viewModel.isReady()
    }

    override fun getUserId(): String? {
        // Returns the code of the first discount whose type is the promo-code type.
        return cart?.discounts?.find {
            it.type == DiscountType.PROMO_CODE.value
        }?.code
    }

    override suspend fun applyPromoCode(inputtedCode: String?): PromoResult.Success {
        // The promo is only dispatched, not awaited, so Success is returned whether or not a code
        // was given.
        inputtedCode?.let { viewModel.dispatchPromo(PromoAction.Add(it)) }
        return PromoResult.Success
    }

    override fun saveCart(cartResponse: CartResponseType.Cart, userId: String?) {
        // The log event is posted only when both the development flag and the product flag are
        // enabled.
        if (DevelopmentFlags.CONSPLAT_CART_P0.isEnabled() && ProductFlags.CONSPLAT_CART_P0.isEnabled()) {
            viewModel.postEvent(CartEvent.Log(this.getLogTag()))
        }
    }

    override fun isScaRequired(): Boolean {
        // True when the cart has at least one discount. A missing cart or discount list gives
        // false.
        return cart?.discounts?.isNotEmpty() ?: return false
    }

    override fun isCartEmpty(): Boolean {
        // A missing cart or client method list gives false. Otherwise the result is true when any
        // client method is a CreditCard or ExchangeCard, selected or not.
        val cart = cart ?: return false
        val clientPaymentMethodIds = cart.referenceDetails?.clientPaymentMethods
        return if (clientPaymentMethodIds.isNullOrEmpty()) {
            false
        } else {
            val selectedPayments = listOf("CreditCard", "ExchangeCard")
            val hasSelectedPayment = clientPaymentMethodIds.any { it.type in selectedPayments }
            hasSelectedPayment
        }
    }

    override fun hasPayments(): Boolean  {
        return false
    }

    override fun clearState() {
        viewModel.clearCart()
    }

    override fun isInitialized(): Boolean {
        // True only when a pending payment has a valid client method.
        return getFirstValidPaymentMethod() != null
    }

    override fun isLoading(): Boolean {
        // True when the cart reports at least one issue.
        return cart?.issues?.isNotEmpty() ?: return false
    }

    override fun getCartId(lastCart: CartResponseType): String {
        // Works on the passed response rather than the current state. It takes the first
        // pricing-option item's referenceId, looks up the pricing option with that id and returns
        // its productId. Any missing step returns "".
        val cart = CartResponseExtractor.extractCart(lastCart) ?: return ""
        // Extract the Pricing Option Id
        val pricingOption = cart.items.find { it.type == CartItem.PRICING_OPTION.value }?.referenceId ?: return ""
        // Find the matching pricing option
        return cart.referenceDetails?.pricingOptions?.find { it.id == pricingOption }?.productId ?: ""
    }
}
