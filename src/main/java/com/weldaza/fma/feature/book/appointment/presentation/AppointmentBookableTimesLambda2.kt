/*
 * Defines a composable lambda that takes PaddingValues, does not use them and emits no UI.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

internal val appointmentBookableTimesLambda2: @Composable (PaddingValues) -> Unit = {
}
