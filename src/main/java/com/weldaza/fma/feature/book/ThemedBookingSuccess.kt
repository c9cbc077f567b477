/*
 * Wraps the booking success actions in the app theme so they render under its styling.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.theme.AppTheme

@Composable
internal fun ThemedBookingSuccess(state: BookingSuccessActionState, fragment: ClassDetailFragment) {
    AppTheme { BookingSuccessContent(state, fragment) }
}
