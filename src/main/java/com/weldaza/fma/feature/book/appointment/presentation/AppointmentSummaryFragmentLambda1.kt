/*
 * Defines a parameterless composable lambda that emits no UI when it is composed.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.runtime.Composable

internal val appointmentSummaryFragmentLambda1: @Composable () -> Unit = {
	// No-op
}
