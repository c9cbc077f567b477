/*
 * Defines a parameterless composable lambda whose only content is BookSummaryToolbar, called with
 * no arguments.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.runtime.Composable
import com.weldaza.fma.feature.book.BookSummaryToolbar

internal val appointmentSummaryFragmentLambda3: @Composable () -> Unit = {
	BookSummaryToolbar()
}
