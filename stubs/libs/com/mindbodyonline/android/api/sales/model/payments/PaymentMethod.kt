// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.android.api.sales.model.payments

import java.math.BigDecimal

/** A way to pay: [type] is CreditCard, Account, GiftCard or an alternate payment's name. */
data class PaymentMethod(
    val paymentMethodTypeId: Int,
    val name: String,
    val type: String,
    val balance: BigDecimal? = null,
    var uniqueIdentifier: String? = null,
    val cardLastFour: String? = null,
    val externalId: String? = null,
    val token: String? = null,
) {
    val isExchangeCard: Boolean get() = type == "ExchangeCard"
    val isGiftCard: Boolean get() = type == "GiftCard"
    val isCreditCard: Boolean get() = type == "CreditCard"
    val isAccount: Boolean get() = type == "Account"
    val isAlternatePayment: Boolean get() = !isGiftCard && !isCreditCard && !isAccount && !isExchangeCard
}
