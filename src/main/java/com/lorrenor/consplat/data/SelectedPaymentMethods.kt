package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * A missing paymentIntent decodes as an empty PaymentIntent, not null. [id] is the selection's own id;
 * [paymentMethodId] the selected client payment method (also read as paymentId and standardId).
 */
@Serializable
data class SelectedPaymentMethods(
    var id: String? = null,
    var paymentIntent: PaymentIntent? = PaymentIntent(),
    var paymentMethodId: String? = null,
) {
    val paymentId: String? get() = paymentMethodId
    val standardId: String? get() = paymentMethodId
}
