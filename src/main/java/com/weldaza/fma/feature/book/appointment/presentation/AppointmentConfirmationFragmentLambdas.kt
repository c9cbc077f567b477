/*
 * Holds three composable lambdas in a singleton: an empty parameterless one, an empty one taking
 * PaddingValues, and one that draws BookToolbar.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import com.weldaza.fma.feature.book.BookToolbar

object AppointmentConfirmationFragmentLambdas {

    val lambda1: @Composable () -> Unit = { }
    val lambda2: @Composable (PaddingValues) -> Unit = { }
    val lambda3: @Composable () -> Unit = {
        BookToolbar()
    }
}
