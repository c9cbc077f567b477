package com.weldaza.fma.util

import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart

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

    /** The payments the cart is paid with, by method and amount. */
    var paymentSummary: PaymentSummary? = null
    val allPaymentMethods: List<PaymentMethod> get() = paymentMethods

    fun setPaymentConfiguration(configuration: PaymentConfiguration?) {
        paymentConfiguration = configuration
    }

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
