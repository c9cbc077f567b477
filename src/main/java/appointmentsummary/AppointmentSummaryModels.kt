/*
 * Models of the appointment summary screen: one-shot events, the view state, and the ready content
 * it draws, with the cancellation policy, the note and priced line items. ContinueLoading keeps
 * the last ReadyContent, so the summary stays on screen while work runs.
 */
package appointmentsummary

import com.weldaza.fma.feature.book.appointment.presentation.model.PricingOptionDurationType

/** What the summary asks its screen to do. */
sealed class AppointmentSummaryEvent {
    data class ShowError(val error: Throwable) : AppointmentSummaryEvent()
    /** The client may not book here; [message] says why. */
    data class Blocked(val message: String?) : AppointmentSummaryEvent()
    /** The client's record misses what the business needs: [missingFields]. */
    data class NotEligible(val missingFields: List<String>) : AppointmentSummaryEvent()
}

sealed class AppointmentSummaryViewState {
    object Loading : AppointmentSummaryViewState()
    data class Ready(val content: ReadyContent) : AppointmentSummaryViewState()
    /** A booking or checkout is under way over the summary last shown. */
    data class ContinueLoading(val content: ReadyContent) : AppointmentSummaryViewState()
}

data class ReadyContent(
    val noteText: NoteText,
    val summaryDetails: SummaryDetails,
    val totalPrice: String,
    val items: SummaryLineItems,
    val isCtaAvailable: Boolean,
)

data class SummaryDetails(val cancellationPolicy: CancellationPolicy?, val description: String?)

/** The cancellation policy, its cut-off written in the location's zone. */
data class CancellationPolicy(
    val allowsClientsToCancelAppointments: Boolean,
    val cutOffDate: String,
    val cutOffTime: String,
    val lateCancelFee: String?,
    val earlyCancelFee: String?,
)

sealed class NoteText {
    data class Note(val text: String? = null) : NoteText()
    object Empty : NoteText()
}

data class SummaryLineItems(val items: List<SummaryLineItem>)

/** A service line with the option or pass chosen to pay for it, and how many there are to choose from. */
data class SummaryLineItem(
    val name: String,
    val cartItemId: String,
    val selectedOptionName: String?,
    val selectedOptionsCount: Int,
    val selectedOptionPrice: String,
    val selectedOptionIsPass: Boolean,
)

/**
 * Matches each entry name ignoring case, so a lower-case name finds its upper-case entry. Null or
 * any unmatched string gives UNKNOWN instead of throwing as valueOf would.
 */
fun fromValue(value: String?): PricingOptionDurationType =
    PricingOptionDurationType.entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: PricingOptionDurationType.UNKNOWN
