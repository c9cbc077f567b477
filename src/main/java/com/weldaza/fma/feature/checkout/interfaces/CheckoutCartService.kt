package com.weldaza.fma.feature.checkout.interfaces

import android.net.Uri
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.util.POSCache
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import java.math.BigDecimal
import checkoutdata.CartRequest
import checkoutdata.TransactionResult
import checkoutmodel.CartInitialization
import checkoutmodel.CartResponseType
import checkoutmodel.PromoResult

/**
 * Generic interface to represent cart service
 */
interface CheckoutCartService {

    /**
     * does service store values
     */
    fun hasPendingCart(): Boolean

    /**
     * does service give checkout button ready for click
     */
    fun isCheckoutReady(): Boolean

    /**
     * does service indicate that cart is loading
     */
    fun isCartLoading(): Boolean

    /**
     * does service indicate that sca is required
     */
    fun isScaRequired(): Boolean

    /**
     * get cart status for analytics
     */
    val cartStatus: String

    fun isLoading(): Boolean

    /**
     * set user id of the cart holder
     */
    fun setUserId(userId: String?)

    fun getUserId(): String?

    /**
     * flags to determine how cart acts
     */
    fun getServiceType(): CartServiceType

    fun cartServiceType(): CartServiceType = getServiceType()

    /**
     * amount of payment left
     */
    fun getTotalAmount(): BigDecimal

    /**
     * current currency code for the current site
     */
    fun getCurrencyCode(): String?

    fun getSiteId(): String?

    /**
     * determine if cart is empty or not
     */
    fun isCartEmpty(): Boolean

    /**
     * check whether cart is initialized to not allow checkout when not
     */
    fun isInitialized(): Boolean

    /**
     * check to enable/disable checkout for no payment carts
     */

    fun hasPayments(): Boolean

    /**
     * whether the cart still requires a payment
     */
    val isPaymentRequired: Boolean

    /**
     * Sets the POS cache the service works against.
     */
    fun setPosCache(posCache: POSCache)

    /**
     * gets cart id
     */
    fun getCartId(lastCart: CartResponseType): String?

    /**
     * initializes cart with the payment service
     */
    fun initializeCart(initializeValues: CartInitialization)

    /**
     * submits cart payments
     */
    fun submitCart()

    /**
     * resets cart state
     */
    fun reset()

    /**
     * save value for future recall
     */
    fun saveCart(cartResponse: CartResponseType.Cart, userId: String?)

    /**
     * Clears the service's stored state. It is declared separately from resetCart.
     */
    fun clearState()

    /**
     * get total amount along with tax for the specified payment type in the cart
     */
    fun getAmountByType(type: String): BigDecimal

    /**
     * called when cart is refreshed
     */
    fun refreshCart()

    /**
     * fetches the cart value
     * @param siteId current site
     * @param userId current user id of the cart holder
     */
    suspend fun getConnectCart(siteId: Int, userId: String?): Cart?

    /**
     * applies the promo code
     */
    suspend fun applyPromoCode(inputtedCode: String?): PromoResult

    // What the checkout screen asks of the cart.
    fun amountDue(): BigDecimal
    fun hasRemainingBalance(): Boolean
    fun isPaidInFull(): Boolean
    fun getAvailableAmount(type: String): BigDecimal
    fun isGiftCardApplied(): Boolean
    fun isAccountApplied(): Boolean
    fun hasCardPayment(): Boolean
    fun hasPaymentMethod(): Boolean
    fun isPaymentChangeLocked(): Boolean
    fun shouldShowAvailableAmounts(): Boolean
    fun appliedPromoCode(): String?
    fun alternatePaymentType(): String?
    fun alternatePaymentName(): String?
    fun loadCart(request: CartRequest)
    suspend fun lookupGiftCard(code: String): TransactionResult
    fun refreshGiftCard()
    fun removeGiftCard()
    fun removePromoCode(userId: String?)
    fun toggleAccountPayment()
    fun addNewCard(siteId: Int, cardId: String)
    fun checkout(response: CartResponseType, userId: String?)
    fun resetCart()
    suspend fun fetchCart(siteId: Int, userId: String): Cart? = getConnectCart(siteId, userId)
    fun fillPosCache(posCache: POSCache)

    /**
     * uri for the sca checkout step
     */
    val scaReturnUrl: String
        get() = Uri.Builder().scheme("bma2257")
            .authority("app.example")
            .appendPath("checkout")
            .appendPath("sca").build().toString()
}
