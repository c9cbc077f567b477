/*
 * Two permission prompts share one layout and differ only in their title and text resources and
 * their two callbacks. Neither grants anything itself; each only forwards the tap on either
 * button.
 */
package com.weldaza.fma.feature.location

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R

/** Asks for the location permission that check-in needs; the settings button opens where it is granted. */
@Composable
fun CheckInPermissionBottomSheet(onGoToSettingsClick: () -> Unit, onDeny: () -> Unit) =
    PermissionPrompt(R.string.location_permission_title, R.string.location_permission_text, onGoToSettingsClick, onDeny)

/** Asks for the exact-alarm permission that class reminders need. */
@Composable
fun AlarmPermissionBottomSheet(onGoToSettingsClick: () -> Unit, onDeny: () -> Unit) =
    PermissionPrompt(R.string.alarm_permission_title, R.string.alarm_permission_text, onGoToSettingsClick, onDeny)

/**
 * Title, then explanation, then one row with the settings button before the dismiss button. The
 * strings are read from resources during composition, so they follow the current configuration.
 */
@Composable
private fun PermissionPrompt(@StringRes title: Int, @StringRes text: Int, onGoToSettingsClick: () -> Unit, onDeny: () -> Unit) =
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(title), style = MaterialTheme.typography.h6)
        Text(stringResource(text), Modifier.padding(vertical = 8.dp))
        Row {
            // Both buttons only call back; nothing here closes the sheet.
            Button(onClick = onGoToSettingsClick) { Text(stringResource(R.string.permission_go_to_settings)) }
            TextButton(onClick = onDeny) { Text(stringResource(R.string.permission_not_now)) }
        }
    }
