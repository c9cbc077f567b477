/*
 * Robolectric tests of the home tab in MainActivity against a stub backend, checking which modules
 * the selected location shows, what each displays, and where taps on them navigate. Each test
 * signs in, removes today's booking and waitlist visits so the modules depend only on seeded data,
 * selects gym 7001, and then runs inside openHome on the activity's thread. A nullable-returning
 * waitFor drives the main looper one frame at a time until a view, holder or condition appears.
 * The row and nestedRow helpers use it to scroll RecyclerView items into existence. Some tests
 * edit backend rows or flags before openHome so the app loads the changed data.
 */
package com.weldaza.fma.feature.home

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.home.presentation.adapters.HomeModuleListAdapter
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import android.content.Intent
import android.widget.Button
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.google.android.exoplayer2.Player
import com.google.gson.JsonParser
import com.google.android.exoplayer2.ui.PlayerView
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.milestones.presentation.MilestonesActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend

/** The home tab, from the app's start: the location's modules, and where their taps lead. */
@RunWith(AndroidJUnit4::class)
class HomeTabTest {
    /**
     * Started fresh in start(); tests change its tables before opening home so the app reads the
     * change.
     */
    private lateinit var backend: StubBackend

    /**
     * Attached to whatever activity the scenario launches; used for the compose-based milestone
     * card.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Sign-in and gym selection happen before any activity launches, so MainActivity opens already
     * signed in on gym 7001.
     */
    @Before
    fun start() {
        backend = StubBackend.start()
        signIn()
        // The client's booking of today's Sunrise Yoga (upcoming or past by the time of day) and waitlist place in today's
        // Harbour HIIT (upcoming until it ends) are visits too; the modules here are made of the seeded visits only.
        val today = listOf(70001L, 71001L)
        // A booking row is matched by visitId, or by waitlistId when it has no visitId, so both
        // the booking and the waitlist place are removed.
        backend.data.getAsJsonArray("classBookings").removeAll { (it.asJsonObject.get("visitId") ?: it.asJsonObject.get("waitlistId")).asLong in today }
        // The matching visit rows are removed as well, so the visit modules and the booking list
        // agree.
        backend.data.getAsJsonArray("visits").removeAll { it.asJsonObject.get("siteVisitId").asLong in today }
        // Calls the gym-selection interactor from the app's Koin graph directly, blocking until it
        // completes.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
    }

    /**
     * Clears the metrics flag that one test sets, so it cannot leak into the next test.
     */
    @After
    fun tearDown() {
        System.clearProperty("fma.flag.PERFORMANCE_METRICS_INTRODUCTION")
        stopAppThenBackend(backend)
    }

    /**
     * Returns the first non-null result of get, or fails after timeoutMs (30 s by default).
     * Boolean checks use takeIf { it }, so false keeps it waiting and true is returned.
     */
    private fun <T : Any> waitFor(timeoutMs: Long = 30_000, get: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Frames (layout after a scroll) come with the clock, so each round moves it on one frame.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            get()?.let { return it }
            // A plain AssertionError, so a timeout fails the test rather than erroring in the
            // setup.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }

    /**
     * Launches MainActivity, switches to home, and runs test only once the module list has exactly
     * count items with at least one laid out. The whole test body runs inside onActivity, on the
     * activity's thread.
     */
    private fun openHome(count: Int, test: (MainActivity, RecyclerView) -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.homeFragment
                // Item count alone is not enough: childCount > 0 waits until the list has laid out
                // rows that findViewHolder can return.
                val list = waitFor { activity.findViewById<RecyclerView>(R.id.homeModuleList)?.takeIf { it.adapter?.itemCount == count && it.childCount > 0 } }
                test(activity, list)
            }
        }
    }

    /**
     * Lists the simple class names of the adapter's items, which serve as module type labels in
     * assertions.
     */
    private fun modules(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { (list.adapter as HomeModuleListAdapter).currentList[it]::class.simpleName }

    /**
     * Gym 7001 shows these seven modules in this order.
     */
    @Test
    fun homeTabListsTheLocationsModules() = openHome(7) { _, list ->
        assertEquals(
            listOf("CustomHomeMessageViewModel", "WhatsHotViewModel", "NextVisitViewModel", "UpcomingClassesViewModel", "LastVisitViewModel", "NewVideosViewModel", "MilestoneViewModel"),
            modules(list),
        )
    }

    /**
     * Returns the laid-out item view of the first module of the given type.
     */
    private fun row(list: RecyclerView, type: String): View {
        // If the type is absent, indexOf gives -1.
        val index = modules(list).indexOf(type)
        // The list may be submitted again while the modules load, so the scroll is asked for until the row is there.
        return waitFor { list.findViewHolderForAdapterPosition(index)?.itemView ?: null.also { list.scrollToPosition(index) } }
    }

    /**
     * Reads a TextView by id under the given view as a String.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Returns the item view at index in a horizontal or inner list inside a module row, waiting
     * for it to be bound.
     */
    private fun nestedRow(row: View, listId: Int, index: Int): View {
        val inner = row.findViewById<RecyclerView>(listId)
        // Unlike row, this does not scroll, so index must already be bound.
        return waitFor { inner.findViewHolderForAdapterPosition(index)?.itemView }
    }

    /**
     * The nav graph destination id from the NavHostFragment, or null before any destination is
     * set.
     */
    private fun currentDestination(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as androidx.navigation.fragment.NavHostFragment).navController.currentDestination?.id

    /**
     * Checks each module's bound text against the seeded backend data for gym 7001.
     */
    @Test
    fun modulesShowTheBackendsDataWithStatusLabels() = openHome(7) { _, list ->
        assertEquals("Welcome to Quayside", text(row(list, "CustomHomeMessageViewModel"), R.id.titleText))
        assertEquals("Summer challenge", text(nestedRow(row(list, "WhatsHotViewModel"), R.id.thumbnailList, 0), R.id.titleText))
        val next = row(list, "NextVisitViewModel")
        assertEquals("Spin Express", text(next, R.id.titleText))
        // The next visit's provider line shows the waitlist position instead of a provider.
        assertEquals("Waitlisted #2", text(next, R.id.providerText))
        val classes = row(list, "UpcomingClassesViewModel")
        // Live HIIT has begun (closed), Spin Express is waitlisted, Morning Yoga is booked (no label).
        val labels = (0..2).map { nestedRow(classes, R.id.classesList, it) }.map {
            // Pairs each class name with its status label, or null when the label is not visible.
            text(it, R.id.nameText) to it.findViewById<TextView>(R.id.upcomingClassStatusLabel).let { l -> if (l.visibility == View.VISIBLE) l.text.toString() else null }
        }
        // The first three classes come in this order, each with its label.
        assertEquals(listOf("Live HIIT" to "Closed", "Spin Express" to "Waitlisted #2", "Morning Yoga" to null), labels)
        val last = row(list, "LastVisitViewModel")
        assertEquals("Morning Yoga", text(last, R.id.titleText))
        assertEquals("Next up: Spin Express", text(last, R.id.messageText))
        // Metrics wait for their introduction (the flag is off by default).
        assertEquals(View.GONE, last.findViewById<View>(R.id.lastVisitMetrics).visibility)
        // The first video in the new-videos module is from the seeded data.
        assertEquals("Core in ten", text(nestedRow(row(list, "NewVideosViewModel"), R.id.videoList, 0), R.id.titleText))
        // Scrolls the milestone row into view so its compose content is composed before the text
        // is awaited.
        row(list, "MilestoneViewModel")
        // The milestone card counts visits since its start date.
        compose.waitForText("3 visits since 2026-01-01")
    }

    /**
     * Taps through three modules in turn, returning to home between them.
     */
    @Test
    fun tapsLeadToTheScheduleTheVideoPlayerAndTheMilestones() = openHome(7) { activity, list ->
        // A visit: the schedule tab.
        row(list, "NextVisitViewModel").findViewById<View>(R.id.nextVisitHeader).performClick()
        // Tapping the next-visit header lands on the schedule destination.
        waitFor { (currentDestination(activity) == R.id.menuSchedule).takeIf { it } }
        // Going back to home rebuilds the list, so the old RecyclerView is not reused below.
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.homeFragment
        // The same wait as openHome, repeated for the new list.
        val home = waitFor { activity.findViewById<RecyclerView>(R.id.homeModuleList)?.takeIf { it.adapter?.itemCount == 7 && it.childCount > 0 } }
        // Milestones: celebrate opens the milestones screen.
        row(home, "MilestoneViewModel")
        compose.tap("Celebrate")
        // Celebrate starts MilestonesActivity as a separate activity, read from the shadow's
        // started-activity queue.
        assertEquals(MilestonesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // A video: the player, given the backend's file.
        nestedRow(row(home, "NewVideosViewModel"), R.id.videoList, 0).performClick()
        waitFor { (currentDestination(activity) == R.id.videoPlayerFragment).takeIf { it } }
        // The overlay is tapped to start playback; without the tap the media item may never
        // appear.
        activity.findViewById<View>(R.id.overlayFrame).performClick()
        // Waits until the player has a media item loaded.
        val player = waitFor { activity.findViewById<PlayerView>(R.id.playerView)?.player?.takeIf { it.currentMediaItem != null } }
        // The media URI must be the backend's file endpoint for video v-1.
        assertEquals("${backend.baseUrl}videos/v-1/file", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
    }

    /**
     * A completed progress record must switch the player's actions to share and replay.
     */
    @Test
    fun aVideoWatchedToItsEndOffersReplayAndShare() = openHome(7) { activity, list ->
        backend.data.getAsJsonArray("videoProgress").add(JsonParser.parseString("""{"videoId": "v-1", "identityUserId": "u-100", "positionMs": 0, "completed": true}"""))
        nestedRow(row(list, "NewVideosViewModel"), R.id.videoList, 0).performClick()
        val actions = waitFor { activity.findViewById<View>(R.id.includedLayout)?.takeIf { it.visibility == View.VISIBLE } }
        // For a finished video the resume button reads Share.
        assertEquals("Share", actions.findViewById<Button>(R.id.resumeOrShareButton).text.toString())
        // Replay must still load the same v-1 file.
        actions.findViewById<Button>(R.id.replayButton).performClick()
        val player = waitFor { activity.findViewById<PlayerView>(R.id.playerView)?.player?.takeIf { it.currentMediaItem != null } }
        assertEquals("${backend.baseUrl}videos/v-1/file", player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    /**
     * Raising the goal to 4 leaves the client's 3 visits below it.
     */
    @Test
    fun belowTheGoalTheMilestoneShowsProgressWithoutTheCelebration() {
        // The change is made before openHome so the milestone module loads the new goal.
        backend.table("milestoneGoals").first().addProperty("goal", 4)
        openHome(7) { _, list ->
            row(list, "MilestoneViewModel")
            // Three visits against a goal of four.
            compose.waitForText("3 of 4 towards your goal")
            // Neither the milestone heading nor the Celebrate button may appear.
            assertTrue(compose.onAllNodesWithText("You reached a milestone").fetchSemanticsNodes().isEmpty())
            assertTrue(compose.onAllNodesWithText("Celebrate").fetchSemanticsNodes().isEmpty())
        }
    }

    /**
     * Dismissal must persist across leaving home and coming back.
     */
    @Test
    fun dismissedTheMilestoneCardStaysDismissedWhenHomeIsShownAgain() = openHome(7) { activity, list ->
        row(list, "MilestoneViewModel")
        compose.tap("Dismiss")
        // Once dismissed, the Celebrate button must go away within 15 s.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("Celebrate").fetchSemanticsNodes().isEmpty() }
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Switches to the schedule tab and waits for it, so home is rebuilt when reselected.
        nav.selectedItemId = R.id.menuSchedule
        waitFor { (currentDestination(activity) == R.id.menuSchedule).takeIf { it } }
        // Reselecting home reloads the module list.
        nav.selectedItemId = R.id.homeFragment
        row(waitFor { activity.findViewById<RecyclerView>(R.id.homeModuleList)?.takeIf { it.adapter?.itemCount == 7 && it.childCount > 0 } }, "MilestoneViewModel")
        // The reached goal now shows as plain progress, three of three.
        compose.waitForText("3 of 3 towards your goal")
        assertTrue(compose.onAllNodesWithText("You reached a milestone").fetchSemanticsNodes().isEmpty())
    }

    /**
     * Joining a waitlist elsewhere must update the upcoming-classes module when home is shown
     * again.
     */
    @Test
    fun aWaitlistPlaceJoinedOnTheClassScreenShowsOnHomeOnComingBack() = openHome(7) { activity, _ ->
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // The explore tab lists classes by day in dayTabs.
        nav.selectedItemId = R.id.menuExplore
        waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.childCount > 0 } }
        // Tab index 2 holds the day whose classes are asserted below.
        activity.findViewById<TabLayout>(R.id.dayTabs).getTabAt(2)!!.select()
        // Day 2's list: Sunrise Yoga (full) and Morning Yoga.
        val day2 = waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.className).text.toString() }.sorted() == listOf("Morning Yoga", "Sunrise Yoga") } }
        (0 until day2.childCount).map(day2::getChildAt).first { it.findViewById<TextView>(R.id.className).text == "Sunrise Yoga" }.performClick()
        // The primary action reads "Join waitlist" for the full Sunrise Yoga class.
        waitFor { activity.findViewById<Button>(R.id.primaryAction)?.takeIf { it.text == "Join waitlist" && it.isShown } }.performClick()
        // Once joined, the secondary action offers to leave, which proves the join went through.
        waitFor { activity.findViewById<Button>(R.id.secondaryAction)?.takeIf { it.text == "Leave waitlist" && it.isShown } }
        nav.selectedItemId = R.id.homeFragment
        // Home must reload its seven modules.
        val home = waitFor { activity.findViewById<RecyclerView>(R.id.homeModuleList)?.takeIf { it.adapter?.itemCount == 7 && it.childCount > 0 } }
        val classes = row(home, "UpcomingClassesViewModel")
        // Reads the module's class list from its LiveData and waits until Sunrise Yoga is in it. A
        // -1 index becomes null, so the wait keeps going.
        val index = waitFor {
            (home.adapter as HomeModuleListAdapter).currentList.filterIsInstance<UpcomingClassesViewModel>().single().classes.value!!
                .indexOfFirst { it.upcomingClass.name == "Sunrise Yoga" }.takeIf { it >= 0 }
        }
        // The inner list is scrolled so the Sunrise Yoga item gets bound.
        classes.findViewById<RecyclerView>(R.id.classesList).scrollToPosition(index)
        // The newly joined place is first on the waitlist.
        assertEquals("Waitlisted #1", text(nestedRow(row(home, "UpcomingClassesViewModel"), R.id.classesList, index), R.id.upcomingClassStatusLabel))
    }

    /**
     * Tapping a class must navigate to class detail with the location's site as an argument.
     */
    @Test
    fun aClassOpensTheClassScreenForTheLocationsSite() = openHome(7) { activity, list ->
        nestedRow(row(list, "UpcomingClassesViewModel"), R.id.classesList, 0).performClick()
        waitFor { (currentDestination(activity) == R.id.classDetailFragment).takeIf { it } }
        val args = (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as androidx.navigation.fragment.NavHostFragment)
            .navController.currentBackStackEntry!!.arguments!!
        // The arguments carry the tapped class instance and the location's site id.
        assertEquals(listOf(8103L, 1001L), listOf(args.getLong("classInstanceId"), args.getLong("siteId")))
        // The detail screen shows the class name once it has loaded.
        assertEquals("Live HIIT", waitFor { activity.findViewById<TextView>(R.id.className)?.text?.toString()?.takeIf { it.isNotEmpty() } })
        assertEquals("Harbour Fitness Quayside", args.getString("region"))
    }

    /**
     * With the introduction flag on, the last visit shows its performance metrics block.
     */
    @Test
    fun theLastVisitShowsItsPerformanceMetricsOnceIntroduced() {
        // Set before the app launches; tearDown clears it.
        System.setProperty("fma.flag.PERFORMANCE_METRICS_INTRODUCTION", "true")
        openHome(7) { _, list ->
            val last = row(list, "LastVisitViewModel")
            val block = waitFor { last.findViewById<View>(R.id.lastVisitMetrics).takeIf { it.visibility == View.VISIBLE } }
            assertEquals("Heart-rate zones at Morning Yoga", text(block, R.id.moreTextReplaceable))
            assertEquals(listOf("412 kcal", "Avg 128 bpm", "Rank 3 of 8", "37 points"),
                listOf(R.id.metricsLabelOne, R.id.metricsLabelTwo, R.id.metricsLabelThree, R.id.metricsLabelFour).map { text(block, it) })
            // The bar chart has a single data set.
            val bars = block.findViewById<com.github.mikephil.charting.charts.BarChart>(R.id.metricsChart).data!!.dataSets.single()
            // The bar heights come from the seeded heart-rate zone data for the visit.
            assertEquals(listOf(6f, 14f, 22f, 12f, 4f), (0 until bars.entryCount).map { bars.getEntryForIndex(it).y })
            assertEquals(7, block.findViewById<com.weldaza.fma.feature.performancemetrics.presentation.CustomLineChart>(R.id.lineChart).values.size)
            assertEquals("92 to 162 bpm", text(block, R.id.lineChartSubtitle))
        }
    }

    /**
     * A booked next visit offers invite-a-friend, which shares a link to it.
     */
    @Test
    fun inviteAFriendSharesTheBookedVisit() {
        // Removing the waitlist field from visit 9003 turns it into a plain booking.
        backend.table("visits").first { it.get("siteVisitId").asLong == 9003L }.remove("waitlist")
        openHome(7) { activity, list ->
            assertEquals("Booked", text(row(list, "NextVisitViewModel"), R.id.providerText))
            compose.tap("Invite a friend")
            val chooser = shadowOf(activity).nextStartedActivity
            // The share is wrapped in a chooser, so the text is read from the wrapped intent in
            // EXTRA_INTENT.
            val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // The text must name the class and carry the visit id and the sharer's user id.
            assertTrue(shared, shared.startsWith("Join me at Spin Express") && shared.contains("visit=9003") && shared.contains("from=u-100"))
        }
    }

    /**
     * A location whose only visit is cancelled shows a single module.
     */
    @Test
    fun aLocationWithNothingBookedShowsTheNoUpcomingVisitModule() {
        // Cancels visit 9005.
        backend.table("visits").first { it.get("siteVisitId").asLong == 9005L }.addProperty("cancelled", true)
        // Switches the selected gym to 7003 after setup chose 7001 and before launch.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7003L) }
        // Exactly one module is expected here, not seven.
        openHome(1) { _, list ->
            assertEquals(listOf("NoUpcomingVisitViewModel"), modules(list))
            assertEquals("No upcoming visits", text(row(list, "NoUpcomingVisitViewModel"), R.id.moduleTitleText))
        }
    }

    /**
     * See all opens the video categories: newest first, then each category, and plays from one.
     */
    @Test
    fun seeAllVideosListsTheNewestThenEachCategoryAndPlaysOne() = openHome(7) { activity, list ->
        row(list, "MilestoneViewModel")
        row(list, "NewVideosViewModel").findViewById<View>(R.id.seeAllText).performClick()
        // Four rows: the newest videos and three categories.
        val videos = waitFor { activity.findViewById<RecyclerView>(R.id.videoCategoryList)?.takeIf { it.adapter?.itemCount == 4 && it.childCount > 0 } }
        // Each row is scrolled into view in turn, because off-screen rows have no holder.
        val titles = (0 until 4).map { i ->
            videos.scrollToPosition(i)
            waitFor { videos.findViewHolderForAdapterPosition(i)?.itemView }.findViewById<TextView>(R.id.title).text.toString()
        }
        assertEquals(listOf("Videos", "Core", "Mobility", "Mindfulness"), titles)
        // Index 2 is the Mobility row, based on the titles asserted just above.
        videos.scrollToPosition(2)
        val mobility = waitFor { videos.findViewHolderForAdapterPosition(2)?.itemView }
        // Plays the first video in the Mobility row's inner list.
        waitFor { mobility.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)?.itemView }.performClick()
        waitFor { (currentDestination(activity) == R.id.videoPlayerFragment).takeIf { it } }
        // Mobility flow was left at 1 s: the player offers to resume.
        val actions = waitFor { activity.findViewById<View>(R.id.includedLayout)?.takeIf { it.visibility == View.VISIBLE } }
        // A saved position makes the button offer Resume instead of Share.
        assertEquals("Resume", actions.findViewById<Button>(R.id.resumeOrShareButton).text.toString())
        actions.findViewById<Button>(R.id.resumeOrShareButton).performClick()
        val player = waitFor { activity.findViewById<PlayerView>(R.id.playerView)?.player?.takeIf { it.currentMediaItem != null } }
        assertEquals("${backend.baseUrl}videos/v-2/file", player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }
}
