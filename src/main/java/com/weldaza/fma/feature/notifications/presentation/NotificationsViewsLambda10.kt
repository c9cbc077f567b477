/*
 * Holds a composable lambda rendering one NotificationSettingToggle for "Booking Cancellation"
 * with true, enabled = false, a longer description and the theme surface background.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object NotificationsViewsLambda10 {
    /**
     * The change callback ignores the new value and returns Unit.
     */
    val content: @Composable () -> Unit = {
        NotificationSettingToggle("Booking Cancellation", true, onCheckedChange = {it -> Unit}, modifier = Modifier.background(MaterialTheme.colors.surface), enabled = false, description = "Enable this setting to get notified when you have attt removed from a class or enrollment.")
    }
}
