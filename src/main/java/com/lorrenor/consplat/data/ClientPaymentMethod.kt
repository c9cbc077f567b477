/*
 * Describes a client's stored payment methods. The checkout mapper labels cards from details and
 * shows the accountDetail balance for an Account method that is not selected on the cart.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/** A payment method on the client's file: type CreditCard (with [details]) or Account (with [accountDetail]). */
@Serializable
data class ClientPaymentMethod(
    val id: String? = null,
    val type: String? = null,
    val details: PaymentMethodDetails? = null,
    val accountDetail: AccountDetail? = null,
) {
    /** The cart service knows a method by its id. */
    val standardId: String? get() = id
}

/** [expiration] is "yyyy-MM". */
@Serializable
data class PaymentMethodDetails(
    val type: String? = null,
    val cardType: String? = null,
    val brand: String? = null,
    val lastFour: String? = null,
    val expiration: String? = null,
    val isDefault: Boolean? = null,
)

/**
 * A null balance leaves the mapper's account amount null.
 */
@Serializable
data class AccountDetail(val balance: Double? = null)
