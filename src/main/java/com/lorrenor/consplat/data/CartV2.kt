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
)

/** A pricing-option line [id] bought for the service line [serviceCartId]. */
@Serializable
data class PurchaseItem(val id: String? = null, val serviceCartId: String? = null)

@Serializable
data class CartDiscount(
    val id: String? = null,
    val code: String? = null,
    val name: String? = null,
    val type: String? = null,
    val amount: Double? = null,
)

@Serializable
data class GiftCard(val id: String? = null, val code: String? = null, val amount: Double? = null)

@Serializable
data class BookingResult(val cartItemId: String? = null, val errors: List<BookingError>? = null)

@Serializable
data class BookingError(val code: String? = null, val message: String? = null)

@Serializable
data class CartTotals(
    val subTotal: Double? = null,
    val discountTotal: Double? = null,
    val taxTotal: Double? = null,
    val serviceFee: Double? = null,
    val totalCredit: Double? = null,
    val totalAmount: Double? = null,
    val totalDetails: TotalDetails? = null,
)

@Serializable
data class TotalDetails(
    val paymentSourceDetails: List<PaymentSourceDetails>? = null,
    val discounts: List<CartDiscount>? = null,
)

/** The amount one payment source (type PaymentMethod or GiftCard) covers. */
@Serializable
data class PaymentSourceDetails(
    val paymentSourceId: String? = null,
    val paymentSourceType: String? = null,
    val amount: Double? = null,
)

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
)

/** A payment type the business takes; credit cards name their [cardType]. */
@Serializable
data class AcceptedPaymentMethod(val type: String? = null, val cardType: String? = null)

@Serializable
data class ServicePasses(val cartItemId: String? = null, val passIds: List<String> = emptyList())

@Serializable
data class StaffReference(val id: String? = null, val name: String? = null)
