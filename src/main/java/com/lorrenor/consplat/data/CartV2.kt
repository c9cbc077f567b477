/*
 * Defines the serializable shape of a cart and its parts. Nearly every field is nullable or
 * defaulted, so missing keys decode to null or empty and readers must handle both. Several classes
 * add getters that only alias another field under a second name and hold no state of their own.
 * CartTotals derives the amount still due from the payment source details.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * A cart with its lines, discounts, payments, totals and the reference data its lines point at.
 * Lists default to empty, so absent keys decode.
 */
@Serializable
data class CartV2(
    val id: String? = null,
    val status: String = "",
    val challengeUrl: String? = null,
    val items: List<Items> = emptyList(),
    val purchaseItems: List<PurchaseItem> = emptyList(),
    val discounts: List<CartDiscount> = emptyList(),
    val giftCards: List<GiftCard> = emptyList(),
    val selectedPaymentMethods: List<SelectedPaymentMethods> = emptyList(),
    val bookingResults: List<BookingResult> = emptyList(),
    val totals: CartTotals? = null,
    val referenceDetails: ReferenceDetails? = null,
) {
    // Other names the cart's readers use for the same fields.
    val cartDiscounts: List<CartDiscount> get() = discounts

    /** Lines the cart can't book as they stand: those whose booking failed. */
    val issues: List<BookingResult> get() = bookingResults.filter { !it.errors.isNullOrEmpty() }
}

/** A pricing-option line [id] bought for the service line [serviceCartId]. */
@Serializable
data class PurchaseItem(val id: String? = null, val serviceCartId: String? = null)

/**
 * One applied discount; the checkout mapper shows only the first discount's code.
 */
@Serializable
data class CartDiscount(
    val id: String? = null,
    val code: String? = null,
    val name: String? = null,
    val type: String? = null,
    val amount: Double? = null,
)

/**
 * Also used inside ReferenceDetails, so the same shape appears at both levels.
 */
@Serializable
data class GiftCard(val id: String? = null, val code: String? = null, val amount: Double? = null)

/**
 * issues counts a result only when errors has at least one entry; a null or empty errors list is
 * not an issue.
 */
@Serializable
data class BookingResult(val cartItemId: String? = null, val errors: List<BookingError>? = null)

@Serializable
data class BookingError(val code: String? = null, val message: String? = null)

/**
 * amountDue subtracts every source amount from totalAmount, counting null as 0. For example, a
 * total of 50.0 with sources 20.0 and null leaves 30.0. No totalAmount gives null, and no source
 * list leaves the whole total.
 */
@Serializable
data class CartTotals(
    val subTotal: Double? = null,
    val discountTotal: Double? = null,
    val taxTotal: Double? = null,
    val serviceFee: Double? = null,
    val totalCredit: Double? = null,
    val totalAmount: Double? = null,
    val totalDetails: TotalDetails? = null,
) {
    val total: Double? get() = totalAmount
    val grandTotal: Double? get() = totalAmount

    /** What is left to pay: the total less what the payment sources cover. */
    val amountDue: Double? get() = totalAmount?.let { it - totalDetails?.paymentSourceDetails.orEmpty().sumOf { s -> s.amount ?: 0.0 } }
    val details: TotalDetails? get() = totalDetails
}

/**
 * paymentSourceDetails is what amountDue and the mapper's source sums read; null and empty both
 * mean no source covers anything.
 */
@Serializable
data class TotalDetails(
    val paymentSourceDetails: List<PaymentSourceDetails>? = null,
    val discounts: List<CartDiscount>? = null,
    val fees: List<CartFee>? = null,
) {
    val paymentSources: List<PaymentSourceDetails>? get() = paymentSourceDetails
}

/** A service fee on the cart. */
@Serializable
data class CartFee(val name: String? = null, val description: String? = null, val amount: Double? = null)

/** The amount one payment source (type PaymentMethod or GiftCard) covers. */
@Serializable
data class PaymentSourceDetails(
    val paymentSourceId: String? = null,
    val paymentSourceType: String? = null,
    val amount: Double? = null,
) {
    val type: String? get() = paymentSourceType
    val paymentMethodId: String? get() = paymentSourceId
}

/**
 * The lookup data that cart lines point at by id. Every list may be null, and
 * accountPaymentMethods stays null, rather than becoming empty, when clientPaymentMethods is null.
 */
@Serializable
data class ReferenceDetails(
    val businessLocation: BusinessLocation? = null,
    val clientPaymentMethods: List<ClientPaymentMethod>? = null,
    val acceptedPaymentMethods: List<AcceptedPaymentMethod>? = null,
    val referencedPricingOptions: List<PricingOption>? = null,
    val servicePricingOptions: List<ServicePricingOptions>? = null,
    val servicePasses: List<ServicePasses>? = null,
    val passDetails: List<PassDetails>? = null,
    val serviceReferences: List<ServiceReference>? = null,
    val staff: List<StaffReference>? = null,
    val cancellationPolicies: List<ServiceGroupCancellationPolicy>? = null,
    val giftCards: List<GiftCard>? = null,
) {
    val pricingOptions: List<PricingOption>? get() = referencedPricingOptions
    val accountPaymentMethods: List<ClientPaymentMethod>? get() = clientPaymentMethods?.filter { it.type == "Account" }
}

/** A payment type the business takes; credit cards name their [cardType]. */
@Serializable
data class AcceptedPaymentMethod(val type: String? = null, val cardType: String? = null)

/**
 * Pass ids usable for one cart line; passIds decodes to empty when absent.
 */
@Serializable
data class ServicePasses(val cartItemId: String? = null, val passIds: List<String> = emptyList())

@Serializable
data class StaffReference(val id: String? = null, val name: String? = null)
