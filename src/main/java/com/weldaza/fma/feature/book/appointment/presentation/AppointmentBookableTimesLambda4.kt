/*
 * Defines a composable content lambda that takes PaddingValues and shows an EmptyErrorView
 * carrying a fixed no-results message and the NoResults default.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.weldaza.fma.feature.common.composables.EmptyErrorView
import com.weldaza.fma.feature.common.composables.EmptyErrorViewDefaults
import com.weldaza.fma.feature.common.composables.EmptyErrorViewParams

/**
 * The padding argument is never read, so the view is sized only by fillMaxSize and fills whatever
 * constraints the caller gives this slot.
 */
internal val appointmentBookableTimesLambda4: @Composable (PaddingValues) -> Unit = {
	EmptyErrorView(
		EmptyErrorViewParams("No results found", EmptyErrorViewDefaults.NoResults),
		Modifier.fillMaxSize()
	)
}
