/*
 * Renders the same header as NotificationsViewsLambda6 but with its two boolean flags swapped,
 * true then false.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object NotificationsViewsLambda7 {
    /**
     * The surface colour is read here because MaterialTheme.colors needs a composition.
     */
    val content: @Composable () -> Unit = {
        NotificationPreferencesHeader("Preferences", "Customize your notification preferences at this location", "Sample Location", true, false, Modifier.background(MaterialTheme.colors.surface))
    }
}
