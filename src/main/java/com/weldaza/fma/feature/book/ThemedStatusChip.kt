/*
 * Draws the booking status chip inside the app theme.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.theme.AppTheme

@Composable
internal fun ThemedStatusChip(status: BookingStatus) {
    AppTheme { StatusChipContent(status) }
}
