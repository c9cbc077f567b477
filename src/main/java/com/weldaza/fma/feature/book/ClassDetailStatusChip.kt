/*
 * Shows a booking status as its label, passing the status through unchanged.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable

@Composable
fun ClassDetailStatusChip(status: BookingStatus) {
    BookingStatusLabel(status)
}
