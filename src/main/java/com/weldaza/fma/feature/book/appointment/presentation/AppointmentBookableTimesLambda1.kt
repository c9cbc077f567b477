/*
 * Defines a parameterless composable lambda whose body emits no UI when it is composed.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.runtime.Composable

internal val appointmentBookableTimesLambda1: @Composable () -> Unit = {
}
