/*
 * Draws the booking status as a chip, forwarding the status unchanged.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable

@Composable
internal fun StatusChipContent(status: BookingStatus) {
    BookingStatusChip(status = status)
}
