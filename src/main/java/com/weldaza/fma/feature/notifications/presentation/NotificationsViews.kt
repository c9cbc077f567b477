/*
 * Provides the notification screens' composables: the location chooser and row, the preferences
 * header, one switch per preference, and the permission sheet. They hold no state of their own;
 * every choice goes back through a callback, so the caller decides what a selection, a location
 * tap or an enable tap does. LocationCategory carries a location's gym id and name between the
 * view model and these views, and NotificationContent tells the sheet which wording to use and
 * what its two buttons do.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.toolbars.BmaTopBar

/** A location whose notification preferences can be set ([id] is its gym id). */
data class LocationCategory(val id: Long, val name: String)

/**
 * Sample locations with fixed ids and names for previews.
 */
internal fun previewLocation() = LocationCategory(id = 1, name = "The Studio")

internal fun otherPreviewLocation() = LocationCategory(id = 2, name = "The Annex")

/** The list of locations to choose from, the [selected] one marked; [onClose] leaves without choosing. */
@Composable
fun LocationSelector(
    locations: List<LocationCategory>,
    selected: LocationCategory?,
    onSelection: (LocationCategory) -> Unit,
    onClose: () -> Unit,
) {
    Column {
        BmaTopBar(title = stringResource(R.string.notifications_choose_location), onBackClicked = onClose)
        LazyColumn {
            // Both the row and its radio button report the same location, so a tap anywhere on the
            // row selects it.
            items(locations) { location ->
                Row(
                    Modifier.fillMaxWidth().clickable { onSelection(location) }.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The mark compares ids only, so a location with the selected id is marked
                    // even if its name differs; with no selection nothing is marked.
                    RadioButton(selected = location.id == selected?.id, onClick = { onSelection(location) })
                    Text(location.name, Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}

/** The current location; a tap opens the [LocationSelector]. */
@Composable
fun LocationRow(name: String, onOpen: () -> Unit) {
    // SpaceBetween puts the name at the start and the change-location label at the end of the row.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(name, style = MaterialTheme.typography.subtitle1)
        Text(stringResource(R.string.notifications_change_location), color = MaterialTheme.colors.primary)
    }
}

/**
 * The screen's header. With [notificationsEnabled] false (the system blocks the app's notifications) it
 * offers to turn them on; with [canChangeLocation] the location row opens the selector.
 */
@Composable
fun NotificationPreferencesHeader(
    title: String,
    subtitle: String,
    locationName: String,
    notificationsEnabled: Boolean,
    canChangeLocation: Boolean,
    modifier: Modifier = Modifier,
    onOpenLocations: () -> Unit = {},
    onEnableNotifications: () -> Unit = {},
) {
    Column(modifier.fillMaxWidth()) {
        // The title's bottom padding is 4 dp against 16 dp on the other sides, keeping it close to
        // the subtitle.
        Text(title, style = MaterialTheme.typography.h6, modifier = Modifier.padding(16.dp, 16.dp, 16.dp, 4.dp))
        Text(subtitle, style = MaterialTheme.typography.body2, modifier = Modifier.padding(horizontal = 16.dp))
        if (canChangeLocation) {
            LocationRow(locationName, onOpen = onOpenLocations)
        } else {
            // Without the option to change, the name is plain text with no tap target.
            Text(locationName, style = MaterialTheme.typography.subtitle1, modifier = Modifier.padding(16.dp))
        }
        // The warning and the button appear only while notifications are blocked.
        if (!notificationsEnabled) {
            Text(stringResource(R.string.notifications_blocked), modifier = Modifier.padding(horizontal = 16.dp))
            Button(onClick = onEnableNotifications, modifier = Modifier.padding(16.dp), content = TurnOnNotificationsButtonText.content)
        }
        Divider()
    }
}

/** One preference: a title, an optional [description] and a switch; disabled when [enabled] is false. */
@Composable
fun NotificationSettingToggle(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    description: String? = null,
) {
    Row(modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        // Weight 1f gives the text all the width the switch does not need, so the switch stays at
        // the row's end.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.subtitle1)
            description?.let { Text(it, style = MaterialTheme.typography.body2) }
        }
        // A disabled switch still shows its checked state but takes no taps.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/** What the notification permission sheet says: the first ask, or a later reminder. */
sealed class NotificationContent {
    /**
     * Each case carries its own callbacks, so the sheet does not know what enabling or dismissing
     * does.
     */
    abstract val onEnableClick: () -> Unit
    abstract val onDismissClick: () -> Unit

    data class FirstTime(override val onEnableClick: () -> Unit, override val onDismissClick: () -> Unit) : NotificationContent()
    data class Reminder(override val onEnableClick: () -> Unit, override val onDismissClick: () -> Unit) : NotificationContent()
}

/** The notification permission sheet: why to allow notifications, a button to allow them, and one to skip. */
@Composable
fun NotificationView(content: NotificationContent) {
    // The when over the sealed class is exhaustive, so a new case must add its title and text
    // here.
    val (title, text) = when (content) {
        is NotificationContent.FirstTime -> R.string.notifications_first_time_title to R.string.notifications_first_time_text
        is NotificationContent.Reminder -> R.string.notifications_reminder_title to R.string.notifications_reminder_text
    }
    Column(Modifier.fillMaxWidth().padding(24.dp)) {
        Text(stringResource(title), style = MaterialTheme.typography.h6)
        Text(stringResource(text), modifier = Modifier.padding(vertical = 12.dp))
        // Both buttons fill the width, and the enable button uses the same label content as the
        // header's button.
        Button(onClick = content.onEnableClick, modifier = Modifier.fillMaxWidth(), content = TurnOnNotificationsButtonText.content)
        TextButton(onClick = content.onDismissClick, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.notifications_not_now))
        }
    }
}
