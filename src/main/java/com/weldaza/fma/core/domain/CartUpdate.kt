package com.weldaza.fma.core.domain

/**
 * A location's booking feature switches.
 */
data class CartUpdate(
    val isCancellationEnabled: Boolean,
    val isSpotsEnabled: Boolean,
    val isPromoEnabled: Boolean,
    val isWaitlistSettingEnabled: Boolean,
    val isRecurringEnabled: Boolean,
    val isSelfBookingEnabled: Boolean,
    val isOnlineBookingEnabled: Boolean,
    val isFamilyBookingEnabled: Boolean,
    val isGuestBookingEnabled: Boolean,
    val isSubscriberClientCheckInEnabled: Boolean = false,
    val hasMasterLocation: Boolean = false,
    val helpUrl: String = "",
    /** The check-in barcode's format name; unset gives the default format. */
    val barcodeType: String? = null,
    val isMemberDetailsVisible: Boolean = true,
    /** Cart display: items in the cart, and whether prices, quantities and tax show (the gym's defaults when unset). */
    val itemCount: Int = 0,
    val pricingEnabled: Boolean = true,
    val showQuantity: Boolean = false,
    val priceRequired: Boolean = false,
    val priceVisible: Boolean = true,
    val taxVisible: Boolean = true,
    val isProcessing: Boolean = false,
)
