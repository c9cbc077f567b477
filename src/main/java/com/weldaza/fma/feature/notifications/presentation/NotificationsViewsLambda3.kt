/*
 * Holds a composable lambda that takes PaddingValues and emits nothing, ignoring the padding.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

internal object NotificationsViewsLambda3 {
    // Empty placeholder content
    val content: @Composable (PaddingValues) -> Unit = {}
}
