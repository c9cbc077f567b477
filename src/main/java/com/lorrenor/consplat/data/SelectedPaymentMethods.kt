package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * A missing paymentIntent decodes as an empty PaymentIntent, not null.
 */
@Serializable
data class SelectedPaymentMethods(
    var id: String? = null,
    var paymentIntent: PaymentIntent? = PaymentIntent()
)
