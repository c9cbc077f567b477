/*
 * Holds a composable lambda that emits nothing when invoked.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.runtime.Composable

internal object NotificationsViewsLambda1 {
    // Empty placeholder content
    val content: @Composable () -> Unit = {}
}
