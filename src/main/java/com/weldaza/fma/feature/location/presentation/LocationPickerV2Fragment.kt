/*
 * A full-screen fragment for choosing a location by search, as a list, or as map-style cards. When
 * the view is created, it seeds the view model's pin with the device position, picks the first gym
 * by itself when singleResultData is true, and removes itself when the UI state turns Success. The
 * Compose screen reads the view model's LiveData. A non-empty query with results shows
 * autocomplete rows; otherwise the mapView flag chooses between LocationPickerList and MapPanel.
 * Rows that lack a distance label are filled in by withDistances from GetDistanceToLocation.
 */
package com.weldaza.fma.feature.location.presentation

import analytics.AnalyticsEvents
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.feature.location.LocationPickerList
import com.weldaza.fma.feature.location.LocationPickerMapItem
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerV2ViewModel
import com.weldaza.fma.feature.location.util.LocationUtils
import com.weldaza.fma.views.fragments.BaseFragment
import locationpicker.AutocompleteItem
import locationpicker.LocationItem
import locationpicker.Resource
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.compose.runtime.livedata.observeAsState

/**
 * The full picker: search a town or a location, the locations as a list or over the map with their
 * distances from the pin, favourites, and choosing one. The map itself is drawn as a plain panel
 * showing the pin (no map tiles can be had here); its cards focus and choose as on a map.
 */
class LocationPickerV2Fragment : BaseFragment() {
    private val viewModel: LocationPickerV2ViewModel by viewModel()
    private val getDistanceToLocation: GetDistanceToLocation by inject()
    /**
     * The analytics screen name, passed along with every selection made from this screen.
     */
    private val region = AnalyticsEvents.ScreenNames.locationPicker()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // The view is clickable so that taps do not fall through to the activity content this
            // fragment is added on top of.
            isClickable = true
            setContent { BmaTheme { Screen() } }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the device position is null, updatePinLocation is not called, and the pin keeps
        // whatever the view model already holds.
        LocationUtils.getDeviceLatLng(requireContext())?.let { viewModel.updatePinLocation(it.latitude, it.longitude) }
        // A true value makes the picker select the first gym by itself, without a tap. A false
        // value does nothing.
        viewModel.singleResultData.observe(viewLifecycleOwner) { if (it) viewModel.selectFirstGym() }
        viewModel.uiStateData.observe(viewLifecycleOwner) {
            // Only Success closes the picker. Loading and Error keep it on screen, with the
            // spinner or the message drawn above the content.
            if (it == Resource.Success) parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    @Composable
    private fun Screen() {
        // remember keeps the query across recompositions only; a recreated view starts again from
        // an empty query.
        var query by remember { mutableStateOf("") }
        // Passed as the view-type state to LocationPickerList and to MapPanel, whose last item
        // sets it back to false to return to the list.
        val mapView = remember { mutableStateOf(false) }
        val results by viewModel.autocompleteResultsData.observeAsState(emptyList())
        val state by viewModel.uiStateData.observeAsState()
        // The lookup of distances is keyed by this item list, while the merge with it happens on
        // every recomposition.
        val items = withDistances(viewModel.locationItems.observeAsState(emptyList()).value)
        Column(Modifier.fillMaxSize().background(MaterialTheme.colors.surface)) {
            TextField(
                value = query,
                onValueChange = { query = it; viewModel.searchPlaces(it) {} },
                placeholder = { Text(stringResource(R.string.location_search_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            )
            // The spinner and the error text are drawn above whichever list follows, not instead
            // of it.
            if (state == Resource.Loading) CircularProgressIndicator(Modifier.padding(16.dp))
            if (state is Resource.Error) Text(stringResource(R.string.location_picker_error), Modifier.padding(16.dp), ThemeColors.favoriteTint())
            // Autocomplete rows replace the list or map only while the query is non-empty and
            // there are results. A query with no results falls back to the locations.
            if (query.isNotEmpty() && results.isNotEmpty()) {
                // Picking a row clears the query and sends an empty search. The autocomplete
                // branch then no longer applies, so the list or map shows again.
                LazyColumn { items(results) { AutocompleteRow(it) { query = ""; viewModel.searchPlaces("") {} } } }
            } else if (!mapView.value) {
                LocationPickerList(
                    modifier = Modifier.fillMaxSize(),
                    list = rememberUpdatedState(items),
                    viewTypeState = mapView,
                    onFavoriteClick = { location, _ -> viewModel.toggleFavorite(location) },
                    onItemClick = { location, action -> viewModel.selectGym(location, action, region) }
                )
            } else {
                MapPanel(items, mapView)
            }
        }
    }

    /** Rows with no distance from a pin get one from the device or the selected location. */
    @Composable
    private fun withDistances(items: List<LocationItem>): List<LocationItem> {
        // produceState restarts whenever items changes, so a new list fetches fresh distances.
        // Until the lookup returns, and after a failure, the map is empty.
        val distances by produceState(emptyMap<WapLocationEntity, String>(), items) {
            value = getDistanceToLocation(items.map { it.location }).getOrDefault(emptyMap())
        }
        // A label that is already set is kept. For example, an item with an empty label and a
        // looked-up "2 km" shows "2 km", while an item missing from the map keeps an empty label.
        // Items are looked up by their WapLocationEntity as the map key.
        return items.map { if (it.distanceLabel.isEmpty()) it.copy(distanceLabel = distances[it.location].orEmpty()) else it }
    }

    @Composable
    private fun AutocompleteRow(item: AutocompleteItem, onPicked: () -> Unit) {
        // Both autocomplete kinds are reduced to a title and a subtitle, so a single row layout
        // serves them.
        val (title, subtitle) = when (item) {
            is AutocompleteItem.Location -> item.name to item.address
            is AutocompleteItem.Prediction -> item.primaryText to item.secondaryText
        }
        Column(Modifier.fillMaxWidth().clickable {
            // Rows picked here always pass permission = false. onPicked runs after the selection
            // call has been made.
            viewModel.selectAutocompleteItem(item, region, permission = false)
            onPicked()
        }.padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.body1)
            Text(subtitle, style = MaterialTheme.typography.body2, color = ThemeColors.secondaryText())
        }
    }

    @Composable
    private fun MapPanel(items: List<LocationItem>, mapView: androidx.compose.runtime.MutableState<Boolean>) {
        // Until the view model has a camera position, the panel is an empty coloured box.
        val camera by viewModel.cameraLatLngData.observeAsState()
        Box(Modifier.fillMaxWidth().height(160.dp).background(ThemeColors.secondary()), contentAlignment = Alignment.Center) {
            // Stands in for the map: the camera's latitude and longitude are each formatted with
            // LocationUtils.distanceLabel into the map-pin string.
            camera?.let { Text(stringResource(R.string.location_map_pin, LocationUtils.distanceLabel(it.latitude), LocationUtils.distanceLabel(it.longitude))) }
        }
        LazyColumn(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(items) { item ->
                LocationPickerMapItem(
                    item = item,
                    onFocusLocation = { viewModel.focusLocation(it) },
                    onFavoriteClick = { location, _ -> viewModel.toggleFavorite(location) },
                    onItemClick = { location, action -> viewModel.selectGym(location, action, region) }
                )
            }
            // The last item in the scroll is a button that turns mapView off, returning to the
            // list view.
            item {
                BrandButton(onClick = { mapView.value = false }, shape = RoundedCornerShape(50)) {
                    Text(stringResource(R.string.location_view_list))
                }
            }
        }
    }

    companion object {
        const val TAG = "locationPickerV2"
    }
}

/** Shows the full picker (search, list or map) over the activity's content until a location is chosen. */
fun FragmentActivity.showLocationPickerV2() {
    // Like showLocationPicker, it adds a picker only when none with this TAG is found, so a second
    // tap on the link does not stack another one.
    if (supportFragmentManager.findFragmentByTag(LocationPickerV2Fragment.TAG) == null) {
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LocationPickerV2Fragment(), LocationPickerV2Fragment.TAG)
            .commit()
    }
}
