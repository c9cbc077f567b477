/*
 * Tests the booking options on the class screen from a cold launch of MainActivity. Each test
 * signs in with the Compose "Log in" button on the More tab, then opens a named class on one day
 * of the Book tab at gym 7001. Compose text is tapped and read through the empty compose rule, and
 * views are read through findViewById. Outcomes are checked on screen and in the stub's
 * classBookings table. Some tests edit the stub's data mid-test to show that the app reloads.
 * classScreen digs the ClassDetailFragment out of the nav host so a test can reach its view model
 * and its custom tab callback.
 */
package com.weldaza.fma.feature.book

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsCallback
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend

/** The class screen's booking sheet, confirmation, family and guest rows, livestream and location guard, from the app's start. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class ClassBookingOptionsTest {
    /**
     * The empty rule launches nothing itself; it attaches to the Compose content of the activity
     * that openClass launches. JUnit needs it public, hence the getter target.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /** Signs in on the More tab, then opens the class [name] of the Book tab's day [day] at gym 7001. */
    private fun openClass(day: Int, name: String, test: (MainActivity) -> Unit) {
        // Gym 7001 is chosen before launch. The location-guard test switches the gym to 7002
        // later.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuMore }
            compose.tap("Log in")
            // Waiting for "Log out" shows that sign-in has finished before the Book tab is opened.
            compose.waitForText("Log out")
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore
                // Waits for day 0 to load before selecting the requested day, whose rows then
                // replace it.
                waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.childCount > 0 } }
                activity.findViewById<TabLayout>(R.id.dayTabs).getTabAt(day)!!.select()
                // The block yields null until a row with the exact name has been bound after the
                // day change.
                val row = waitFor {
                    activity.findViewById<RecyclerView>(R.id.classList)?.let { list ->
                        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.className).text == name }
                    }
                }
                row.performClick()
                // Passes only once the class screen's own className, which is shown and carries
                // the name, is visible rather than a list row.
                waitFor { activity.findViewById<TextView>(R.id.className)?.takeIf { it.text == name && it.isShown } }
                test(activity)
            }
        }
    }

    /**
     * Waits for a shown button with this id and label. Calling it without a click therefore
     * asserts that the screen reached that state.
     */
    private fun MainActivity.button(id: Int, text: String): Button =
        waitFor { findViewById<Button>(id)?.takeIf { it.text == text && it.isShown } }

    /**
     * Returns every booking for the class from any user, guest rows included.
     */
    private fun bookingsOf(classId: Long) = backend.table("classBookings").filter { it.get("classId").asLong == classId }

    /**
     * single() fails unless the nav host holds exactly one ClassDetailFragment.
     */
    private fun MainActivity.classScreen() =
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).childFragmentManager.fragments
            .filterIsInstance<ClassDetailFragment>().single()

    @Test
    fun aBookingShowsTheSuccessSheetAndDoneReloadsTheClass() = openClass(day = 1, "Pilates Core") { activity ->
        activity.button(R.id.primaryAction, "Book").performClick()
        // Matched as a substring because the message contains more than the class name.
        compose.waitForText("You are booked into Pilates Core", substring = true)
        compose.tap("Done")
        activity.button(R.id.primaryAction, "Reserved")
        // No "Done" node is left, so the success sheet has closed.
        assertTrue(compose.onAllNodesWithText("Done").fetchSemanticsNodes().isEmpty())
        // The booking view model marks a refresh once Done has been pressed.
        assertEquals(true, ClassDetailFragment.getBookingStateViewModel(activity.classScreen()).isRefreshed.value)
    }

    @Test
    fun aClassToPayForSendsTheClientToTheStore() = openClass(day = 5, "Harbour Barre") { activity ->
        activity.button(R.id.primaryAction, "Pay and book").performClick()
        // "Pay and book" leaves the class screen for categoriesFragment instead of booking.
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController
        assertEquals(R.id.categoriesFragment, waitFor { nav.currentDestination?.takeIf { it.id == R.id.categoriesFragment } }.id)
    }

    @Test
    fun aNamedGuestIsBookedWithTheNamesTypedThenAFamilyMemberIsBookedFor() = openClass(day = 1, "Pilates Core") { activity ->
        compose.tap("Book for someone else")
        compose.waitForText("Who is coming?")
        assertTrue(compose.onAllNodesWithText("Orla Byrne").fetchSemanticsNodes().isEmpty())
        compose.tap("A guest")
        compose.onNodeWithText("First name").performTextInput("Nora")
        compose.onNodeWithText("Last name").performTextInput("Quinn")
        compose.tap("Confirm booking")
        compose.waitForText("You are booked into Pilates Core", substring = true)
        compose.tap("Done")
        // Pilates Core is class 90003. Exactly one booking exists so far: the guest's.
        val guest = bookingsOf(90003).single()
        // The guest row keeps the typed names and is tied to the booking client, u-100.
        assertEquals(listOf("Nora", "Quinn", "u-100"), listOf("guestFirstName", "guestLastName", "identityUserId").map { guest.get(it).asString })

        // The guest's place is not the client's own booking: the class is still open to the family.
        compose.tap("Book for someone else")
        compose.tap("Finn Byrne")
        activity.button(R.id.primaryAction, "Book").performClick()
        activity.button(R.id.primaryAction, "Reserved")
        // The family member's booking is the one without guestFirstName, under identity u-101.
        // single also proves there is only one such row.
        assertEquals("u-101", bookingsOf(90003).single { !it.has("guestFirstName") }.get("identityUserId").asString)
    }

    @Test
    fun theLivestreamOpensInACustomTabAndTheClassReloadsWhenTheTabCloses() = openClass(day = 4, "Live Stretch") { activity ->
        activity.button(R.id.primaryAction, "Join livestream").performClick()
        // The next started activity is the VIEW intent that opens the livestream page.
        val view = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The path carries the class id 90009, and a non-blank nonce is required.
        assertEquals("/live/90009", view.data!!.path)
        assertTrue(view.data!!.getQueryParameter("nonce")!!.isNotBlank())

        // Meanwhile the booking is cancelled on the web; closing the tab reloads the class.
        backend.data.getAsJsonArray("classBookings").remove(bookingsOf(90009).single())
        // Calls the fragment's callback with TAB_HIDDEN, as a closing tab would. The reload then
        // finds no booking, so "Book" returns.
        activity.classScreen().tabNavigationCallback.onNavigationEvent(CustomTabsCallback.TAB_HIDDEN, null)
        activity.button(R.id.primaryAction, "Book")
    }

    @Test
    fun aClassAtAnotherLocationAsksToSwitchThenSwitchesAndBooks() = openClass(day = 1, "Pilates Core") { activity ->
        GlobalContext.get().get<SetSelectedGymId>()(7002L)
        activity.button(R.id.primaryAction, "Book").performClick()
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertEquals("Switch and continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.button(R.id.primaryAction, "Reserved")
        // Confirming switches the selected gym back to 7001 and books only the client, u-100.
        assertEquals(7001L, GlobalContext.get().get<GetSelectedGymId>().currentGymId())
        assertEquals(listOf("u-100"), bookingsOf(90003).map { it.get("identityUserId").asString })
    }

    @Test
    fun guestBookingFollowsTheStudioSetting() {
        // This test has no UI; it reads the setting through Koin.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
        val setting = GlobalContext.get().get<GetGuestBookingCoreSetting>()
        assertTrue(runBlocking { setting(Unit) })
        // Changing the single studio row flips the next result, so the setting is read again on
        // every call.
        backend.table("classStudios").single().addProperty("guestBookingEnabled", false)
        assertFalse(runBlocking { setting(Unit) })
    }
}
