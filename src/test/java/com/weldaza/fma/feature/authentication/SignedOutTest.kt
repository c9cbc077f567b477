package com.weldaza.fma.feature.authentication

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.home.presentation.adapters.HomeModuleListAdapter
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import stubs.backend.StubBackend

/** From the app's start, nobody signed in: the client's visits are asked for without a token and none are shown. */
@RunWith(AndroidJUnit4::class)
class SignedOutTest {
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
        GlobalContext.get().get<SetSelectedGymId>()(7001L)
    }

    @After
    fun tearDown() = stopAppThenBackend(backend)

    @Test
    fun signedOutTheScheduleAndHomeTabsShowNoVisits() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val tabs = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
                tabs.selectedItemId = R.id.menuSchedule
                val schedule = waitFor {
                    activity.findViewById<RecyclerView>(R.id.scheduleList)
                        ?.takeIf { it.isVisible && !activity.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing }
                }
                assertEquals(0, schedule.adapter!!.itemCount)
                tabs.selectedItemId = R.id.homeFragment
                // Waits for exactly five modules, so the check runs on the finished home list
                // rather than a partial one.
                val home = waitFor { activity.findViewById<RecyclerView>(R.id.homeModuleList)?.takeIf { it.adapter?.itemCount == 5 } }
                // Compared by simple class name and in order, so a change in module order also
                // fails; the visit slot holds the no-upcoming-visit module.
                assertEquals(
                    listOf("CustomHomeMessageViewModel", "WhatsHotViewModel", "NoUpcomingVisitViewModel", "NewVideosViewModel", "MilestoneViewModel"),
                    (home.adapter as HomeModuleListAdapter).currentList.map { it::class.simpleName },
                )
            }
        }
    }
}
