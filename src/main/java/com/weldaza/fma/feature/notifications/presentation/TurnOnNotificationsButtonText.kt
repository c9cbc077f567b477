/*
 * Draws one string resource as Text inside a row scope. The lambda is created once with the
 * object, so every caller passes the same instance, for example as a button's content.
 */
package com.weldaza.fma.feature.notifications.presentation

import com.weldaza.fma.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Runs in RowScope, so it fits row slots such as button content; text comes from a string resource
 * ID.
 */
internal object TurnOnNotificationsButtonText {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.notifications_turn_on))
    }
}
