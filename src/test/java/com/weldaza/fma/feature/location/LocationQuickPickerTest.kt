/*
 * Checks the quick picker that the main screen's location bar opens, both through the UI and
 * through GetQuickPickerLocations. The UI test opens the sheet from the bar, picks Docklands and
 * waits for the stored id, the closed sheet and the bar's new name. The ranking test compares the
 * suspending result, which lists the selected gym first, with the flow's first emission, which
 * lists only the other locations. It then marks a favourite and checks the new order.
 */
package com.weldaza.fma.feature.location

import com.weldaza.fma.stopAppThenBackend
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateLocationFavoriteStatus
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import request.FavoriteStatusRequest
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/** The quick picker that the main screen's location bar opens, and its ranking. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LocationQuickPickerTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        koin<SetSelectedGymId>()(7001L)
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun locationBarOpensTheQuickPickerWhichSwitchesTheLocation() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitUntil { compose.onAllText("Harbour Fitness Quayside") }
            compose.onNodeWithText("Harbour Fitness Quayside").performClick()
            // The Other locations heading shows that the sheet is open.
            waitUntil { compose.onAllText("Other locations") }
            compose.waitForIdle()
            compose.onNodeWithText("Harbour Fitness Docklands").performScrollTo().performClick()
            waitUntil { koin<GetSelectedGymId>().currentGymId() == 7002L }
            // The heading's absence shows that the sheet closed; the bar now names Docklands.
            waitUntil { !compose.onAllText("Other locations") && compose.onAllText("Harbour Fitness Docklands") }
        }
    }

    @Test
    fun rankingPutsTheSelectedFirstThenFavouritesThenTheNearest() = runBlocking {
        val quickPicker = koin<GetQuickPickerLocations>()
        // From Galway, Cork is nearer than Dublin.
        assertEquals(listOf(7001L, 7003L, 7002L), quickPicker.asSuspending().locations.map { it.id })
        // The flow's first emission leaves out the selected gym and keeps the distance order.
        assertEquals(listOf(7003L, 7002L), quickPicker(Unit).first().locations.map { it.id })

        koin<UpdateLocationFavoriteStatus>()(FavoriteStatusRequest(7002L, true))
        val ranked = quickPicker.asSuspending()
        // A favourite goes ahead of a nearer location, but still after the selected one.
        assertEquals(listOf(7001L, 7002L, 7003L), ranked.locations.map { it.id })
        // Only 7002 is flagged as a favourite.
        assertEquals(listOf(false, true, false), ranked.locations.map { it.isFavorite })
        // The flow shows the same favourite-first order, again without 7001.
        assertEquals(listOf(7002L, 7003L), quickPicker(Unit).first().locations.map { it.id })
    }
}
