/*
 * Covers the full location picker in two ways: through the UI from the main screen, and through
 * LocationPickerV2ViewModel and the distance interactor called directly. Gym 7001 (Galway) is
 * selected in setup, so distances start from it. The UI test searches, picks a place prediction,
 * checks that distances are re-measured and sorted, marks a favourite, then chooses a location
 * from the map. View models made outside the activity are kept in viewModels, which teardown
 * clears before the app and backend stop.
 */
package com.weldaza.fma.feature.location

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ActivityScenario
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerV2ViewModel
import locationpicker.AutocompleteItem
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.domain.interactor.FavoriteLocationIdRepository
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocationsV2
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import request.LocationsRequest
import stubs.backend.StubBackend

/** The full picker (search, list or map, distances, favourites), opened from the location bar. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LocationPickerV2Test {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    private val viewModels = ViewModelStore()
    /**
     * Collects the full text of every node whose text contains part; joinToString turns a node's
     * several text values into one string.
     */
    private fun texts(part: String) = compose.onAllNodesWithText(part, substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        koin<SetSelectedGymId>()(7001L)
    }

    @After
    fun tearDown() {
        viewModels.clear()
        stopAppThenBackend(backend)
    }

    @Test
    fun searchSortsByDistanceThenAFavouriteAndAChoiceFromTheMap() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitUntil { compose.onAllText("Search") }
            compose.onNodeWithText("Search").performClick()
            // Distances from the selected location (Galway) before any search, in miles.
            waitUntil { texts(" miles away").size == 3 && "0 miles away" in texts(" miles away") }
            // hasSetTextAction matches the one editable search field; the query is typed into it.
            compose.onNode(hasSetTextAction()).performTextInput("cork")
            // The Places stand-in's prediction for the town, looked up to move the pin there.
            waitUntil { compose.onAllText("County Cork, Ireland") }
            compose.onNodeWithText("County Cork, Ireland").performClick()
            // After the prediction is chosen, the nearest location is 0.5 miles away, so distances
            // are measured from the moved pin and no longer from 7001.
            waitUntil { texts(" miles away").firstOrNull() == "0.5 miles away" }
            val miles = texts(" miles away").map { it.removeSuffix(" miles away").toDouble() }
            // The list is in ascending distance order.
            assertEquals(miles.sorted(), miles)

            // The third heart is Docklands'.
            compose.onAllNodes(hasClickAction() and hasContentDescription(""))[2].performClick()
            // Only Docklands (7002) is a favourite after one tap.
            waitUntil { runBlocking { koin<FavoriteLocationIdRepository>().getFavoriteLocationIds() } == setOf(7002L) }

            compose.onNodeWithText("Map").performClick()
            waitUntil { compose.onAllText("Choose location") }
            // The first Choose location button on the map selects 7003, and the picker then
            // closes.
            compose.onAllNodesWithText("Choose location")[0].performClick()
            waitUntil { koin<GetSelectedGymId>().currentGymId() == 7003L }
            waitUntil { !compose.onAllText("Choose location") }
        }
    }

    @Test
    fun searchListsMatchingLocationsFirstThenPlacesAndAPlaceMovesThePin() {
        // The view model comes from Koin through a factory and is held in viewModels, so
        // teardown's clear() ends its work.
        val viewModel = ViewModelProvider(viewModels, viewModelFactory { initializer { koin<LocationPickerV2ViewModel>() } })[LocationPickerV2ViewModel::class.java]
        // An observer keeps the LiveData active, so its value is filled while the test polls it.
        viewModel.locationItems.observeForever {}
        waitUntil { viewModel.locationItems.value?.size == 3 }
        var done = false
        // The query is upper case but still matches Docklands, so the location match ignores case.
        viewModel.searchPlaces("DOCK") { done = true }
        waitUntil { done }
        val results = viewModel.autocompleteResultsData.value!!
        // Matching locations come first, with their address and coordinates.
        assertEquals(AutocompleteItem.Location("Harbour Fitness Docklands", "4 Dock Road", 53.3478, -6.2397), results[0])
        // Place predictions follow the locations; the one returned here carries the gym's place
        // id.
        assertEquals(listOf(AutocompleteItem.Prediction("4 Dock Road", "Dublin, Ireland", "gym-7002")), results.drop(1))

        // Choosing the prediction, with permission false, moves the pin to Docklands' latitude,
        // 53.3478.
        viewModel.selectAutocompleteItem(results[1], "test", permission = false)
        waitUntil { viewModel.pinLatLngData.value?.latitude == 53.3478 }
        // The list is re-sorted from the pin: Docklands first, then Galway (7001), then Cork
        // (7003).
        assertEquals(listOf(7002L, 7001L, 7003L), viewModel.locationItems.value!!.map { it.location.id })
    }

    @Test
    fun distancesComeFromTheSelectedLocationWithoutADevicePosition() = runBlocking {
        val locations = koin<GetWapLocationsV2>()(LocationsRequest())
        val distances = koin<GetDistanceToLocation>()(locations).getOrThrow().mapKeys { it.key.id }
        // Distances are formatted strings: 0 for the selected gym, 116.8 to Dublin (7002) and 98
        // to Cork (7003), with no trailing .0.
        assertEquals(mapOf(7001L to "0", 7002L to "116.8", 7003L to "98"), distances)
        // A null list gives an empty map rather than a failure.
        assertEquals(emptyMap<Long, String>(), koin<GetDistanceToLocation>()(null).getOrThrow())
    }
}
