package com.weldaza.fma.feature.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors
import model.Location

/** The quick picker's sheet: sections of locations; tapping one picks it. */
@Composable
fun LocationQuickPickerView(
    viewState: LocationQuickPickerViewState,
    error: Throwable?,
    onLocationClick: (Location) -> Unit,
    onCancel: () -> Unit,
    onReloadClick: () -> Unit,
    onSeeAllClick: (() -> Unit)? = null,
    onChooseSeveralClick: (() -> Unit)? = null,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.location_quick_picker_title), Modifier.weight(1f), style = MaterialTheme.typography.h6)
            TextButton(onClick = onCancel) { Text(stringResource(R.string.location_cancel)) }
        }
        Row(Modifier.padding(horizontal = 8.dp)) {
            if (onSeeAllClick != null) {
                TextButton(onClick = onSeeAllClick) {
                    Text(stringResource(R.string.location_see_all))
                }
            }
            if (onChooseSeveralClick != null) {
                TextButton(onClick = onChooseSeveralClick) {
                    Text(stringResource(R.string.location_choose_several))
                }
            }
        }
        if (viewState.loading || viewState.locationToLoad != null) {
            CircularProgressIndicator(Modifier.padding(16.dp))
        }
        if (error != null) {
            TextButton(onClick = onReloadClick, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.location_reload))
            }
        }
        // Scrolls within the room left on screen.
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
                items(section.locations) { location ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onLocationClick(location) }.padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(location.name, style = MaterialTheme.typography.body1)
                            Text(location.address, style = MaterialTheme.typography.body2, color = ThemeColors.secondaryText())
                        }
                        if (location.isFavorite) Icon(Icons.Default.Favorite, null, tint = ThemeColors.favoriteTint())
                        if (location.id == viewState.currentLocationId) Icon(Icons.Default.Check, null, tint = ThemeColors.primary())
                    }
                }
            }
        }
    }
}
