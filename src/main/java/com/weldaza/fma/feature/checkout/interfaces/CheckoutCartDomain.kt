/*
 * Answers the checkout's questions about the cart for two kinds of cart, a cart-service cart and a
 * point-of-sale cart, and carries out its payment changes on whichever one the shared cart state
 * holds. Every query re-reads the state held by the injected cart actions, trying the cart-service
 * cart first and the point-of-sale cart second. An error answer is replaced by the last good cart.
 * Changes are not applied here; they are sent to the cart actions, and the next query sees the new
 * state. loadCart comes first, since it records the site and client that the gift card lookup and
 * the getters use.
 */
package com.weldaza.fma.feature.checkout.interfaces

import api.CartApi
import cart.findSelectedClientPaymentMethod
import checkoutdata.CartRequest
import checkoutdata.TransactionResult
import checkoutmodel.CartAction
import checkoutmodel.CartCommand
import checkoutmodel.CartInitValues
import checkoutmodel.CartInitialization
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutmodel.CheckoutRequestType
import checkoutmodel.LastVisitDetails
import checkoutmodel.ConfirmationResult
import checkoutmodel.PromoAction
import checkoutmodel.PromoResult
import checkoutmodel.RemoveDiscountAction
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.utils.DiscountType
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.mindbodyonline.connect.utils.awaitVolleyRequest
import com.weldaza.fma.Application
import com.weldaza.fma.util.POSCache
import org.koin.java.KoinJavaComponent
import standardid.StandardIdRequest
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

/**
 * What the checkout asks of the cart and does to it, over the one [CheckoutCartActions]: a cart-service
 * cart ([CartV2]) or a point-of-sale cart ([Cart]), whichever the cart holds.
 */
abstract class CheckoutCartDomain : CheckoutCartService {
    /**
     * Koin injects this lazily on first use. It holds the cart state that every query here reads,
     * it receives every change, and subclasses share the same instance.
     */
    protected val cartActions: CheckoutCartActions by KoinJavaComponent.inject(CheckoutCartActions::class.java)
    /**
     * Only the gift card lookup uses this.
     */
    private val wallet: WalletRepository by KoinJavaComponent.inject(WalletRepository::class.java)
    /**
     * A successful lookupGiftCard sets this and the next refreshGiftCard clears it, so a looked-up
     * code reaches the cart at most once.
     */
    private var pendingGiftCardCode: String? = null
    /**
     * loadCart sets this. While it is null, lookupGiftCard falls back to the selected location's
     * site, and getSiteId gives it back as text.
     */
    private var siteId: Int? = null
    /**
     * loadCart and setUserId set this, and only getUserId reads it back.
     */
    private var userId: String? = null

    /**
     * Holds the most recent non-error answer and is updated whenever response is read. It stays
     * null until such an answer is seen, so an error that comes before one reads as null.
     */
    private var lastCart: CartResponseType.CartResponseTypeBase? = null

    /** The cart's latest answer; a refused call leaves the cart as it was, so an error answers with the last cart. */
    private val response: CartResponseType?
        get() {
            // The state's value is a pair: the answer comes first and a loading flag second, which
            // isCartLoading reads.
            val latest = cartActions.cartState.value?.first
            if (latest is CartResponseType.CartResponseTypeBase) lastCart = latest
            // An answer that is neither a base answer nor an error passes through unchanged but is
            // not remembered.
            return if (latest is CartResponseType.Error) lastCart else latest
        }
    /**
     * Both extractors run on every read, so each query sees the current state. Everywhere below
     * the cart-service cart is tried first, so the point-of-sale cart only answers when no
     * cart-service cart is found.
     */
    private val consplatCart: CartV2? get() = CartResponseExtractor.consplatCart(response)
    private val posCart: Cart? get() = CartResponseExtractor.posCart(response)

    /**
     * Resolves each selected entry to the client's payment method on the cart, drops entries that
     * don't resolve and keeps those of the given type.
     */
    private fun CartV2.selectedOfType(type: String): List<ClientPaymentMethod> =
        selectedPaymentMethods.mapNotNull { findSelectedClientPaymentMethod(it) }.filter { it.type == type }

    /**
     * Filters on each payment's method, not on the payment item itself.
     */
    private fun Cart.paymentsWhere(test: (PaymentMethod) -> Boolean): List<CartPaymentItem> = payments.filter { test(it.paymentMethod) }

    /**
     * Sums what each payment consumes. A null amount counts as zero, and an empty list gives zero.
     */
    private fun List<CartPaymentItem>.amount(): BigDecimal = fold(BigDecimal.ZERO) { sum, it -> sum + (it.consumption.amount ?: BigDecimal.ZERO) }

    /** What the payments on the cart cover. */
    private fun covered(): BigDecimal = consplatCart?.let { cart ->
        BigDecimal.valueOf(cart.totals?.totalDetails?.paymentSourceDetails.orEmpty().sumOf { it.amount ?: 0.0 })
    } ?: posCart?.payments?.toList().orEmpty().amount()

    /**
     * The cart-service total arrives as a double and valueOf turns it into a BigDecimal, so 19.99
     * stays 19.99. A cart-service cart without totals gives zero and does not go on to the
     * point-of-sale cart.
     */
    override fun amountDue(): BigDecimal =
        consplatCart?.let { BigDecimal.valueOf(it.totals?.totalAmount ?: 0.0) } ?: posCart?.totals?.total ?: BigDecimal.ZERO

    /** Part of the total no payment covers yet; with no cart loaded, all of it. */
    override fun hasRemainingBalance(): Boolean =
        if (consplatCart == null && posCart == null) true else (amountDue() - covered()) > BigDecimal("0.005")

    /**
     * hasRemainingBalance is true when no cart is loaded, so this is false then. A gap of at most
     * 0.005 counts as paid: 20.00 due with 19.996 covered leaves 0.004, so the cart is paid in
     * full.
     */
    override fun isPaidInFull(): Boolean = !hasRemainingBalance()

    /** What the gift cards cover ("GiftCard"), or the account's balance ("Account"). */
    override fun getAvailableAmount(type: String): BigDecimal {
        // A cart-service cart answers here and returns, so the point-of-sale branch runs only when
        // there is none. On either cart an unknown type gives zero.
        consplatCart?.let { cart ->
            val amount = when (type) {
                "GiftCard" -> cart.totals?.totalDetails?.paymentSourceDetails.orEmpty().filter { it.paymentSourceType == "GiftCard" }.sumOf { it.amount ?: 0.0 }
                "Account" -> cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "Account" }?.accountDetail?.balance ?: 0.0
                else -> 0.0
            }
            return BigDecimal.valueOf(amount)
        }
        // With no cart of either kind the amount is zero.
        val cart = posCart ?: return BigDecimal.ZERO
        // For Account, the balance of the site's account method wins when accountMethod gives one.
        // Otherwise the amount is what the account payments on the cart cover.
        return when (type) {
            "GiftCard" -> cart.paymentsWhere { it.isGiftCard }.amount()
            "Account" -> accountMethod()?.balance ?: cart.paymentsWhere { it.isAccount }.amount()
            else -> BigDecimal.ZERO
        }
    }

    /** The site's account payment method, where the checkout knows the site's payment methods. */
    protected open fun accountMethod(): PaymentMethod? = null

    /**
     * Each step's null falls through to the next. A cart-service cart with no gift card list is
     * then asked as a point-of-sale cart, and with no cart at all the answer is false.
     */
    override fun isGiftCardApplied(): Boolean =
        consplatCart?.giftCards?.isNotEmpty() ?: posCart?.paymentsWhere { it.isGiftCard }?.isNotEmpty() ?: false

    /**
     * This checks the selected methods, not the account's balance.
     */
    override fun isAccountApplied(): Boolean =
        consplatCart?.selectedOfType("Account")?.isNotEmpty() ?: posCart?.paymentsWhere { it.isAccount }?.isNotEmpty() ?: false

    /** A card, or on the point-of-sale cart a third-party method: the payment the checkout's header names. */
    override fun hasCardPayment(): Boolean =
        consplatCart?.selectedOfType("CreditCard")?.isNotEmpty() ?: posCart?.paymentsWhere { it.isCreditCard || it.isAlternatePayment }?.isNotEmpty() ?: false

    /**
     * Any selected method or payment counts, whatever its type.
     */
    override fun hasPaymentMethod(): Boolean =
        consplatCart?.selectedPaymentMethods?.isNotEmpty() ?: posCart?.payments?.isNotEmpty() ?: false

    /** Payments can't change while no cart is loaded. */
    override fun isPaymentChangeLocked(): Boolean = consplatCart == null && posCart == null

    /**
     * True exactly when a balance remains, which includes the case where no cart is loaded.
     */
    override fun shouldShowAvailableAmounts(): Boolean = !isPaidInFull()

    /**
     * On a cart-service cart only the first discount's code counts. On a point-of-sale cart the
     * code is read from the cart's discount item properties under the promo code key.
     */
    override fun appliedPromoCode(): String? = consplatCart?.discounts?.firstOrNull()?.code
        ?: posCart?.let { POSPaymentUtils.getCartDiscountItem(it)?.catalogDiscountItem?.properties?.get(DiscountType.PROMO_CODE.key()) }

    /**
     * Reads the cart in the given answer, not in the current state, and tries the cart-service
     * cart first.
     */
    override fun getCartId(lastCart: CartResponseType): String? =
        CartResponseExtractor.extractCart(lastCart)?.id ?: CartResponseExtractor.posCart(lastCart)?.id

    /** The alternate (third-party) payment on the cart: its type and name. */
    private fun alternatePayment(): Pair<String?, String?>? = consplatCart?.let { cart ->
        cart.selectedPaymentMethods.mapNotNull { cart.findSelectedClientPaymentMethod(it) }
            .firstOrNull { it.type !in listOf("CreditCard", "Account", "GiftCard") }?.let { it.type to (it.details?.brand ?: it.type) }
    } ?: posCart?.paymentsWhere { it.isAlternatePayment }?.firstOrNull()?.paymentMethod?.let { it.type to it.name }

    /**
     * alternatePayment is recomputed on each call. It takes the first selected method whose type
     * is not card, account or gift card, and names it by its brand or else by its type. On a
     * point-of-sale cart it takes the type and name of the first alternate payment.
     */
    override fun alternatePaymentType(): String? = alternatePayment()?.first

    override fun alternatePaymentName(): String? = alternatePayment()?.second

    /** Starts the cart for the checkout's item; with no item, the client's open point-of-sale cart is read. */
    override fun loadCart(request: CartRequest) {
        // Both kinds of request record the site and client before starting the cart, so the gift
        // card lookup and the getters can use them.
        when (request) {
            is CartRequest.ConsPlat -> {
                siteId = request.merchantId
                userId = request.clientId
                // The location id serves as the service cart id. The item's id wins over the
                // package's, and with neither no catalog item is sent.
                cartActions.initializeCart(
                    CartInitValues.ConvertedValues(
                        serviceCartId = request.locationId.toString(),
                        catalogItem = (request.catalogItem?.id ?: request.catalogPackage?.id)?.let { StandardIdRequest.CatalogItemId(it.toString()) },
                        appointment = null,
                        siteId = request.merchantId.toString(),
                    )
                )
            }
            is CartRequest.Connect -> {
                siteId = request.merchantId
                userId = request.clientId
                // With no item, package or session type there is nothing to start, so the client's
                // current cart at the site is read instead. With no client id nothing is sent.
                if (request.catalogItem == null && request.catalogPackage == null && request.sessionTypeId == null) {
                    request.clientId?.let { cartActions.getCurrentCart(LastVisitDetails.ForService(request.merchantId, it)) }
                } else cartActions.initializeCart(
                    CartInitValues.PointOfSale(request.merchantId, request.clientId, request.catalogItem?.id, request.catalogPackage?.id, request.sessionTypeId)
                )
            }
        }
    }

    /** Looks the gift card up; [refreshGiftCard] then puts it on the cart. */
    override suspend fun lookupGiftCard(code: String): TransactionResult {
        // The site comes from loadCart first, then from the selected location. With neither, the
        // lookup fails with no message and makes no call.
        val site = siteId ?: Application.instance.settings.selectedLocation.siteId?.toInt() ?: return TransactionResult.Failure(null)
        // A blank code also fails without making a call.
        if (code.isBlank()) return TransactionResult.Failure(null)
        // Only a found gift card counts as success, and only then is the code kept for
        // refreshGiftCard.
        return when (val result = wallet.getGiftCardPaymentMethod(ConfirmationResult(site, code))) {
            is PromoResult.GiftCard -> TransactionResult.Success(result.paymentMethod).also { pendingGiftCardCode = code }
            is PromoResult.Failure -> TransactionResult.Failure(result.message)
            // A bare success carries no card, so it counts as a failure.
            PromoResult.Success -> TransactionResult.Failure(null)
        }
    }

    override fun refreshGiftCard() {
        val code = pendingGiftCardCode
        // The code is cleared before use, so a second call refreshes the cart rather than adding
        // the same card again. With no pending code the cart is simply refreshed.
        pendingGiftCardCode = null
        if (code != null) cartActions.addPaymentMethod(PromoAction.AddGiftCard(code)) else refreshCart()
    }

    override fun removeGiftCard() {
        // Takes every gift card off the cart, not just one.
        cartActions.removePaymentMethodFromCart(CartAction.RemoveGiftCards)
    }

    override fun removePromoCode(userId: String?) {
        // Removes the code that appliedPromoCode finds. With no code applied nothing is sent.
        appliedPromoCode()?.let { cartActions.removeDiscountItemFromCart(RemoveDiscountAction.Discount(it)) }
    }

    /** Pays with the client's account, or takes the account's payment off when it is on. */
    override fun toggleAccountPayment() {
        // This branch returns when done, so the point-of-sale branch runs only when there is no
        // cart-service cart.
        consplatCart?.let { cart ->
            val account = cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "Account" }
            // The selected entry is matched by the type of the client method it resolves to.
            val selected = cart.selectedPaymentMethods.firstOrNull { cart.findSelectedClientPaymentMethod(it)?.type == "Account" }
            when {
                // Removal wins: an account payment that is already selected is taken off. Only
                // when none is selected is the client's account method added, and only if it has
                // an id.
                selected?.id != null -> cartActions.removePaymentMethodFromCart(CartAction.RemovePaymentMethod(selected.id!!))
                account?.id != null -> cartActions.addPaymentMethod(PromoAction.AddPaymentMethod(account.id))
            }
            return
        }
        // With no cart of either kind nothing happens.
        val cart = posCart ?: return
        val applied = cart.paymentsWhere { it.isAccount }.firstOrNull()
        when {
            // The first account payment on the cart is removed. Otherwise the method from
            // accountMethod is added, and nothing is added when it gives null.
            applied != null -> cartActions.removePaymentMethodFromCart(CartAction.RemovePaymentMethod(applied.id))
            else -> accountMethod()?.let { cartActions.addPaymentMethod(PromoAction.Method(it)) }
        }
    }

    /** Pays with the card [cardId] on file. */
    override fun addNewCard(siteId: Int, cardId: String) {
        // Sends cardId as the payment method id through replacePaymentMethod.
        cartActions.replacePaymentMethod(PromoAction.AddPaymentMethod(cardId))
    }

    override fun checkout(response: CartResponseType, userId: String?) {
        cartActions.runCheckout(CheckoutRequestType.Checkout(""))
    }

    override fun resetCart() {
        // reset() also ends up here.
        cartActions.dispatchAction(CartAction.Reset)
    }

    /** Hands the payment choice screen the cards on file. */
    override fun fillPosCache(posCache: POSCache) {
        // Only cart-service cards are listed, so a point-of-sale cart gives an empty list. Each
        // choice pairs the id (empty when null) with the brand and last four digits joined by a
        // space, leaving out missing parts: Visa and 4242 give "Visa 4242", and Visa alone gives
        // "Visa".
        posCache.setCardChoices(consplatCart?.referenceDetails?.clientPaymentMethods.orEmpty().filter { it.type == "CreditCard" }
            .map { it.id.orEmpty() to listOfNotNull(it.details?.brand, it.details?.lastFour).joinToString(" ") })
    }

    // The service's own questions, answered the same way for either cart.
    override val cartStatus: String get() = consplatCart?.status ?: response?.javaClass?.simpleName.orEmpty()
    /**
     * A payment is required while a balance remains, and also before any cart is loaded.
     */
    override val isPaymentRequired: Boolean get() = hasRemainingBalance()
    /**
     * Unlike hasRemainingBalance, which is true with no cart, this needs a loaded cart.
     */
    override fun hasPendingCart(): Boolean = (consplatCart != null || posCart != null) && hasRemainingBalance()
    override fun isCheckoutReady(): Boolean = cartActions.isReady()
    /**
     * Reads the second element of the state pair. A null state counts as not loading.
     */
    override fun isCartLoading(): Boolean = cartActions.cartState.value?.second == true
    override fun isLoading(): Boolean = isCartLoading()
    /**
     * Reads through response, where an error is replaced by the last cart.
     */
    override fun isScaRequired(): Boolean = response is CartResponseType.AuthChallenge
    override fun setUserId(userId: String?) {
        this.userId = userId
    }
    override fun getUserId(): String? = userId
    override fun getTotalAmount(): BigDecimal = amountDue()
    /**
     * Taken from the device's default locale, not from the cart.
     */
    override fun getCurrencyCode(): String? = Currency.getInstance(Locale.getDefault()).currencyCode
    override fun getSiteId(): String? = siteId?.toString()
    /**
     * No cart counts as an empty cart.
     */
    override fun isCartEmpty(): Boolean = consplatCart?.items?.isEmpty() ?: posCart?.items?.isEmpty() ?: true
    override fun isInitialized(): Boolean = consplatCart != null || posCart != null
    override fun hasPayments(): Boolean = hasPaymentMethod()
    override fun setPosCache(posCache: POSCache) = fillPosCache(posCache)
    override fun initializeCart(initializeValues: CartInitialization) {
        // Only the Initialize variant is passed on; any other variant is ignored.
        if (initializeValues is CartInitialization.Initialize) cartActions.initialize(initializeValues)
    }
    override fun reset() = resetCart()
    override fun clearState() = cartActions.clearCart()
    override fun getAmountByType(type: String): BigDecimal = getAvailableAmount(type)
    override fun refreshCart() {
        cartActions.dispatchEvent(CartCommand.Refresh())
    }
    override fun submitCart() = toggleAccountPayment()
    override fun saveCart(cartResponse: CartResponseType.Cart, userId: String?) = setUserId(userId)
    /**
     * Always answers Success without waiting for the cart. A null code sends nothing.
     */
    override suspend fun applyPromoCode(inputtedCode: String?): PromoResult {
        inputtedCode?.let { cartActions.addPromotionalCodeToCart(PromoAction.Add(it)) }
        return PromoResult.Success
    }

    /** The client's point-of-sale cart at the site; none when the request fails. */
    override suspend fun getConnectCart(siteId: Int, userId: String?): Cart? = try {
        awaitVolleyRequest { success, failure -> CartApi.requestCart(siteId, success, failure, userId) }
    } catch (e: Exception) {
        null
    }

    /** The name the cart's log lines go under. */
    fun getLogTag(): String = javaClass.simpleName
}
