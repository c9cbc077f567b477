/*
 * Wraps the booking confirmation dialog in AppTheme, building the content object inside the theme
 * block and invoking it at once.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import com.weldaza.fma.core.compose.theme.AppTheme

internal class BookingConfirmationHost(
    private val dialogState: ConfirmationDialogState,
    private val fragment: ClassDetailFragment
) {
    @Composable
    operator fun invoke() {
        AppTheme {
            BookingConfirmationDialogContent(dialogState, fragment)()
        }
    }
}
