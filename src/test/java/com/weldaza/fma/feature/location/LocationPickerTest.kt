/*
 * Launches the main activity with no gym selected, so the first-run picker fragment appears. The
 * test picks Docklands and waits for three results: the stored id becomes 7002, the fragment
 * tagged LocationPickerFragment.TAG leaves the fragment manager, and the bar shows the name with
 * its Change action. A second launch in the same test, with the selection still stored, must then
 * show no picker. picker() does the fragment lookup on the main thread and hands the result out
 * through a captured variable.
 */
package com.weldaza.fma.feature.location

import com.weldaza.fma.stopAppThenBackend
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.location.presentation.LocationPickerFragment
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend

/** The first-run picker, from the app's start. */
@RunWith(AndroidJUnit4::class)
class LocationPickerTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    /**
     * Unlike the other location tests, setup selects no gym, and that empty selection is what
     * makes the first-run picker appear.
     */
    @Before
    fun startBackend() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun firstRunPicksALocationThenShowsTheMainScreen() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitUntil { compose.onAllText("Harbour Fitness Docklands") }
            compose.onNodeWithText("Harbour Fitness Docklands").performClick()
            waitUntil { koin<GetSelectedGymId>().currentGymId() == 7002L }
            // The fragment must be gone, not just hidden, for the lookup to return null.
            waitUntil { picker(scenario) == null }
            // The bar names the chosen location, with its Change.
            waitUntil { compose.onAllText("Harbour Fitness Docklands") && compose.onAllText("Change") }
            // Docklands' gym info carries location id 2.
            assertEquals(2, runBlocking { koin<GetSelectedGymInfo>().fetchSelectedGymInfo()!!.locationId })
        }
        // The next start goes straight to the main screen.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            ShadowLooper.idleMainLooper()
            assertNull(picker(scenario))
        }
    }

    private fun picker(scenario: ActivityScenario<MainActivity>): Any? {
        var fragment: Any? = null
        scenario.onActivity { fragment = it.supportFragmentManager.findFragmentByTag(LocationPickerFragment.TAG) }
        return fragment
    }
}
