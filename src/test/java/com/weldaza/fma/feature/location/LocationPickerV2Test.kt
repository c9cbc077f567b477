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
import androidx.test.core.app.ActivityScenario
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
    private fun texts(part: String) = compose.onAllNodesWithText(part, substring = true).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        koin<SetSelectedGymId>()(7001L)
    }

    @After
    fun tearDown() = stopAppThenBackend(backend)

    @Test
    fun searchSortsByDistanceThenAFavouriteAndAChoiceFromTheMap() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitUntil { compose.onAllText("Search") }
            compose.onNodeWithText("Search").performClick()
            // Distances from the selected location (Galway) before any search, in miles.
            waitUntil { texts(" away").size == 3 && "0 away" in texts(" away") }
            compose.onNode(hasSetTextAction()).performTextInput("cork")
            // The Places stand-in's prediction for the town, looked up to move the pin there.
            waitUntil { compose.onAllText("County Cork, Ireland") }
            compose.onNodeWithText("County Cork, Ireland").performClick()
            waitUntil { texts(" away").firstOrNull() == "0.5 away" }
            val miles = texts(" away").map { it.removeSuffix(" away").toDouble() }
            assertEquals(miles.sorted(), miles)

            // The third heart is Docklands'.
            compose.onAllNodes(hasClickAction() and hasContentDescription(""))[2].performClick()
            waitUntil { runBlocking { koin<FavoriteLocationIdRepository>().getFavoriteLocationIds() } == setOf(7002L) }

            compose.onNodeWithText("Map").performClick()
            waitUntil { compose.onAllText("Choose location") }
            compose.onAllNodesWithText("Choose location")[0].performClick()
            waitUntil { koin<GetSelectedGymId>().currentGymId() == 7003L }
            waitUntil { !compose.onAllText("Choose location") }
        }
    }

    @Test
    fun distancesComeFromTheSelectedLocationWithoutADevicePosition() = runBlocking {
        val locations = koin<GetWapLocationsV2>()(LocationsRequest())
        val distances = koin<GetDistanceToLocation>()(locations).getOrThrow().mapKeys { it.key.id }
        assertEquals(mapOf(7001L to "0", 7002L to "116.8", 7003L to "98"), distances)
        assertEquals(emptyMap<Long, String>(), koin<GetDistanceToLocation>()(null).getOrThrow())
    }
}
