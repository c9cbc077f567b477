/*
 * Defines a parameterless composable lambda that draws FilterDatePickerToolbar with fixed literal
 * arguments each time it composes.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.runtime.Composable
import com.weldaza.fma.feature.book.FilterDatePickerToolbar

internal val appointmentBookableTimesLambda3: @Composable () -> Unit = {
	FilterDatePickerToolbar("Massage", true, 2)
}
