/*
 * States of the class booking-options sheet: ready, booked or dismissed, plus data states for the
 * livestream link, the available classes and the spot pick. Other states hold the offered passes
 * and prices, who is booking, and the picked option.
 */
package bookingoptions

import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import pricing.PricingOptionItem

/** The states of the class booking-options sheet. */
sealed class BookingOptionsState {
    object Ready : BookingOptionsState()
    object Booked : BookingOptionsState()
    /** The sheet is closed. */
    object Dismissed : BookingOptionsState()
    object UiState : BookingOptionsState()
    data class Livestream(val uri: String) : BookingOptionsState()
    data class AvailableClasses(val classIds: List<Long>) : BookingOptionsState()

    /** Who books, which spot, and the chosen pass or price. */
    data class PickASpotState(
        val state: FamilyAccountUser?,
        val subscriberId: String,
        val canPurchase: Boolean = false,
        val pricingOption: PricingOptionItem? = null,
        val isLoading: Boolean = false,
    ) : BookingOptionsState()

    /**
     * Both lists are nullable here, unlike Options, whose lists default to empty.
     */
    data class PassesAndPricing(
        val passes: List<PricingOptionItem>? = null,
        val pricingOptions: List<PricingOptionItem>? = null,
    ) : BookingOptionsState()

    /** Who is coming: the family, and a guest row when the business takes guests. */
    data class UserSelection(val users: List<FamilyAccountUser>) : BookingOptionsState()

    /** The option picked on the sheet. */
    data class Selection(val selectedOption: PricingOptionItem? = null, val isSubmitting: Boolean = false) : BookingOptionsState()

    /** The options offered on the sheet. */
    data class Options(
        val passOptions: List<PricingOptionItem> = emptyList(),
        val pricingOptions: List<PricingOptionItem> = emptyList(),
    ) : BookingOptionsState()
}
