/*
 * Starts the stub backend with gym 7001 selected and the multi-location quick-picker flag off,
 * launches the main activity, opens the location bar's sheet and picks another location from it.
 * The local sheets() helper counts the children of the activity's content view tagged
 * "BottomSheetTag". With it the test checks that exactly one sheet view is attached while the
 * picker is open, and that none is left once the sheet has hidden. Teardown resets the flag before
 * the app and backend stop, so later tests see the flag's default.
 */
package com.weldaza.fma.feature.location

import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.authentication.domain.interactor.FeatureFlagKey
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/** BottomSheetUtils' sheets as the location bar uses them: the single-mode quick picker. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class LocationBottomSheetsTest {
    /**
     * The empty rule has no activity of its own; it finds the compose content of whatever activity
     * the scenario launches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    /**
     * Resolves T from the global Koin container, so it only works while the app's Koin context is
     * running, between startBackend and tearDown.
     */
    private inline fun <reified T : Any> koin(): T = GlobalContext.get().get()

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        // Selected before launch, so the bar shows Quayside and the sheet ranks it first.
        koin<SetSelectedGymId>()(7001L)
        FeatureFlagKey.multiLocationQuickPicker.enabled = false
    }

    @After
    fun tearDown() {
        FeatureFlagKey.multiLocationQuickPicker.reset()
        stopAppThenBackend(backend)
    }

    @Test
    fun theQuickPickerSheetPicksALocationAndIsDetachedWhenHidden() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            fun sheets(): Int {
                var count = 0
                scenario.onActivity { activity ->
                    val content = activity.findViewById<ViewGroup>(android.R.id.content)
                    // Views are read inside onActivity so that access happens on the main thread;
                    // the result leaves through the captured count.
                    count = (0 until content.childCount).count { content.getChildAt(it).tag == "BottomSheetTag" }
                }
                return count
            }
            waitUntil { compose.onAllText("Harbour Fitness Quayside") }
            compose.onNodeWithText("Harbour Fitness Quayside").performClick()
            // The ranked list: the selected location first, then the nearest; the maximum for several.
            waitUntil { compose.onAllText("Harbour Fitness Bayview") && compose.onAllText("up to 3 locations") }
            // One and only one view, so opening the sheet attaches no duplicate.
            assertEquals(1, sheets())
            compose.waitForIdle()
            compose.onNodeWithText("Harbour Fitness Bayview").performScrollTo().performClick()
            // 7003 is Bayview's gym id.
            waitUntil { koin<GetSelectedGymId>().currentGymId() == 7003L }
            // The hide animation runs on the test's frame clock, then the sheet removes its view.
            waitUntil { compose.mainClock.advanceTimeBy(200); sheets() == 0 }
        }
    }
}
