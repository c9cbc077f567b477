package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable

/**
 * Add to calendar is offered for a booked class when the calendar is enabled; the invite option
 * follows the state's showInviteAFriend.
 */
@Composable
internal fun BookingSuccessContent(
    state: BookingSuccessActionState,
    fragment: ClassDetailFragment,
) {
    BookingSuccessActions(
        isBooked = state.isBooked && state.addCalendarEnabled,
        onAddToCalendar = AddToCalendarAction(fragment),
        onInviteAFriend = InviteAFriendAction(fragment),
        showInviteAFriend = state.showInviteAFriend
    )
}
