/*
 * On confirmation, marks the fragment's booking state view model as refreshed, then triggers the
 * fragment's post-booking refresh.
 */
package com.weldaza.fma.feature.book

internal class BookingConfirmationResultHandler(
    private val fragment: ClassDetailFragment
) : (BookingState) -> Unit {
    override fun invoke(state: BookingState) {
        ClassDetailFragment.getBookingStateViewModel(fragment).setRefreshed(true)
        ClassDetailFragment.refreshAfterBooking(fragment)
    }
}
