/*
 * Shows a scrollable list of location rows, each followed by an indented divider, with a
 * pill-shaped button laid over the bottom center that flips a caller-owned boolean. Rows are read
 * from the given State, so the list recomposes when that state changes. Favorite and row taps pass
 * unchanged to each row. The button's label reads the same flag it toggles.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.domain.WapLocationEntity as LocationEntity
import locationpicker.LocationItem
import analytics.AnalyticsEvents

@Composable
fun LocationPickerList(
    modifier: Modifier = Modifier,
    list: State<List<LocationItem>> = mutableStateOf(listOf()),
    viewTypeState: MutableState<Boolean> = mutableStateOf(false),
    onFavoriteClick: (LocationEntity, AnalyticsEvents.AnalyticsUser) -> Unit = { _, _ -> },
    onItemClick: (LocationEntity, AnalyticsEvents.AnalyticsUser) -> Unit = { _, _ -> }
) {
    // Box draws its children in order, so the later button sits on top of the list.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 72.dp) // Keeps the last items clear of the view type button
        ) {
            // No key is given, so rows are identified by their position.
            items(list.value) { locationItem ->
                LocationPickerListItem(
                    item = locationItem,
                    onFavoriteClick = onFavoriteClick,
                    onItemClick = onItemClick
                )
                Divider(startIndent = 16.dp)
            }
        }
        // The 16dp padding lifts the button off the bottom edge, inside the list's 72dp bottom
        // padding.
        Box(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            // RoundedCornerShape(50) means 50 percent corners, which gives fully rounded ends.
            BrandButton(
                onClick = { viewTypeState.value = !viewTypeState.value },
                shape = RoundedCornerShape(50)
            ) {
                // The flag defaults to false, so the location_view_map label shows first; one tap
                // switches it to location_view_list.
                Text(stringResource(if (viewTypeState.value) R.string.location_view_list else R.string.location_view_map))
            }
        }
    }
}
