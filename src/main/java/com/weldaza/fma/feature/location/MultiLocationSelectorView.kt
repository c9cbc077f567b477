/*
 * Draws the multi-location selector's sheet from its view state: a header with cancel, a switch
 * back to single choice, sectioned rows with a checkbox and a favourite toggle, and a save button.
 * Every decision comes from the state's flags, and the view only forwards taps through its
 * callbacks. A tick or heart changes only after the caller updates the state.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors
import model.Location

/** The multi-location selector's sheet: tick up to the maximum, mark favourites, save. */
@Composable
fun MultiLocationSelectorView(
    onSelectSubStudioClicked: () -> Unit,
    onReloadClick: () -> Unit,
    onCancelClick: () -> Unit,
    onConfirmSelectionClick: () -> Unit,
    onUpdateSelectedLocations: () -> Unit,
    viewState: MultiLocationSelectorViewState,
    title: String = "",
    onLocationClick: (Location) -> Unit = {},
    onFavoriteClick: (Location) -> Unit = {},
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.location_multi_title), style = MaterialTheme.typography.h6)
                // The title defaults to an empty string, which still lays out a blank subtitle
                // line.
                Text(title, style = MaterialTheme.typography.body2, color = ThemeColors.secondaryText())
            }
            TextButton(onClick = onCancelClick) { Text(stringResource(R.string.location_cancel)) }
        }
        // Back to the quick picker's single choice.
        TextButton(onClick = onSelectSubStudioClicked, modifier = Modifier.padding(horizontal = 8.dp)) {
            Text(stringResource(R.string.location_choose_one))
        }
        // An empty list offers a reload here as well, wired to onUpdateSelectedLocations rather
        // than onReloadClick.
        if (viewState.categorizedList.all { it.locations.isEmpty() }) {
            TextButton(onClick = onUpdateSelectedLocations, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.location_reload))
            }
        }
        // The note shows the fixed cap from maxLocationSelections, not a count taken from the
        // state.
        if (viewState.isMaxReached) {
            Text(
                stringResource(R.string.location_multi_max, maxLocationSelections()),
                Modifier.padding(horizontal = 16.dp),
                color = ThemeColors.secondaryText()
            )
        }
        // Takes what is left, so the buttons below stay on screen.
        LazyColumn(Modifier.weight(1f, fill = false)) {
            viewState.categorizedList.forEach { section ->
                item {
                    Text(
                        stringResource(section.titleRes),
                        Modifier.padding(start = 16.dp, top = 12.dp),
                        color = ThemeColors.secondaryText(),
                        style = MaterialTheme.typography.caption
                    )
                }
                // Once the cap is reached, only ticked rows stay enabled, so a user can untick but
                // not add. With 3 of 3 chosen, every unticked row is greyed and ignores taps.
                items(section.locations) { location ->
                    val enabled = location.isSelected || !viewState.isMaxReached
                    // The whole row is the tap target. The checkbox has no change callback, so it
                    // only mirrors isSelected, and a tap on it falls through to the row.
                    Row(
                        Modifier.fillMaxWidth().clickable(enabled = enabled) { onLocationClick(location) }
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Checkbox(checked = location.isSelected, onCheckedChange = null, enabled = enabled)
                        Column(Modifier.weight(1f).padding(8.dp)) {
                            Text(location.name, style = MaterialTheme.typography.body1)
                            Text(location.address, style = MaterialTheme.typography.body2, color = ThemeColors.secondaryText())
                        }
                        // The heart has its own button, so it still works when its row is disabled
                        // at the cap, and its tap does not reach the row.
                        IconButton(onClick = { onFavoriteClick(location) }) {
                            Icon(
                                if (location.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                stringResource(R.string.location_favorite),
                                tint = if (location.isFavorite) ThemeColors.favoriteTint() else ThemeColors.primary()
                            )
                        }
                    }
                }
            }
        }
        // Saving stores the selection, then the screens reload for it and the sheet closes.
        Button(
            onClick = { onConfirmSelectionClick(); onReloadClick() },
            enabled = !viewState.isSaveDisabled,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            Text(stringResource(R.string.location_save))
        }
    }
}
