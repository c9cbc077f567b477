/*
 * Draws the class booking bottom sheet, switching its content with an animation according to a
 * BookingOptionsState: picking who comes (with a guest row), the options summary with a confirm
 * button, or the list of passes and prices. All actions go out through callbacks, and each pass or
 * price tap becomes a ClassBookingSheetEvent. The guest row is recognised only by the fixed
 * GUEST_USER_ID, which guestUser assigns and isGuest checks.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.foundation.border
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import booking.ClassBookingSheetEvent
import bookingoptions.BookingOptionsState
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import pricing.PricingOptionItem

/** The id of the "someone else" row: a guest the user names, who is not in the family. */
internal val GUEST_USER_ID = IdentityUserId("guest")

/**
 * A row is the guest exactly when its id equals GUEST_USER_ID, which every row made by guestUser
 * has.
 */
internal val FamilyAccountUser.isGuest: Boolean get() = identityUserId == GUEST_USER_ID

/** A guest must be named before the booking can go ahead. */
internal val FamilyAccountUser.needsGuestDetails: Boolean get() = isGuest

/** The guest row, labelled [label]. */
fun guestUser(label: String) = FamilyAccountUser(GUEST_USER_ID, label, "", isSelf = false, isRestricted = false)

/**
 * Writes straight into the caller's remembered state, so a composable that reads it recomposes.
 */
internal fun setFirstName(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The same as setFirstName, but for the flag that opens or closes the guest input.
 */
internal fun setGuestInputExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/** One person of the select-user list. */
@Composable
internal fun UserRow(name: String, user: FamilyAccountUser) {
    // Surrounding whitespace in the name is trimmed. Restricted users are drawn at 40% opacity,
    // and this row itself handles no clicks.
    Text(
        text = name.trim(),
        style = MaterialTheme.typography.body1,
        color = if (user.isRestricted) MaterialTheme.colors.onSurface.copy(alpha = 0.4f) else MaterialTheme.colors.onSurface,
        modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp, horizontal = 8.dp),
    )
}

/**
 * A bordered, single-line text field with a placeholder, used for the guest's details.
 */
@Composable
internal fun ClassBookingTextField(
    value: String,
    placeholderText: String,
    onValueChanged: (String) -> Unit,
    keyboardOptions: KeyboardOptions,
    keyboardActions: KeyboardActions,
    modifier: Modifier = Modifier,
) {
    // The outer padding leaves 8dp above the border, and the inner 12dp pads the text inside it.
    // decorationBox draws the placeholder only while the value is empty and then always draws
    // field(), so the text and cursor still appear.
    BasicTextField(
        value = value,
        onValueChange = onValueChanged,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        textStyle = MaterialTheme.typography.body1,
        modifier = modifier.fillMaxWidth().padding(top = 8.dp).border(1.dp, MaterialTheme.colors.onSurface.copy(alpha = 0.3f)).padding(12.dp),
        decorationBox = { field -> if (value.isEmpty()) Text(placeholderText, color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f)); field() },
    )
}

/** The class booking sheet: who is coming, the booking options, or the passes and prices to pick from. */
@Composable
fun ClassBookingBottomSheets(
    viewState: BookingOptionsState,
    onShowUserSelectionClick: () -> Unit = ClassBookingBottomSheet1,
    onShowPOPassesPicker: () -> Unit = ClassBookingBottomSheet2,
    onUserSelected: (IdentityUserId) -> Unit = ClassBookingBottomSheet3,
    onBackPressed: () -> Unit = ClassBookingBottomSheet4,
    onSheetEvent: (ClassBookingSheetEvent) -> Unit = ClassBookingBottomSheet5,
    onPrimaryButtonClick: () -> Unit = ClassBookingBottomSheet6,
    onGuestNamed: (String, String) -> Unit = { _, _ -> },
) {
    // A new viewState value runs ClassBookingBottomSheetTransition. Inside, the branches read the
    // lambda's state, because during a transition the outgoing content must keep showing the old
    // state, not viewState.
    AnimatedContent(targetState = viewState, transitionSpec = ClassBookingBottomSheetTransition, label = "bookingOptions") { state ->
        Column(Modifier.padding(16.dp)) {
            // Any other state leaves only the padded, empty column.
            when (state) {
                is BookingOptionsState.UserSelection ->
                    ClassBookingSelectUser(state.users, onBackPressed, onUserSelected, onGuestNamed)
                is BookingOptionsState.PickASpotState ->
                    ClassBookingOptionsBottomSheet(state, onShowUserSelectionClick, onShowPOPassesPicker, onBackPressed, onPrimaryButtonClick)
                is BookingOptionsState.PassesAndPricing -> PassesAndPricingList(state, onSheetEvent)
                else -> Unit
            }
        }
    }
}

/** Who is coming: a header with a back arrow, then one row per person; the guest row asks for a name. */
@Composable
fun ClassBookingSelectUser(
    users: List<FamilyAccountUser>,
    onBackPressed: () -> Unit,
    onUserSelected: (IdentityUserId) -> Unit,
    onGuestNamed: (String, String) -> Unit,
) {
    // Remembered once for the whole list and handed to every item, so all rows share one expanded
    // flag for the guest input.
    val guestInputExpanded = remember { mutableStateOf(false) }
    // Capped at 520dp, so a long family list scrolls inside the sheet instead of growing it.
    LazyColumn(Modifier.heightIn(max = 520.dp)) {
        // The header is the list's first item, so it scrolls away together with the rows.
        item { with(ClassBookingSelectUserRow(onBackPressed)) { renderUserRow() } }
        items(users.size, contentType = ClassBookingSelectUserItemKey(users)) { i ->
            ClassBookingSelectUserItem(users, guestInputExpanded, onUserSelected, users, onGuestNamed)(this, i)
        }
    }
}

/** Who books and how they pay, then the confirm button (off while no pass or price is chosen). */
@Composable
fun ClassBookingOptionsBottomSheet(
    state: BookingOptionsState.PickASpotState,
    onUserClick: () -> Unit = ClassBookingOptionsBottomSheet1,
    onOptionClick: () -> Unit = ClassBookingOptionsBottomSheet2,
    onBackClick: () -> Unit = ClassBookingOptionsBottomSheet3,
    onConfirm: () -> Unit = ClassBookingOptionsBottomSheet4Action,
) {
    // The title also acts as the back control, calling onBackClick when tapped.
    Text(stringResource(R.string.booking_options_title), style = MaterialTheme.typography.h6, modifier = Modifier.clickable(onClick = onBackClick))
    // No person row is shown while state.state is null. When present, the row opens the user
    // selection through onUserClick.
    state.state?.let { Text(it.displayName.trim(), modifier = Modifier.fillMaxWidth().clickable(onClick = onUserClick).padding(vertical = 12.dp)) }
    // Separates the person from the payment option.
    ListItemDivider()
    // With no pricing option chosen there is no option row to tap, and the button below stays off.
    state.pricingOption?.let { OptionRow(it, onOptionClick) }
    // For example, a chosen option while isLoading is true still gives false, so confirm cannot be
    // pressed twice during a request.
    val enabled = state.pricingOption != null && !state.isLoading
    // Spans the width, 16dp below the option.
    BrandButton(onClick = onConfirm, enabled = enabled, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
        // The label is given the same enabled flag as the button, so both always agree.
        with(BrandButtonLabel(enabled)) { Content() }
    }
}

/**
 * Shows the passes first and then the prices, each as a tappable row under the options title.
 */
@Composable
private fun PassesAndPricingList(state: BookingOptionsState.PassesAndPricing, onSheetEvent: (ClassBookingSheetEvent) -> Unit) {
    Text(stringResource(R.string.booking_options_title), style = MaterialTheme.typography.h6)
    // A pass row sends its id with isClientService true and isDropIn false. A null list gives no
    // rows.
    state.passes.orEmpty().forEach { OptionRow(it) { onSheetEvent(ClassBookingSheetEvent(it.id, isClientService = true, isDropIn = false)) } }
    // A price row sends the opposite flags: isClientService false and isDropIn true.
    state.pricingOptions.orEmpty().forEach { OptionRow(it) { onSheetEvent(ClassBookingSheetEvent(it.id, isClientService = false, isDropIn = true)) } }
}

/** A pass (with the classes left on it) or a price. */
@Composable
private fun OptionRow(item: PricingOptionItem, onClick: () -> Unit) {
    // Items with a rate show "name · rate". Without a rate the item is shown as a pass with its
    // classes left, e.g. a null rate and 4 classes left use the pass string with the name and 4.
    val text = item.rate?.let { "${item.name} · $it" }
        ?: stringResource(R.string.booking_options_pass, item.name, item.totalClassesLeft)
    // The whole width is tappable, with 12dp of vertical padding.
    Text(text, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp))
}
