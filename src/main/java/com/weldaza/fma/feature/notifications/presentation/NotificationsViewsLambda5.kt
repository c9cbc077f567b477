/*
 * Holds a composable lambda rendering LocationRow for "The Studio" with an empty open callback.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.runtime.Composable

internal object NotificationsViewsLambda5 {
    val content: @Composable () -> Unit = {
        LocationRow("The Studio", onOpen = {})
    }
}
