/*
 * Holds the data a third-party payment needs (site, client, method and contact details), plus the
 * presenter and factory types that each payment provider implements.
 */
package com.weldaza.fma.feature.checkout.thirdparty

/** Who pays with a third-party method. */
data class ThirdPartyContactInfo(val email: String?, val phoneNumber: String?, val name: String? = null)

/** A third-party checkout of [siteId]'s cart for [userId] with [paymentType] ([paymentName]). */
data class ThirdPartyCheckoutConfig(
    val siteId: Int,
    val userId: String,
    val isWeb: Boolean,
    val paymentType: String,
    val paymentName: String,
    val contactInfo: ThirdPartyContactInfo,
)

/** The payment to take: its method ([paymentMethod] is the method's type) and the checkout it is for. */
data class PaymentConfig(val paymentMethod: String, val checkout: ThirdPartyCheckoutConfig)

/** What shows a payment's UI for one [PaymentConfig]. */
interface ThirdPartyPaymentPresenter {
    /**
     * The payment this presenter takes.
     */
    val config: PaymentConfig
}

/** Makes the presenter for a payment. */
interface ThirdPartyPaymentFactory {
    /**
     * Builds a new presenter on each call.
     */
    fun create(): ThirdPartyPaymentPresenter
}
