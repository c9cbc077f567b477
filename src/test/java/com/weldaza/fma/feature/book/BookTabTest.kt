/*
 * Robolectric tests that drive the Book tab of MainActivity against a StubBackend and check what
 * the class list and the class screen show. Each test starts the backend and signs in first, then
 * stops the app and the backend afterwards. openBook selects the gym through SetSelectedGymId,
 * resolved from Koin, before the activity is launched. It then switches the bottom navigation to
 * menuExplore and passes the list to the test body inside onActivity once the list has rows. The
 * assertions compare the screens against the stub's seeded names, staff, spots and times.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/** The Book tab from the app's start: the chosen location's classes by day, and opening one. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class BookTabTest {
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        // The app is stopped first and the backend second, as the helper's name states.
        stopAppThenBackend(backend)
    }

    /**
     * The gym is set before launch, so the first load of the Book tab is already for gymId. The
     * body runs on the main thread inside onActivity.
     */
    private fun openBook(gymId: Long, test: (MainActivity, RecyclerView) -> Unit) {
        // The location picker is another screen; here the gym is chosen through the app's wiring.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(gymId) }
        // use closes the scenario when the block ends, even when an assertion inside it throws.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore
                // The takeIf makes the block yield null while the list is absent or still empty,
                // so the test only receives a list with bound rows.
                val list = waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.childCount > 0 } }
                test(activity, list)
            }
        }
    }

    /**
     * Reads only the attached child views, in on-screen order. Callers therefore sort the result,
     * or pair indexOf with getChildAt over the same children.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.className).text.toString() }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun bookTabListsTheChosenLocationsClassesByDay() {
        openBook(7001) { activity, list ->
            assertEquals("Harbour Fitness Quayside", text(activity, R.id.locationName))
            // The first schedule tab must be labelled Classes.
            assertEquals("Classes", activity.findViewById<TabLayout>(R.id.scheduleTabs).getTabAt(0)!!.text)
            // Today's are also the class of the visit that has just begun: Live HIIT.
            assertEquals(listOf("Harbour HIIT", "Live HIIT", "Sunrise Yoga"), names(list).sorted())
            // indexOf into names matches getChildAt because both walk the same children in the
            // same order.
            val hiit = list.getChildAt(names(list).indexOf("Harbour HIIT"))
            assertEquals("Cian Walsh", hiit.findViewById<TextView>(R.id.classStaff).text.toString())
            // The class is full, with no spots of ten left. The class screen test below shows the
            // user on its waitlist.
            assertEquals("0 of 10 spots left", hiit.findViewById<TextView>(R.id.classSpots).text.toString())
            // Only checks that the start time appears somewhere in the time text.
            assertTrue(hiit.findViewById<TextView>(R.id.classTime).text.contains("6:30 PM"))

            // Tab 1 is the day after tab 0. The rows reload after selection, so the next line
            // waits for the new names instead of asserting at once.
            activity.findViewById<TabLayout>(R.id.dayTabs).getTabAt(1)!!.select()
            val nextDay = waitFor { names(list).takeIf { it.sorted() == listOf("Pilates Core", "Spin Express") } }
            assertEquals(2, nextDay.size)
        }
    }

    @Test
    fun anotherLocationListsItsOwnClasses() {
        // Gym 7002 lists only its own single class and none of gym 7001's.
        openBook(7002) { _, list -> assertEquals(listOf("Docklands Spin"), names(list)) }
    }

    @Test
    fun openingAClassShowsNameTimeLocationStaffSpotsAndStatus() {
        openBook(7001) { activity, list ->
            list.getChildAt(names(list).indexOf("Harbour HIIT")).performClick()
            // List rows reuse the className id, so the wait also requires the view to be shown and
            // filled before its text is read.
            val name = waitFor { activity.findViewById<TextView>(R.id.className)?.takeIf { it.text.isNotEmpty() && it.isShown } }
            assertEquals("Harbour HIIT", name.text.toString())
            assertTrue(text(activity, R.id.classTime).contains("6:30 PM"))
            // Parts of the class screen fill in separately, so each one is waited for.
            waitFor { activity.findViewById<TextView>(R.id.locationName)?.takeIf { it.text == "Harbour Fitness Quayside" } }
            // There is one line per person: the instructor first, then the assistant.
            waitFor { activity.findViewById<android.widget.LinearLayout>(R.id.staffAndAssistants)?.takeIf { it.childCount == 2 && it.isShown } }
            val staffLines = activity.findViewById<android.widget.LinearLayout>(R.id.staffAndAssistants)
            assertEquals("Cian Walsh · Instructor", (staffLines.getChildAt(0) as TextView).text.toString())
            assertEquals("Aoife Kelly · Assistant", (staffLines.getChildAt(1) as TextView).text.toString())
            assertEquals("0 of 10 spots left", text(activity, R.id.spotsText))
            // The user's own status is waitlisted, which is why the secondary action offers to
            // leave the waitlist.
            waitFor { activity.findViewById<TextView>(R.id.userStatus)?.takeIf { it.text == "On the waitlist" } }
            val secondary = waitFor { activity.findViewById<Button>(R.id.secondaryAction)?.takeIf { it.text == "Leave waitlist" } }
            assertEquals("Leave waitlist", secondary.text.toString())
        }
    }
}
