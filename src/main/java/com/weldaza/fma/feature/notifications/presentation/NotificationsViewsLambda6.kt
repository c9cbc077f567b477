/*
 * Holds a composable lambda rendering NotificationPreferencesHeader with sample title, subtitle
 * and location text, and false then true for its flags.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object NotificationsViewsLambda6 {
    /**
     * MaterialTheme.colors is composable, so the background modifier is built inside the lambda.
     */
    val content: @Composable () -> Unit = {
        NotificationPreferencesHeader("Preferences", "Customize your notification preferences at this location", "Sample Location", false, true, Modifier.background(MaterialTheme.colors.surface))
    }
}
