/*
 * Draws the location quick picker's sheet in two forms: a sectioned list for multi-location mode
 * and a ranked flat list. Both share one header with a cancel button and one row composable. A row
 * reports the tapped Location together with whether it is the current one, so the caller can tell
 * a re-tap of the selection from a new pick. Both forms offer a reload button when there is
 * nothing to list, and both cap the list's height so it scrolls inside the sheet.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.WapLocationEntity
import mapper.toLocation
import model.Location

/** The quick picker's sheet in multi-location mode: sections of locations; tapping one picks it, and a link opens the multi-location selector. */
@Composable
fun LocationQuickPickerMultiModeView(
    onCancel: () -> Unit,
    viewState: LocationQuickPickerViewState,
    onSelectSubLocationsClick: () -> Unit,
    onReloadClick: () -> Unit,
    onConfirmSelectionClick: (Location, Boolean) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Header(onCancel)
        TextButton(onClick = onSelectSubLocationsClick, modifier = Modifier.padding(horizontal = 8.dp)) {
            Text(stringResource(R.string.location_choose_several))
        }
        // A pending location counts as loading, so the spinner stays while one is set even when
        // loading is false.
        if (viewState.loading || viewState.locationToLoad != null) {
            CircularProgressIndicator(Modifier.padding(16.dp))
        } else if (viewState.categorizedList.all { it.locations.isEmpty() }) {
            TextButton(onClick = onReloadClick, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.location_reload))
            }
        }
        // Scrolls within the room left on screen.
        LazyColumn(Modifier.weight(1f, fill = false)) {
            // Each section adds a title item and then one item per location, all in one lazy list,
            // so titles scroll with their rows.
            viewState.categorizedList.forEach { section ->
                item {
                    Text(
                        stringResource(section.titleRes),
                        Modifier.padding(start = 16.dp, top = 12.dp),
                        color = ThemeColors.secondaryText(),
                        style = MaterialTheme.typography.caption
                    )
                }
                // A row is current when its id equals currentLocationId. An id that matches no
                // location leaves every row without a check.
                items(section.locations) { location ->
                    LocationRow(location, location.id == viewState.currentLocationId, onConfirmSelectionClick)
                }
            }
        }
    }
}

/**
 * The quick picker's sheet: the ranked locations (the selected one first, then favourites); tapping one picks
 * it. With [showOnlyFirstLocationName] only the first (the selected location) is listed.
 */
@Composable
fun LocationQuickPickerView(
    viewState: State<List<WapLocationEntity>>,
    maxSelectionCount: Long,
    showOnlyFirstLocationName: State<Boolean>,
    onConfirmSelectionClick: (Location, Boolean) -> Unit,
    onCancel: () -> Unit,
    onReloadClick: () -> Unit,
) {
    // Both States are read during composition, so a change to either recomposes this view. Taking
    // one entry from an empty list still gives an empty list, which shows the reload button.
    val locations = viewState.value.let { if (showOnlyFirstLocationName.value) it.take(1) else it }
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Header(onCancel)
        // The limit note appears only when more than one location may be chosen.
        if (maxSelectionCount > 1) {
            Text(stringResource(R.string.location_multi_max, maxSelectionCount.toInt()), Modifier.padding(horizontal = 16.dp), color = ThemeColors.secondaryText())
        }
        if (locations.isEmpty()) {
            TextButton(onClick = onReloadClick, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.location_reload))
            }
        }
        LazyColumn(Modifier.weight(1f, fill = false)) {
            // The first entry is both flagged selected on its Location and drawn with a check.
            // Every other entry gets neither, whatever its own state.
            itemsIndexed(locations) { index, entity ->
                // The ranking puts the selected location first.
                LocationRow(entity.toLocation(isSelected = index == 0), index == 0, onConfirmSelectionClick)
            }
        }
    }
}

@Composable
private fun Header(onCancel: () -> Unit) =
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.location_quick_picker_title), Modifier.weight(1f), style = MaterialTheme.typography.h6)
        TextButton(onClick = onCancel) { Text(stringResource(R.string.location_cancel)) }
    }

/**
 * The row is clickable before its padding is applied, so the padded area also takes taps.
 */
@Composable
private fun LocationRow(location: Location, current: Boolean, onClick: (Location, Boolean) -> Unit) =
    Row(
        Modifier.fillMaxWidth().clickable { onClick(location, current) }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(location.name, style = MaterialTheme.typography.body1)
            Text(location.address, style = MaterialTheme.typography.body2, color = ThemeColors.secondaryText())
        }
        // A location that is both a favourite and current shows both icons, the heart before the
        // check.
        if (location.isFavorite) Icon(Icons.Default.Favorite, null, tint = ThemeColors.favoriteTint())
        if (current) Icon(Icons.Default.Check, null, tint = ThemeColors.primary())
    }
