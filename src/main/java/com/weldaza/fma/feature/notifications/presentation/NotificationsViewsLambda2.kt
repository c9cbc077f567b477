/*
 * Composable lambda passing LocationSelector both preview locations, previewLocation() again as
 * second argument, and NotificationsViewsLambda2Selection.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.runtime.Composable

internal object NotificationsViewsLambda2 {
    val content: @Composable () -> Unit = {
        LocationSelector(listOf(previewLocation(), otherPreviewLocation()), previewLocation(), onSelection = NotificationsViewsLambda2Selection, {})
    }
}
