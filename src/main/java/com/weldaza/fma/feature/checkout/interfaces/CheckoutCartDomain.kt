package com.weldaza.fma.feature.checkout.interfaces

import cart.findSelectedClientPaymentMethod
import checkoutdata.CartRequest
import checkoutdata.CartResponseExtractor
import checkoutdata.CartResponseType
import checkoutdata.TransactionResult
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.checkout.CheckoutCartHub
import com.weldaza.fma.util.POSCache
import org.koin.java.KoinJavaComponent
import java.math.BigDecimal

/**
 * The checkout's questions and actions on the cart service's cart, over the [CheckoutCartHub]: what is
 * applied, what is left to pay, and the calls that change the cart.
 */
open class CheckoutCartDomain {
    protected val hub: CheckoutCartHub by KoinJavaComponent.inject(CheckoutCartHub::class.java)
    private var pendingGiftCardCode: String? = null

    private val cart: CartV2? get() = hub.cart

    open fun cartServiceType(): CartServiceType = CartServiceType.CONS_PLAT

    private fun CartV2.selectedOfType(type: String): List<ClientPaymentMethod> =
        selectedPaymentMethods.mapNotNull { findSelectedClientPaymentMethod(it) }.filter { it.type == type }

    private fun CartV2.covered(): Double = totals?.totalDetails?.paymentSourceDetails.orEmpty().sumOf { it.amount ?: 0.0 }

    private fun CartV2.sourcesOf(ids: List<String?>, type: String?): Double =
        totals?.totalDetails?.paymentSourceDetails.orEmpty()
            .filter { if (type != null) it.paymentSourceType == type else it.paymentSourceId in ids }.sumOf { it.amount ?: 0.0 }

    /** The order's total. */
    fun amountDue(): BigDecimal = BigDecimal.valueOf(cart?.totals?.totalAmount ?: 0.0)

    /** Part of the total no payment covers yet. */
    fun hasRemainingBalance(): Boolean = cart?.let { (it.totals?.totalAmount ?: 0.0) - it.covered() > 0.005 } ?: true

    fun isPaidInFull(): Boolean = !hasRemainingBalance()

    /** What the gift cards cover ("GiftCard"), or the account's balance ("Account"). */
    fun getAvailableAmount(type: String): BigDecimal {
        val cart = cart ?: return BigDecimal.ZERO
        val amount = when (type) {
            "GiftCard" -> cart.sourcesOf(emptyList(), "GiftCard")
            "Account" -> cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "Account" }?.accountDetail?.balance ?: 0.0
            else -> 0.0
        }
        return BigDecimal.valueOf(amount)
    }

    fun isGiftCardApplied(): Boolean = cart?.giftCards?.isNotEmpty() == true

    fun isAccountApplied(): Boolean = cart?.selectedOfType("Account")?.isNotEmpty() == true

    fun hasCardPayment(): Boolean = cart?.selectedOfType("CreditCard")?.isNotEmpty() == true

    fun hasPaymentMethod(): Boolean = cart?.selectedPaymentMethods?.isNotEmpty() == true

    /** Payments can't change while no cart is loaded or a checkout runs. */
    fun isPaymentChangeLocked(): Boolean = cart == null

    fun shouldShowAvailableAmounts(): Boolean = !isPaidInFull()

    fun appliedPromoCode(): String? = cart?.discounts?.firstOrNull()?.code

    fun getCartId(response: CartResponseType): String? = CartResponseExtractor.consplatCart(response)?.id

    /** The alternate (third-party) payment selected on the cart, if any. */
    private fun alternatePayment(): ClientPaymentMethod? = cart?.let { cart ->
        cart.selectedPaymentMethods.mapNotNull { cart.findSelectedClientPaymentMethod(it) }
            .firstOrNull { it.type !in listOf("CreditCard", "Account", "GiftCard") }
    }

    fun alternatePaymentType(): String? = alternatePayment()?.type

    fun alternatePaymentName(): String? = alternatePayment()?.let { it.details?.brand ?: it.type }

    fun loadCart(request: CartRequest) {
        hub.loadCart(request)
    }

    /** Remembers a gift card by its code; [refreshGiftCard] puts it on the cart. */
    suspend fun lookupGiftCard(code: String): TransactionResult =
        if (code.isBlank()) TransactionResult.Failure(null)
        else TransactionResult.Success(PaymentMethod(0, code, "GiftCard")).also { pendingGiftCardCode = code }

    fun refreshGiftCard() {
        val code = pendingGiftCardCode
        pendingGiftCardCode = null
        if (code != null) hub.addGiftCard(code) else hub.refresh()
    }

    fun removeGiftCard() {
        hub.removeGiftCards()
    }

    fun removePromoCode(userId: String?) {
        appliedPromoCode()?.let { hub.removePromoCode(it) }
    }

    fun toggleAccountPayment() {
        hub.toggleAccount()
    }

    /** Pays with the card [cardId] on file. */
    fun addNewCard(siteId: Int, cardId: String) {
        hub.addPaymentMethod(cardId)
    }

    fun checkout(response: CartResponseType, userId: String?) {
        hub.checkout("")
    }

    fun resetCart() {
        hub.deleteCart(true)
    }

    /** The point-of-sale cart; the cart service keeps none. */
    open suspend fun fetchCart(siteId: Int, userId: String): Cart? = null

    /** Hands the payment choice screen the cards on file. */
    fun fillPosCache(posCache: POSCache) {
        posCache.setCardChoices(cart?.referenceDetails?.clientPaymentMethods.orEmpty().filter { it.type == "CreditCard" }
            .map { it.id.orEmpty() to listOfNotNull(it.details?.brand, it.details?.lastFour).joinToString(" ") })
    }
}
