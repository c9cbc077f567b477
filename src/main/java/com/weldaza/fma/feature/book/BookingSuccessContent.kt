package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable

/**
 * The invite option follows the view model's bookingConfirmed. isBooked takes the state's
 * addCalendarEnabled flag.
 */
@Composable
internal fun BookingSuccessContent(
    state: BookingSuccessActionState,
    fragment: ClassDetailFragment,
) {
    BookingSuccessActions(
        isBooked = state.addCalendarEnabled,
        onAddToCalendar = AddToCalendarAction(fragment),
        onInviteAFriend = InviteAFriendAction(fragment),
        showInviteAFriend = fragment.viewModelOf().bookingConfirmed
    )
}
