package com.weldaza.fma.feature.book

/**
 * Data class representing the state of the booking success bottom sheet.
 *
 * This class is used to manage the visibility and visibility of various elements
 * within the booking success bottom sheet.
 *
 * @property type The type of booking state.
 * @property hideAddToCalendar Flag indicating whether the "Add to Calendar" option should be hidden.
 * @property showInviteAFriend Flag indicating whether the "Invite a Friend" option should be shown.
 * @property isAppointmentReservation Flag indicating whether the booking is an appointment reservation.
 * @property showDuration Flag indicating whether the duration of the booking should be displayed.
 * @property showStaffName Flag indicating whether the staff name associated with the booking should be displayed.
 */
data class BookingSuccessBottomSheetState(
    val type: BookingState? = null,
    val hideAddToCalendar: Boolean = false,
    val showInviteAFriend: Boolean = false,
    val isAppointmentReservation: Boolean = false,
    val showDuration: Boolean = true,
    val showStaffName: Boolean = true,
)
