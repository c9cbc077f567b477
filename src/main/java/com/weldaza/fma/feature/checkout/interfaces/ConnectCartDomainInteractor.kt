/*
 * A point-of-sale version of the cart domain that keeps the site's payment configuration, so the
 * base class can find the account method. Until setPaymentConfiguration is called, every account
 * lookup gives null.
 */
package com.weldaza.fma.feature.checkout.interfaces

import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.weldaza.fma.feature.checkout.CartServiceType

/** The checkout's cart on the point-of-sale service, whose payments come from the site's [PaymentConfiguration]. */
class ConnectCartDomainInteractor : CheckoutCartDomain() {
    private var configuration: PaymentConfiguration? = null

    override fun getServiceType(): CartServiceType = CartServiceType.CONNECT

    fun setPaymentConfiguration(configuration: PaymentConfiguration) {
        this.configuration = configuration
    }

    fun addPaymentMethod(method: PaymentMethod) {
        // Adds the method only when a configuration is set and it doesn't already list the method.
        configuration?.takeUnless { method in it.paymentMethods }?.addPaymentMethod(method)
    }

    fun accountPaymentMethod(): PaymentMethod? = configuration?.paymentMethods?.firstOrNull { it.isAccount }

    override fun accountMethod(): PaymentMethod? = accountPaymentMethod()
}
