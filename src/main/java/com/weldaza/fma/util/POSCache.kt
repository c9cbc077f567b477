/*
 * Holds what the payment choice screen works with. POSCache keeps the site's payment configuration
 * and methods, the cart and the card choices, each set through its own setter. Its ConsumptionMap
 * records which methods pay and how much each takes, in the order they were chosen.
 */
package com.weldaza.fma.util

import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import java.math.BigDecimal

/** The payments chosen for a cart, each with the amount it is to take (zero: chosen but taking nothing). */
class ConsumptionMap {
    val mapping: MutableMap<PaymentMethod, BigDecimal> = linkedMapOf()

    /** Pays with [method]: an account or gift card joins the others, any other method replaces the card or alternate payment chosen before. */
    fun addPaymentMethod(method: PaymentMethod) {
        // Only one card-or-alternate method can be chosen. Adding one removes any method that is
        // neither account nor gift card, while accounts and gift cards accumulate.
        if (!method.isAccount && !method.isGiftCard) mapping.keys.removeAll { !it.isAccount && !it.isGiftCard }
        // Starts at the method's balance, or zero when it has none; re-adding a method resets its
        // amount to this value.
        mapping[method] = method.balance ?: BigDecimal.ZERO
    }

    fun setAmount(method: PaymentMethod, amount: BigDecimal) {
        mapping[method] = amount
    }

    fun amountFor(method: PaymentMethod): BigDecimal = mapping[method] ?: BigDecimal.ZERO

    /**
     * A new list of the keys, in the order they were chosen.
     */
    fun selectedPaymentMethods(): List<PaymentMethod> = mapping.keys.toList()
}

/** What the payment choice screen is opened with: the site's payments, the cart, and the cards on file (id to label). */
class POSCache {
    var paymentConfiguration: PaymentConfiguration? = null
        private set
    var paymentMethods: List<PaymentMethod> = emptyList()
        private set
    var cart: Cart? = null
        private set
    var cardChoices: List<Pair<String, String>> = emptyList()
        private set
    val consumptionMap = ConsumptionMap()

    /** The payments the cart is paid with, by method and amount. */
    var paymentSummary: PaymentSummary? = null
    val allPaymentMethods: List<PaymentMethod> get() = paymentMethods

    fun setPaymentConfiguration(configuration: PaymentConfiguration?) {
        paymentConfiguration = configuration
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    fun setPaymentMethods(methods: ArrayList<PaymentMethod>) {
        paymentMethods = methods
    }

    fun setCart(cart: Cart) {
        this.cart = cart
    }

    fun setCardChoices(choices: List<Pair<String, String>>) {
        cardChoices = choices
    }
}
