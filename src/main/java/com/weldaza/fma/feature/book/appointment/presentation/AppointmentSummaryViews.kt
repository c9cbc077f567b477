/*
 * Draws the appointment booking screens in Compose: frames with a top bar, the summary of the cart
 * before booking, the note line and note sheet, and the service sheet. The summary takes its
 * lines, total, note and cancellation policy from the ReadyContent inside the view state. It hands
 * every tap back to the caller through a lambda, so it holds no state of its own. Only the note
 * sheet remembers text, and only while it is being edited. The pricing sheet opens on a fragment,
 * and the client's passes and the options to buy are passed straight through to
 * showServicesBottomSheet.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import analytics.AnalyticsLogger
import appointmentsummary.AppointmentSummaryViewState
import appointmentsummary.ReadyContent
import booking.ClassBookingSheetEvent
import booking.PricingOptionItem
import checkoutdata.CartUiModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.appointment.domain.model.PendingServiceData
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.showServicesBottomSheet
import V0.PriceState
import V0.ServiceItem2
import appointmentsummary.NoteText

/** The appointment screens' frame: a top bar over the content. */
@Composable
fun AppointmentScaffold(scaffoldState: ScaffoldState, topBar: @Composable () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    Scaffold(scaffoldState = scaffoldState, topBar = topBar, content = content)
}

/**
 * The times screen's frame with no ScaffoldState from the caller, so Scaffold remembers its own
 * and nothing outside can show a snackbar in it.
 */
@Composable
fun AppointmentBookableTimesScreen(topBar: @Composable () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    Scaffold(topBar = topBar, content = content)
}

/** The services the summary is for: the chosen service. */
fun PendingServiceData.itemList(): List<String> = listOfNotNull(serviceName)

/**
 * Logs a screen view under the name screen, with action and context as its two attributes. Because
 * action is typed Any, whatever value is given goes to log unchanged.
 */
fun AnalyticsLogger.logScreen(action: Any, context: String, screen: String) =
    log(screen, com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType.SCREEN_VIEW, "action" to action, "context" to context)

/** The pricing sheet for one cart line: the client's passes, then the options to buy. */
fun showPricingOptions(
    fragment: Fragment,
    options: List<PricingOptionItem>,
    passes: List<PricingOptionItem>,
    itemId: String?,
    onClick: (ClassBookingSheetEvent) -> Unit,
) = fragment.showServicesBottomSheet(options, passes, onClick)

/**
 * The summary: each line with how it is paid (a tap opens the choice), the total, the note, the cancellation
 * policy and the book button; a spinner while it loads or books.
 */
@Composable
fun AppointmentSummaryView(
    uiState: AppointmentSummaryViewState,
    checkoutState: CartUiModels.CartSummaryDetailsUi,
    items: List<String>,
    onPricingLabelClick: (String) -> Unit,
    onNoteLabelClick: () -> Unit,
    onErrorBtnClick: () -> Unit,
) {
    // Ready and ContinueLoading both carry content, but Loading has none. For Loading the elvis
    // returns early with the item names and a spinner instead of the summary.
    val content: ReadyContent = when (uiState) {
        is AppointmentSummaryViewState.Ready -> uiState.content
        is AppointmentSummaryViewState.ContinueLoading -> uiState.content
        AppointmentSummaryViewState.Loading -> null
    } ?: return Column(Modifier.padding(24.dp)) {
        // While loading, only the names passed in as items show. From PendingServiceData.itemList
        // that is one name, or none when serviceName is null.
        items.forEach { Text(it, style = MaterialTheme.typography.h6) }
        CircularProgressIndicator()
    }
    // The whole summary scrolls as one column, so the book button at the end stays reachable
    // however many lines, fees and notes come before it.
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
        (checkoutState.location as? CartUiModels.CheckoutLocation.Named)?.let { Text(it.name, style = MaterialTheme.typography.caption) }
        // These are the cart's lines. Each shows its name, then a row with the chosen option (or a
        // prompt to choose) and that option's price, then a divider.
        content.items.items.forEach { line ->
            Text(line.name, style = MaterialTheme.typography.subtitle1)
            // The row takes taps only when the line has at least one option, and a tap passes the
            // line's cartItemId back so the caller knows which line's payment to change. With zero
            // options the row is still drawn but ignores taps.
            Row(
                Modifier.fillMaxWidth().clickable(enabled = line.selectedOptionsCount > 0) { onPricingLabelClick(line.cartItemId) }
                    .padding(vertical = 8.dp),
            ) {
                // weight(1f) gives the option name all the width the price leaves, so the price
                // stays at the right edge; the total row below uses the same layout.
                Column(Modifier.weight(1f)) {
                    // When no option has been chosen yet, a prompt to choose stands in for its
                    // name.
                    Text(line.selectedOptionName ?: stringResource(R.string.appointment_summary_choose))
                    Text(
                        stringResource(R.string.appointment_summary_options, line.selectedOptionsCount),
                        style = MaterialTheme.typography.caption,
                    )
                }
                Text(line.selectedOptionPrice)
            }
            Divider()
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
            Text(stringResource(R.string.appointment_summary_total), Modifier.weight(1f), fontWeight = FontWeight.Bold)
            Text(content.totalPrice, fontWeight = FontWeight.Bold)
        }
        // This calls the note overload below, which has the same name but different parameters and
        // draws the note (if any) with its add or edit button.
        AppointmentSummaryView(appointmentNote = content.noteText, onAddNoteTapped = onNoteLabelClick)
        // When there is no cancellation policy, the whole block, title included, is left out.
        content.summaryDetails.cancellationPolicy?.let { policy ->
            Text(stringResource(R.string.appointment_cancellation_title), fontWeight = FontWeight.Bold)
            // Cases are checked in order. If clients can't cancel online, that text wins;
            // otherwise the cut-off line shows only when cutOffDate is non-empty, so an empty date
            // gives no line whatever cutOffTime holds.
            if (!policy.allowsClientsToCancelAppointments) {
                Text(stringResource(R.string.appointment_cancellation_not_online))
            } else if (policy.cutOffDate.isNotEmpty()) {
                Text(stringResource(R.string.appointment_cancellation_until, policy.cutOffDate, policy.cutOffTime))
            }
            // The two fees show independently of the cases above, each only when present.
            policy.lateCancelFee?.let { Text(stringResource(R.string.appointment_cancellation_late_fee, it)) }
            policy.earlyCancelFee?.let { Text(stringResource(R.string.appointment_cancellation_early_fee, it)) }
        }
        content.summaryDetails.description?.let { Text(it, style = MaterialTheme.typography.caption) }
        Spacer(Modifier.padding(8.dp))
        // While booking goes on (ContinueLoading), a spinner takes the button's place, so it can't
        // be tapped a second time.
        if (uiState is AppointmentSummaryViewState.ContinueLoading) {
            CircularProgressIndicator()
        } else {
            // The label depends on isCtaAvailable: book when true, book-and-pay-later when false.
            // Either way the tap calls onErrorBtnClick.
            Button(onClick = onErrorBtnClick, modifier = Modifier.fillMaxWidth()) {
                Text(
                    stringResource(
                        if (content.isCtaAvailable) R.string.appointment_summary_book else R.string.appointment_summary_book_pay_later,
                    ),
                )
            }
        }
    }
}

/** The note line: the note given, with edit, or add a note. */
@Composable
fun AppointmentSummaryView(appointmentNote: NoteText, onAddNoteTapped: () -> Unit) {
    // A blank note counts as none; for example "  " gives null, so no empty text line is drawn and
    // the button offers to add rather than edit.
    val note = (appointmentNote as? NoteText.Note)?.text?.takeIf { it.isNotBlank() }
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        note?.let { Text(it) }
        TextButton(onClick = onAddNoteTapped) {
            // The label follows whether a note is present, but the tap always calls
            // onAddNoteTapped.
            if (note == null) AppointmentSummaryViewLambdas.lambda1(this) else AppointmentSummaryViewLambdas.lambda2(this)
        }
    }
}

/** The note sheet: the note so far, editable, and save. */
@Composable
fun NoteBottomSheet(notes: String, onSaveClick: (String) -> Unit = {}) {
    // remember has no key, so the text is seeded from notes only once and keeps what is typed
    // across recompositions. A later change of notes doesn't reset it while the sheet stays in
    // composition.
    var text by remember { mutableStateOf(notes) }
    Column(Modifier.padding(16.dp)) {
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            label = { Text(stringResource(R.string.appointment_notes)) },
            modifier = Modifier.fillMaxWidth(),
        )
        // Save hands back the edited text, not the notes the sheet opened with.
        Button(onClick = { onSaveClick(text) }, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.appointment_note_save)) }
    }
}

/**
 * The same sheet under another name, except onSaveClick has no default and must be given.
 */
@Composable
fun AddNoteBottomSheet(note: String, onSaveClick: (String) -> Unit) = NoteBottomSheet(note, onSaveClick)

/** A service with its description and price, who it is for, and the book button. */
@Composable
fun ServiceBottomSheet(service: State<ServiceItem2>, forUser: State<String?>, onBookClick: () -> Unit = {}) {
    Column(Modifier.padding(16.dp)) {
        AppointmentServiceBottomSheetsLambdas.lambda1()
        // Reading service.value and forUser.value during composition makes the sheet recompose
        // whenever either State changes.
        Text(service.value.name, style = MaterialTheme.typography.h6)
        service.value.description?.let { Text(it) }
        (service.value.priceState as? PriceState.Amount)?.let { Text(it.formattedAmount) }
        // The booking-for line shows only when there is a name to put in it.
        forUser.value?.let { Text(stringResource(R.string.appointment_booking_for, it)) }
        Button(onClick = onBookClick, modifier = Modifier.fillMaxWidth()) { AppointmentServiceBottomSheetsLambdas.lambda2(this) }
    }
}
