package com.weldaza.fma.feature.book

import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.book.classes.BookFilterViewModel
import com.weldaza.fma.feature.book.data.mapper.ClassMapper
import com.weldaza.fma.feature.book.data.remote.model.BookingStatusDto
import com.weldaza.fma.feature.book.data.remote.model.ClassDto
import com.weldaza.fma.feature.book.data.remote.model.ClassLocationDto
import com.weldaza.fma.feature.book.data.remote.model.StaffDto
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/** The Book tab's pages from the app's start: classes by day and staff, the two Workshops pages, appointments with the switch off. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class BookTabPagesTest {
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

    /** Launches the app on the Book tab at [gymId] and selects the schedule tab at [tab]. */
    private fun openBook(gymId: Long, tab: Int = 0): ActivityScenario<MainActivity> {
        // The gym is selected and its location read before launch, so the Book tab opens at that
        // gym's location.
        runBlocking {
            GlobalContext.get().get<SetSelectedGymId>()(gymId)
            GlobalContext.get().get<GetSelectedLocation>().getSelectedLocation()
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity ->
            activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore
            // The schedule tabs exist only once the tab data has loaded, so the wanted tab is
            // awaited before it is selected.
            waitFor { activity.findViewById<TabLayout>(R.id.scheduleTabs)?.getTabAt(tab) }.select()
        }
        return scenario
    }

    /** The page that the schedule tabs show. */
    private fun page(activity: MainActivity): View = waitFor {
        val pages = activity.findViewById<ViewPager2>(R.id.schedulePages)
        ((pages?.getChildAt(0) as? RecyclerView)?.layoutManager as? LinearLayoutManager)?.findViewByPosition(pages.currentItem)
    }

    /**
     * Reads only the list's attached children, in on-screen order, so rows scrolled out of view
     * are not included.
     */
    private fun rows(list: RecyclerView, nameId: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(nameId).text.toString() }

    private fun classes(activity: MainActivity) = rows(page(activity).findViewById(R.id.classList), R.id.className)

    private fun dayTabs(activity: MainActivity) = page(activity).findViewById<TabLayout>(R.id.dayTabs)

    @Test
    fun classesTabListsEachDaysClassesNarrowedByStaff() {
        openBook(7001).use { scenario ->
            scenario.onActivity { activity ->
                waitFor { classes(activity).takeIf { it.sorted() == listOf("Harbour HIIT", "Live HIIT", "Sunrise Yoga") } }
                page(activity).findViewById<View>(R.id.staffFilter).performClick()
            }
            // Compose test actions run on the test thread, so they sit between onActivity blocks
            // rather than inside one.
            compose.tap("Cian Walsh")
            compose.tap("Apply")
            scenario.onActivity { activity ->
                waitFor { classes(activity).takeIf { it == listOf("Harbour HIIT") } }
                dayTabs(activity).getTabAt(1)!!.select()
                waitFor { page(activity).findViewById<View>(R.id.emptyText).takeIf { it.isShown } }
                assertEquals(emptyList<String>(), classes(activity))
            }
        }
    }

    @Test
    fun theChosenDayAndItsClassesAgreeAfterReturningFromAClass() {
        openBook(7001).use { scenario ->
            scenario.onActivity { activity ->
                waitFor { classes(activity).takeIf { it.isNotEmpty() } }
                dayTabs(activity).getTabAt(1)!!.select()
                waitFor { classes(activity).takeIf { it.sorted() == listOf("Pilates Core", "Spin Express") } }
                // Clicks the row at the index where Pilates Core was read, which relies on rows
                // returning names in on-screen order.
                page(activity).findViewById<RecyclerView>(R.id.classList).getChildAt(classes(activity).indexOf("Pilates Core")).performClick()
                waitFor { activity.findViewById<TextView>(R.id.className)?.takeIf { it.text == "Pilates Core" && it.isShown } }
                // After backing out of the class, the second day tab must still be selected and
                // must still list its own classes, so the chosen day and its list stay in step.
                activity.onBackPressedDispatcher.onBackPressed()
                waitFor { classes(activity).takeIf { it.sorted() == listOf("Pilates Core", "Spin Express") } }
                assertEquals(1, dayTabs(activity).selectedTabPosition)
                dayTabs(activity).getTabAt(0)!!.select()
                // Waits until the first day's list has replaced the second's, which shows when
                // Pilates Core leaves it.
                val today = waitFor { classes(activity).takeIf { "Pilates Core" !in it } }
                assertEquals(listOf("Harbour HIIT", "Live HIIT", "Sunrise Yoga"), today.sorted())
            }
        }
    }

    @Test
    fun aWorkshopIsListedAndEnrolledIn() {
        // Enrolling needs a signed-in user, so sign-in runs before launch.
        runBlocking { GlobalContext.get().get<SignIn>()() }
        openBook(7002, tab = 2).use { scenario ->
            scenario.onActivity { activity ->
                val tabs = activity.findViewById<TabLayout>(R.id.scheduleTabs)
                // Gym 7002 has two Workshops tabs: tab 2 lists workshops to enrol in, and tab 3 is
                // the single-day page.
                assertEquals(listOf("Classes", "Appointments", "Workshops", "Workshops"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
                val list = waitFor { page(activity).findViewById<RecyclerView>(R.id.enrollmentList)?.takeIf { it.childCount == 2 } }
                assertEquals(listOf("Beginner Boxing Workshop", "Mobility Masterclass"), rows(list, R.id.enrollmentName))
                list.getChildAt(0).findViewById<View>(R.id.enrollButton).performClick()
                waitFor { activity.findViewById<TextView>(R.id.enrollmentStatus)?.takeIf { it.text == "Enrolled" } }
                // The enrolled workshop's sessions text holds one line per session, two here.
                assertEquals(2, activity.findViewById<TextView>(R.id.enrollmentSessions).text.lines().size)
            }
        }
        assertTrue(backend.table("workshopEnrollments").any { it.get("classScheduleId").asLong == 9501L && it.get("identityUserId").asString == "u-100" })
    }

    @Test
    fun aWorkshopsSessionShowsTheEnrolledClientAsBookedAndCountsTheEnrolledInItsSpots() {
        runBlocking { GlobalContext.get().get<SignIn>()() }
        openBook(7002, tab = 2).use { scenario ->
            scenario.onActivity { activity ->
                val list = waitFor { page(activity).findViewById<RecyclerView>(R.id.enrollmentList)?.takeIf { it.childCount == 2 } }
                // Enrols in the second workshop, then goes back and opens the single-day page to
                // find its session today.
                list.getChildAt(1).findViewById<View>(R.id.enrollButton).performClick()
                waitFor { activity.findViewById<TextView>(R.id.enrollmentStatus)?.takeIf { it.text == "Enrolled" } }
                activity.onBackPressedDispatcher.onBackPressed()
                waitFor { activity.findViewById<TabLayout>(R.id.scheduleTabs)?.takeIf { it.isShown } }.getTabAt(3)!!.select()
                // Mobility Masterclass today: the seed's enrolled client and this one hold two of its six spots.
                waitFor { page(activity).findViewById<RecyclerView>(R.id.enrollmentList)?.takeIf { it.childCount == 2 } }.getChildAt(1).performClick()
                waitFor { activity.findViewById<TextView>(R.id.message)?.takeIf { it.isShown && it.text == "You are booked" } }
                // The spots text is empty until it loads, so it is awaited; six spots minus the
                // two enrolled gives 4 of 6.
                assertEquals("4 of 6 spots left", waitFor { activity.findViewById<TextView>(R.id.spotsText).text.takeIf { it.isNotEmpty() } }.toString())
            }
        }
    }

    @Test
    fun theSingleDayWorkshopsPageListsTodaysSessionsOpeningAsEnrollments() {
        openBook(7002, tab = 3).use { scenario ->
            scenario.onActivity { activity ->
                val list = waitFor { page(activity).findViewById<RecyclerView>(R.id.enrollmentList)?.takeIf { it.childCount == 2 } }
                // This page's rows carry their names in className views, not in enrollmentName
                // views as on tab 2.
                assertEquals(listOf("Beginner Boxing Workshop", "Mobility Masterclass"), rows(list, R.id.className))
                list.getChildAt(1).performClick()
                val name = waitFor { activity.findViewById<TextView>(R.id.className)?.takeIf { it.isShown && it.text.isNotEmpty() } }
                assertEquals("Mobility Masterclass", name.text.toString())
            }
        }
    }

    @Test
    fun theAppointmentsPageListsServicesWithTheSwitchOff() {
        // With the property cleared, the switch is off for this launch, so the appointments page
        // is shown as it is with the switch off.
        System.clearProperty("fma.flag.APPOINTMENT_TYPES_CONNECT_V4")
        openBook(7001, tab = 1).use {
            compose.waitForText("Sports Massage")
        }
    }

    /**
     * Builds a class through the app's mapper from a DTO that differs only in id and staff, so the
     * filter sees entities shaped as the app maps them.
     */
    private fun classTaughtBy(id: Long, staff: StaffDto?) = ClassMapper.toClassEntity(
        ClassDto(
            id = id, name = "Class $id", location = ClassLocationDto(7001, 1001, 1, "Quayside", "", "Europe/Dublin"),
            startDateTime = "2026-07-01T07:00:00+01:00", endDateTime = "2026-07-01T08:00:00+01:00",
            staff = staff, bookingStatus = BookingStatusDto("Bookable"),
        )
    )

    /**
     * The staff names here differ from the DTOs' names, so any match the filter makes can come
     * only from the id.
     */
    private fun staff(id: Long) = StaffDomain(id, null, "Staff $id", null, null, null, null, null, 1001, null, null, false)

    @Test
    fun theStaffFilterKeepsThePickedStaffsClassesOrAllWhenNoneIsPicked() {
        val yoga = classTaughtBy(1, StaffDto(601, "Maeve Quinn"))
        val pilates = classTaughtBy(2, StaffDto(603, "Niamh Doyle", isSubstitute = true))
        val open = classTaughtBy(3, null)
        val all = listOf(yoga, pilates, open)
        // An empty pick keeps every class, the one without staff included.
        assertEquals(all, BookFilterViewModel.byStaff(all, emptyList()))
        // A substitute counts as the class's staff: picking 603 keeps the class that 603 covers as
        // substitute.
        assertEquals(listOf(pilates), BookFilterViewModel.byStaff(all, listOf(staff(603))))
        // Several picks keep the classes of any of them, in input order, and the class without
        // staff matches no pick.
        assertEquals(listOf(yoga, pilates), BookFilterViewModel.byStaff(all, listOf(staff(601), staff(603))))
        // An id that teaches nothing gives an empty list rather than falling back to all classes.
        assertEquals(emptyList<ClassEntity>(), BookFilterViewModel.byStaff(all, listOf(staff(999))))
    }
}
