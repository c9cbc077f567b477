/*
 * Holds a composable lambda rendering NotificationSettingToggle titled "Booking & waitlist status"
 * with false as its second argument.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object NotificationsViewsLambda8 {
    /**
     * Enabled and description are omitted, so NotificationSettingToggle's defaults apply.
     */
    val content: @Composable () -> Unit = {
        NotificationSettingToggle("Booking & waitlist status", false, onCheckedChange = {it -> Unit}, modifier = Modifier.background(MaterialTheme.colors.surface))
    }
}
