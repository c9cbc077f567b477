/*
 * Row model of the pricing sheet, with computed aliases over its fields for the sheet's views.
 */
package booking

import com.weldaza.fma.feature.book.appointment.presentation.model.PricingOptionDurationType

/**
 * A pass of the client's or a pricing option to buy, as the pricing sheet lists it: [price] at the right,
 * under it the sessions it holds and its expiry ([priceComment] for a pass, [expires] in [durationType] units
 * for an option).
 */
data class PricingOptionItem(
    val id: String,
    val name: String,
    val price: String,
    val priceComment: String? = null,
    val creditsUsed: Int = 0,
    val creditsRemaining: Int? = null,
    val durationType: PricingOptionDurationType = PricingOptionDurationType.UNKNOWN,
    val expires: String? = null,
    val isSelected: Boolean = false,
) {
    val serviceId: String get() = id
    val pricePerClass: String get() = price
    /**
     * Gives remaining credits when known and otherwise the credits used, e.g. null remaining and 3
     * used gives 3.
     */
    val numberOfClasses: Int get() = creditsRemaining ?: creditsUsed
    val classesText: String? get() = priceComment
    /** Shown beside the sessions only when the sheet gives no price of its own. */
    val amount: String? get() = null
    /**
     * Null when expires is missing or not a whole number, e.g. "30" gives 30 but "30 days" gives
     * null.
     */
    val durationValue: Int? get() = expires?.toIntOrNull()
}
