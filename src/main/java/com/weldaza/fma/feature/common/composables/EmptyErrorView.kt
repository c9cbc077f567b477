/*
 * Shows a single centred message for an empty or failed list, colored by whether it reports an
 * error.
 */
package com.weldaza.fma.feature.common.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** What an empty or failed list says, and of which kind it is. */
data class EmptyErrorViewParams(val text: String, val kind: EmptyErrorViewDefaults)

/**
 * Error turns the text to the theme's error color; NoResults keeps the on-surface color.
 */
enum class EmptyErrorViewDefaults { NoResults, Error }

/** A list's empty or error message, centred in the space given. */
@Composable
fun EmptyErrorView(params: EmptyErrorViewParams, modifier: Modifier = Modifier) {
    // The 24 dp padding is added after the caller's modifier, and the text is centred inside it.
    Box(modifier.padding(24.dp), contentAlignment = Alignment.Center) {
        Text(
            params.text,
            style = MaterialTheme.typography.body1,
            color = if (params.kind == EmptyErrorViewDefaults.Error) MaterialTheme.colors.error else MaterialTheme.colors.onSurface,
        )
    }
}
