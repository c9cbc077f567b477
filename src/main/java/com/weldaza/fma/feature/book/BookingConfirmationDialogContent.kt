/*
 * Shows the booking success dialog, sending dismiss to a handler that logs and refreshes the
 * header, and confirm to a post-booking refresh handler.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable

internal class BookingConfirmationDialogContent(
    private val dialogState: ConfirmationDialogState,
    private val fragment: ClassDetailFragment
) {
    @Composable
    operator fun invoke() {
        BookingSuccessDialog(
            dialogState = dialogState,
            onDismiss = BookingConfirmationDismissHandler(fragment),
            onConfirm = BookingConfirmationResultHandler(fragment)
        )
    }
}
