/*
 * Holds a composable lambda rendering NotificationSettingToggle for "Booking Cancellation" with
 * true and a short description.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object NotificationsViewsLambda9 {
    /**
     * Unlike NotificationsViewsLambda10, enabled is not passed, so its default applies; the
     * callback ignores its value.
     */
    val content: @Composable () -> Unit = {
        NotificationSettingToggle("Booking Cancellation", true, onCheckedChange = {it -> Unit}, modifier = Modifier.background(MaterialTheme.colors.surface), description = "Enable to get notified")
    }
}
