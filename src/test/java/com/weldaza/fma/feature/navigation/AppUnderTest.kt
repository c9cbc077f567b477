package com.weldaza.fma.feature.navigation

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.familyaccounts.domain.FamilyUsersStore
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.views.MainActivity
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext

/** Signs the seeded client in through the app's own use case (the backend's client routes ask for its token). */
fun signIn() = runBlocking { GlobalContext.get().get<SignIn>()() }

/** Launches the app on the More tab with the gym [gymId] selected (as the location picker leaves it). */
fun launchOnMoreTab(gymId: Long): ActivityScenario<MainActivity> {
    GlobalContext.get().get<SetSelectedGymId>()(gymId)
    return ActivityScenario.launch(MainActivity::class.java).onActivity {
        it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuMore
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(15_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    onNodeWithText(text, substring).performClick()
}

/**
 * Chooses [day] on the calendar strip, turning to the next week first when it lies there (the pager composes that page
 * too, off screen, so its day is found before it can be tapped).
 */
fun ComposeTestRule.chooseCalendarDay(day: LocalDate) {
    val tag = "calendarDay-$day"
    if (day.with(DayOfWeek.MONDAY) != LocalDate.now().with(DayOfWeek.MONDAY)) {
        onAllNodesWithTag("calendarDay-${LocalDate.now()}")[0].onParent().performTouchInput { swipeLeft() }
        waitUntil(15_000) { onAllNodesWithTag(tag).fetchSemanticsNodes().any { it.boundsInRoot.width > 0f } }
    }
    onNodeWithTag(tag).performClick()
}

/** Waits for the signed-in client's family: a service chosen before it is there can only be booked for the client. */
fun ComposeTestRule.waitForFamily() {
    waitFor { GlobalContext.get().get<FamilyUsersStore>().isLoaded.value.takeIf { it } }
    waitForIdle()
}

/** The More tab's one-line rows, top to bottom. */
fun ComposeTestRule.moreRows(): List<String> {
    val labels = listOf("Waitlist", "Home", "Notification preferences", "Store", "Help", "Messages", "Support",
        "Log out", "Log in", "Create account")
    return labels.filter { onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }
        .sortedBy { onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
}
