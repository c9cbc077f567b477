/*
 * Shows the notification preferences screen and, in its place, the location chooser. The fragment
 * collects NotificationPreferencesViewModel's state, keeps a remembered flag for whether the
 * chooser is showing, and sends chosen locations and switch changes back to the view model, which
 * loads and saves them. Whether the system allows the app's notifications is read during
 * composition; when it does not, the switches are disabled and a button opens the app's
 * notification settings page.
 */
package com.weldaza.fma.feature.notifications.presentation

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.padding
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.compose.toolbars.BmaTopBar
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Notification preferences per location; each switch is saved as it changes. */
class NotificationPreferencesFragment : Fragment() {
    private val viewModel: NotificationPreferencesViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                BmaTheme {
                    val state by viewModel.state.collectAsState()
                    // Plain remember, so the chooser closes again when the composition is
                    // recreated; choosing a location and closing both return to the preferences.
                    var choosing by remember { mutableStateOf(false) }
                    if (choosing) {
                        LocationSelector(state.locations, state.location, onSelection = {
                            choosing = false
                            viewModel.selectLocation(it)
                        }, onClose = { choosing = false })
                    } else {
                        // The chooser replaces the whole screen rather than being drawn over it.
                        PreferencesScreen(state, onChooseLocation = { choosing = true })
                    }
                }
            }
        }

    @androidx.compose.runtime.Composable
    private fun PreferencesScreen(state: NotificationPreferencesState, onChooseLocation: () -> Unit) {
        // Read from the system each time this screen composes, so the switches and the warning
        // match the setting as of the latest redraw.
        val enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        Column {
            BmaTopBar(title = stringResource(R.string.notifications_title), onBackClicked = { findNavController().navigateUp() })
            // The location row opens the chooser only when the owner has more than one location;
            // with one or none it is plain text.
            NotificationPreferencesHeader(
                title = stringResource(R.string.notifications_preferences),
                subtitle = stringResource(R.string.notifications_preferences_subtitle),
                locationName = state.location?.name.orEmpty(),
                notificationsEnabled = enabled,
                canChangeLocation = state.locations.size > 1,
                onOpenLocations = onChooseLocation,
                onEnableNotifications = ::openSystemNotificationSettings,
            )
            // The failure flag is set by a failed load or save and cleared by a successful save or
            // a new location choice.
            if (state.failed) {
                Text(stringResource(R.string.notifications_failed), Modifier.padding(16.dp))
            }
            // No switches while preferences are null, which covers loading and a failed load.
            state.preferences?.let { preferences ->
                NotificationSettingToggle(
                    title = stringResource(R.string.notifications_booking_status),
                    checked = preferences.bookingStatus,
                    onCheckedChange = { on -> viewModel.update { it.copy(bookingStatus = on) } },
                    enabled = enabled,
                    description = stringResource(R.string.notifications_booking_status_text),
                )
                // Each switch sends a change that copies the current preferences with one field
                // set; the view model shows it at once and then saves it.
                NotificationSettingToggle(
                    title = stringResource(R.string.notifications_booking_cancellation),
                    checked = preferences.bookingCancellation,
                    onCheckedChange = { on -> viewModel.update { it.copy(bookingCancellation = on) } },
                    enabled = enabled,
                    description = stringResource(R.string.notifications_booking_cancellation_text),
                )
            }
        }
    }

    /** The app's page of the system notification settings, as the permission sheets open it. */
    private fun openSystemNotificationSettings() {
        // The package extra names this app, so the settings screen opens on the app's own page.
        startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        )
    }
}
