/*
 * Defines a composable lambda that builds AppointmentBookableTimesScreen from the date-picker
 * toolbar lambda and the no-results content lambda in this package.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.runtime.Composable

internal val appointmentBookableTimesLambda5: @Composable () -> Unit = {
	AppointmentBookableTimesScreen(
		topBar = appointmentBookableTimesLambda3,
		content = appointmentBookableTimesLambda4
	)
}
