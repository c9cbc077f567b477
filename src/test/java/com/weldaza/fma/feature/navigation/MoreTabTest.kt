/*
 * Checks the More tab end to end against the stub backend: which rows show when signed out and
 * when signed in, per gym and with the notification-preferences switch, and where each row leads.
 * Each test starts the backend, launches through launchOnMoreTab, and reads the rows with
 * moreRows. Intents for outside screens are read from Robolectric's started-activity record, and
 * in-app targets from the NavController.
 */
package com.weldaza.fma.feature.navigation

import com.weldaza.fma.stopAppThenBackend
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mindbodyonline.data.services.MbAuth
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import android.app.Activity
import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import com.weldaza.fma.R
import com.weldaza.fma.views.MainActivity
import stubs.backend.StubBackend

/** The More tab from the app's start: its rows by sign-in and the location's settings, signing in and out. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class MoreTabTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun stop() {
        // Two tests set this switch; clearing it after each test keeps it from reaching the next
        // one.
        System.clearProperty("fma.flag.NOTIFICATION_PREFERENCES")
        stopAppThenBackend(backend)
    }

    @Test
    fun logInShowsTheMemberRowAndLogOutClearsTheSession() {
        launchOnMoreTab(7001).use {
            compose.waitForText("Log in")
            // Signed out, gym 7001 shows the public rows plus Log in and Create account, with no
            // Waitlist.
            assertEquals(listOf("Home", "Store", "Help", "Messages", "Support", "Log in", "Create account"), compose.moreRows())

            compose.tap("Log in")
            compose.waitForText("Ada Byrne")
            compose.waitForText("Check-in ID: 1000153")
            compose.waitForText("Harbour Fitness Quayside")
            // Once signed in, Waitlist appears at the top, and Log in and Create account give way
            // to Log out.
            assertEquals(listOf("Waitlist", "Home", "Store", "Help", "Messages", "Support", "Log out"), compose.moreRows())

            compose.tap("Support")
            var activity: android.app.Activity? = null
            it.onActivity { a -> activity = a }
            // Compose's waitUntil does not run the main looper, so each poll idles it before
            // peeking. Peeking leaves the intent in place for the next line to take.
            compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals("https://example.com/help", shadowOf(activity).nextStartedActivity.dataString)

            compose.tap("Log out")
            compose.waitForText("Log in")
            // Log out has to clear the stored token, not only the screen.
            assertNull(GlobalContext.get().get<MbAuth>().getToken())
            assertEquals(0, compose.onAllNodesWithText("Ada Byrne").fetchSemanticsNodes().size)
            // No one is acted for any more (the Profile tab then offers none of the client's rows).
            assertNull(runBlocking { GlobalContext.get().get<FamilyUsersStore>().selected.first() })
        }
    }

    @Test
    fun rowsFollowTheLocationsSettingsAndTheFeatureSwitch() {
        // Docklands: no check-in, no waitlist, no master location, no help page.
        launchOnMoreTab(7002).use {
            // Creating an account signs the new client in, which is why Log out appears.
            compose.tap("Create account")
            compose.waitForText("Log out")
            assertEquals(listOf("Home", "Store", "Help", "Log out"), compose.moreRows())
        }
        // Bayview: its master location lookup answers 0, so no messages; the feature row needs the switch.
        System.setProperty("fma.flag.NOTIFICATION_PREFERENCES", "true")
        launchOnMoreTab(7003).use {
            // No sign-in happens here: the session from the account made above is still held, so
            // the client's name shows.
            compose.waitForText("Ada Byrne")
            assertEquals(listOf("Waitlist", "Home", "Notification preferences", "Store", "Help", "Log out"), compose.moreRows())
        }
    }

    @Test
    fun rowsFollowALocationSwitchMadeInTheLocationBar() {
        launchOnMoreTab(7003).use {
            compose.tap("Log in")
            compose.waitForText("Log out")
            assertEquals(listOf("Waitlist", "Home", "Store", "Help", "Log out"), compose.moreRows())
            // Bayview → Quayside through the bar's quick picker, staying on More.
            compose.tap("Change")
            compose.waitForText("Other locations")
            // The picker's list may run past the screen, so the row is scrolled into view before
            // the click.
            compose.onNodeWithText("Harbour Fitness Quayside").performScrollTo().performClick()
            // The name was already on screen in the picker; waiting until two nodes carry it is
            // how the test tells that the switch has landed.
            compose.waitUntil(15_000) { compose.onAllNodesWithText("Harbour Fitness Quayside").fetchSemanticsNodes().size == 2 }
            compose.waitForText("Messages")
            assertEquals(listOf("Waitlist", "Home", "Store", "Help", "Messages", "Support", "Log out"), compose.moreRows())
        }
    }

    /**
     * The NavController is read on the main thread through onActivity and passed out; the
     * NavHostFragment must be in place by then.
     */
    private fun nav(scenario: ActivityScenario<MainActivity>): androidx.navigation.NavController {
        var controller: androidx.navigation.NavController? = null
        scenario.onActivity { controller = (it.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController }
        return controller!!
    }

    /**
     * Waits for the next started intent and takes it off Robolectric's queue, so a later call sees
     * only newer ones.
     */
    private fun startedIntent(scenario: ActivityScenario<MainActivity>): Intent {
        var activity: Activity? = null
        scenario.onActivity { activity = it }
        compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun helpShowsHowToReachTheLocationAndCallsIt() {
        launchOnMoreTab(7001).use {
            compose.tap("Help")
            compose.waitForText("Opening hours")
            compose.waitForText("Saturday  08:00-18:00")
            compose.tap("Call +353 91 555 0101")
            val dial = startedIntent(it)
            // Comparing one pair checks the action and the number in a single assertion.
            assertEquals(Intent.ACTION_DIAL to "tel:+353 91 555 0101", dial.action to dial.data.toString())
        }
    }

    @Test
    fun messagesListTheMembersClassVisitsAndOpenOne() {
        launchOnMoreTab(7001).use {
            compose.tap("Log in")
            compose.waitForText("Log out")
            compose.tap("Messages")
            compose.tap("Spin Express")
            compose.waitForText("You're on the waitlist (entry", substring = true)
            compose.tap("Morning Yoga")
            compose.waitForText("You're booked (visit 9001)", substring = true)
        }
    }

    @Test
    fun theOtherRowsOpenTheirScreens() {
        System.setProperty("fma.flag.NOTIFICATION_PREFERENCES", "true")
        launchOnMoreTab(7001).use {
            compose.tap("Log in")
            compose.waitForText("Log out")
            val rows = listOf(
                "Ada Byrne" to R.id.navigationProfile, "Waitlist" to R.id.menuSchedule, "Home" to R.id.homeFragment,
                "Notification preferences" to R.id.notificationPreferencesFragment, "Store" to R.id.categoriesFragment,
            )
            // Each row is tapped from More, and the new destination is recorded once it differs
            // from menuMore, then popped. Waiting for Log out confirms More is back before the
            // next tap.
            val opened = rows.map { (row, _) ->
                compose.tap(row)
                compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(); nav(it).currentDestination?.id != R.id.menuMore }
                val id = nav(it).currentDestination?.id
                nav(it).popBackStack()
                compose.waitForText("Log out")
                row to id
            }
            assertEquals(rows, opened)
        }
    }
}
