/*
 * Helpers for the appointment screen: leaving it through the navigation back stack, and showing a
 * booking error in a dialog.
 */
package com.weldaza.fma.feature.book

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.weldaza.fma.R

/** Leaves the appointment screen: back to the one before it, or out of the booking flow when it was the first. */
fun Fragment.closeAppointmentDetail() {
    // popBackStack returns false when there is nothing to pop, so the host activity is finished
    // instead.
    if (!findNavController().popBackStack()) activity?.finish()
}

/** Tells the user why the appointment can't go on. */
fun showAppointmentDetailError(message: String?, fragment: Fragment) {
    // A null message falls back to the generic booking-failed text, and OK only dismisses the
    // dialog.
    AlertDialog.Builder(fragment.requireContext())
        .setMessage(message ?: fragment.getString(R.string.appointment_booking_failed))
        .setPositiveButton(R.string.button_ok, null)
        .show()
}
