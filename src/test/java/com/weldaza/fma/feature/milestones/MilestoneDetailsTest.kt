/*
 * Drives the home list to a milestone's Celebrate button and captures the intent that tap starts.
 * It then launches the milestones screen from that intent by hand and checks the share text.
 * Sign-in and the selected gym are set up before any activity exists. Each screen's outgoing
 * intents are read from Robolectric's record of started activities, because the screens are never
 * opened for real.
 */
package com.weldaza.fma.feature.milestones

import com.weldaza.fma.feature.navigation.signIn
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.home.presentation.adapters.HomeModuleListAdapter
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel
import com.weldaza.fma.feature.milestones.presentation.MilestonesActivity
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend

/** Home tab → the milestone's Celebrate: the milestones screen opens the milestone's details sheet, which shares it. */
@RunWith(AndroidJUnit4::class)
class MilestoneDetailsTest {
    private lateinit var backend: StubBackend

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun start() {
        // The backend has to be running before signIn, which calls the backend through the app.
        backend = StubBackend.start()
        signIn()
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
    }

    @After
    fun tearDown() = stopAppThenBackend(backend)

    /**
     * Returns the first non-null value of get, idling the main looper for 16 ms before each try.
     * Past ten seconds it throws AssertionError, but a value found on the last round still
     * returns.
     */
    private fun <T : Any> waitFor(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            get()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    @Test
    fun celebrateShowsTheMilestonesDetailsAndSharesIt() {
        var celebrate: Intent? = null
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.homeFragment
                // Waiting for seven items lets the home modules finish loading, so the milestone's
                // index below is taken from the full list.
                val list = waitFor { activity.findViewById<RecyclerView>(R.id.homeModuleList)?.takeIf { it.adapter?.itemCount == 7 } }
                val index = (list.adapter as HomeModuleListAdapter).currentList.indexOfFirst { it is MilestoneViewModel }
                list.scrollToPosition(index)
                // Scrolling only requests a layout; this waits until the row is bound, so its
                // Celebrate button is composed before the tap.
                waitFor { list.findViewHolderForAdapterPosition(index) }.itemView
            }
            compose.tap("Celebrate")
            // Robolectric records the intent instead of opening the screen; nextStartedActivity
            // pops it so it can be launched below.
            scenario.onActivity { celebrate = shadowOf(it).nextStartedActivity }
        }
        ActivityScenario.launch<MilestonesActivity>(celebrate).use { scenario ->
            compose.waitForText("3 visits")
            compose.tap("Share")
            scenario.onActivity { activity ->
                val chooser = waitFor { shadowOf(activity).nextStartedActivity }
                // The started intent is a chooser; the share intent itself travels in its
                // EXTRA_INTENT.
                val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
                assertEquals("I reached a milestone: 3 visits", share.getStringExtra(Intent.EXTRA_TEXT))
            }
        }
    }
}
