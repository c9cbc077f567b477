/*
 * Maps the backend's payment type strings to the icon and name resources used to show them.
 */
package com.weldaza.fma.model.payment

import com.weldaza.fma.R

/** How a kind of payment is shown: the [paymentType] it matches, its icon and its name. */
enum class PaymentMethodUIData(val paymentType: String, val iconResource: Int, val methodName: Int) {
    CREDIT_CARD("CreditCard", R.drawable.ic_card_generic, R.string.payment_method_card),
    ACCOUNT("Account", R.drawable.ic_card_generic, R.string.payment_method_account),
    WALLET("Wallet", R.drawable.ic_card_generic, R.string.payment_method_apple_pay);

    /**
     * Matching drops whitespace and ignores case, so "credit card" finds CREDIT_CARD; a null or
     * unknown type gives null.
     */
    companion object {
        /** The data for a payment [type], or null for a type shown another way. */
        fun getPaymentMethodUIData(type: String?): PaymentMethodUIData? =
            values().firstOrNull { it.paymentType.equals(type?.filterNot { c -> c.isWhitespace() }, ignoreCase = true) }
    }
}
