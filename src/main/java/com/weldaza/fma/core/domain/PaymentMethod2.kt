/*
 * A closed set of payment methods, so checkout code can branch on each kind. Cards carry a Date
 * expiration, while the gift card's expiration and the account's maxLateBalance are kept as text.
 */
package com.weldaza.fma.core.domain

import java.math.BigDecimal
import java.util.Date

/** A stored way to pay: a card (masked or on file), a gift card, or the client's account. */
sealed class PaymentMethod2 {
    data class CreditCardWithMask(
        val name: String,
        val cardHolder: String,
        val lastFourDigits: String,
        val expiration: Date,
        val cardType: String,
        val cardNumber: String,
    ) : PaymentMethod2()

    /**
     * A stored card is known by both cardId and clientCreditCardId.
     */
    data class CreditCard(
        val cardId: String,
        val clientCreditCardId: String,
        val lastFourDigits: String,
        val cardHolder: String,
        val expiration: Date,
        val cardType: String,
    ) : PaymentMethod2()

    data class GiftCard(
        val name: String,
        val balance: BigDecimal,
        val expiration: String,
        val cardNumber: String,
    ) : PaymentMethod2()

    /**
     * The balance is a BigDecimal, so money sums avoid binary rounding.
     */
    data class Account(
        val name: String,
        val balance: BigDecimal,
        val maxLateBalance: String,
        val status: String,
    ) : PaymentMethod2()
}
