/*
 * Tests choosing which family member the app acts for, from the main screen's Profile tab, against
 * a stub backend that each test starts and signs in to. The first test opens the user list from
 * the profile's user row, picks Finn and checks that the row follows. The second checks that a
 * restricted member is disabled in the list and is also refused by the FamilyUsersStore in the
 * Koin container. The file also defines waitFor, the polling helper the profile tests in this
 * package use to let the main looper run until a view or value appears.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend

/** Choosing the family member the app acts for, from the app's start. */
@RunWith(AndroidJUnit4::class)
class FamilyMemberSelectionTest {
    private lateinit var backend: StubBackend

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    @Test
    fun userSwitchesToAFamilyMemberAndTheProfileFollows() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationProfile
                val userRow = waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Ada Byrne") } }
                userRow.performClick()

                // The list counts as ready only when all three rows are bound; fewer children
                // means binding is still under way.
                val list = waitFor { activity.findViewById<RecyclerView>(R.id.userList)?.takeIf { it.childCount == 3 } }
                assertEquals(listOf("Ada Byrne", "Finn Byrne", "Orla Byrne"), rows(list).map { it.first })
                // The signed-in user is the one selected at first, shown by the status text of row
                // 0.
                assertEquals("Selected", rows(list)[0].second)
                // Position 1 is Finn, in the order asserted above.
                list.getChildAt(1).performClick()

                // Selecting returns to the profile, whose user row now reads Acting for Finn
                // Byrne.
                val back = waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Finn Byrne") } }
                assertEquals("Acting for Finn Byrne", back.text.toString())
            }
        }
    }

    @Test
    fun restrictedFamilyMembersCannotBeSelected() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigationProfile
                waitFor { activity.findViewById<TextView>(R.id.profileUserRow)?.takeIf { it.text.endsWith("Ada Byrne") } }.performClick()
                val list = waitFor { activity.findViewById<RecyclerView>(R.id.userList)?.takeIf { it.childCount == 3 } }
                // Orla, third in the list, is the member whose status reads Restricted.
                val orla = list.getChildAt(2)
                assertEquals("Restricted", rows(list)[2].second)
                assertFalse(orla.isEnabled)
                // Clicked although disabled; the looper then runs for 100 ms so that any reaction
                // would have had time to show.
                orla.performClick()
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                // Still on the list, with the user themself selected.
                assertEquals("Selected", rows(list)[0].second)
            }
        }
        // The shared store refuses a restricted member whoever asks.
        val store = GlobalContext.get().get<FamilyUsersStore>()
        runBlocking {
            // Selecting u-102 returns false, and the selection stays on u-100.
            assertFalse(store.select(IdentityUserId("u-102")))
            assertEquals("u-100", store.selectedUser()?.identityUserId?.value)
        }
    }

    /**
     * Pairs each bound child's name and status text in display order; only attached children are
     * read, which is all three rows here.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.map { row: View ->
        row.findViewById<TextView>(R.id.userName).text.toString() to row.findViewById<TextView>(R.id.userStatus).text.toString()
    }
}

/** Runs the main looper until [find] gives a value (network answers arrive on other threads). */
fun <T : Any> waitFor(timeoutMs: Long = 15000, find: () -> T?): T {
    // The deadline is wall-clock time, so timeoutMs includes the sleeps and the looper passes.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Runs queued main-thread work for up to 20 ms, so posted UI updates land before find
        // looks at the views.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
        // find is tried before the deadline check, so a value that appears in the last pass still
        // counts.
        find()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        // Pauses between passes so background threads can deliver their answers.
        Thread.sleep(20)
    }
}
