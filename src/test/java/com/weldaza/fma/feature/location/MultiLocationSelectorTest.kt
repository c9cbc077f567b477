/*
 * Tests the multi-location selector, through the UI from the quick picker and through
 * MultiLocationSelectorViewModel directly, and reads the saved ids back from LocationCache. Gym
 * 7001 is selected in setup, so the selector opens with it ticked. The UI test ticks Bayview and
 * saves. The view model test unticks and reticks 7001, adds 7002 and favourites it, then saves.
 * saved() does a blocking read of the cache's ids, in stored order.
 */
package com.weldaza.fma.feature.location

import com.weldaza.fma.stopAppThenBackend
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.data.LocationCache
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/** The multi-location selector, opened from the quick picker, and how its selection is saved. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class MultiLocationSelectorTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()
    // A view model taken outside the activity is kept here, so the teardown clears it (ending its work).
    private val viewModels = ViewModelStore()
    /**
     * Reads the cache, so it shows what save wrote, not the view model's state.
     */
    private fun saved() = runBlocking { koin<LocationCache>().getLocations().map { it.id } }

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
    fun choosingSeveralLocationsSavesThem() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitUntil { compose.onAllText("Harbour Fitness Quayside") }
            compose.onNodeWithText("Harbour Fitness Quayside").performClick()
            waitUntil { compose.onAllText("Choose several locations") }
            compose.waitForIdle()
            // Opens the selector from the quick picker sheet.
            compose.onNodeWithText("Choose several locations").performClick()
            // The current location starts ticked.
            waitUntil { compose.onAllText("Choose locations") && compose.onAllText("Harbour Fitness Bayview") }
            compose.waitForIdle()
            // Ticks Bayview (7003) in addition to the pre-ticked 7001.
            compose.onNodeWithText("Harbour Fitness Bayview").performScrollTo().performClick()
            compose.onNodeWithText("Save").performClick()
            // The selector's title disappears once Save has closed it.
            waitUntil { !compose.onAllText("Choose locations") }
            assertEquals(listOf(7001L, 7003L), saved())
        }
    }

    @Test
    fun aLocationDeselectedAndSelectedAgainIsSaved() {
        val viewModel = ViewModelProvider(viewModels, viewModelFactory { initializer { koin<MultiLocationSelectorViewModel>() } })[MultiLocationSelectorViewModel::class.java]
        // Flattens all categories; first throws if the id is in none of them.
        fun location(id: Long) = viewModel.state.value.categorizedList.flatMap { it.locations }.first { it.id == id }
        waitUntil { viewModel.state.value.categorizedList.isNotEmpty() }
        assertEquals(true, location(7001L).isSelected)

        viewModel.toggleSelection(location(7001L))
        // With no location selected, saving is disabled.
        waitUntil { !location(7001L).isSelected && viewModel.state.value.isSaveDisabled }
        viewModel.toggleSelection(location(7001L))
        viewModel.toggleSelection(location(7002L))
        viewModel.favoriteLocation(location(7002L))
        // Waits until both later changes show in the state: 7002 is a favourite and 7001 is
        // selected again.
        waitUntil { location(7002L).isFavorite && location(7001L).isSelected }
        // Two selected locations do not reach the maximum.
        assertEquals(false, viewModel.state.value.isMaxReached)

        // saved() is read straight after save() with no wait, so the test expects the write to be
        // complete when save() returns.
        viewModel.save()
        // 7001 was selected again and 7002 added, so both are saved.
        assertEquals(listOf(7001L, 7002L), saved())
    }
}
