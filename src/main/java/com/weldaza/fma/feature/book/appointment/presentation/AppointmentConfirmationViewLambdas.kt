/*
 * Holds one composable lambda with a RowScope receiver that shows the localized OK label as text,
 * for any slot that expects row content.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R

internal object AppointmentConfirmationViewLambdas {

    /**
     * stringResource resolves through the current composition's resources, so the label follows
     * the active locale.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.button_ok))
    }
}
