/*
 * Opens notification preferences from the More tab with their feature switch on and checks two
 * things. Each switch change is written to the backend row for the client and gym. Blocked
 * notifications disable the switches and send the user to system settings. As the saved rows show,
 * the first switch maps to bookingStatus and the second to bookingCancellation.
 */
package com.weldaza.fma.feature.notifications

import com.weldaza.fma.stopAppThenBackend
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.navigation.launchOnMoreTab
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.StubBackend

/** Notification preferences from the More tab's feature row: per location, saved to the backend as they change. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class NotificationPreferencesTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
        // The property has to be set before the app launches in each test, and stop() clears it so
        // other test classes start without it.
        System.setProperty("fma.flag.NOTIFICATION_PREFERENCES", "true")
    }

    @After
    fun stop() {
        System.clearProperty("fma.flag.NOTIFICATION_PREFERENCES")
        stopAppThenBackend(backend)
    }

    /**
     * Finds the saved row for client u-100 and the given gym; first throws if there is none yet.
     */
    private fun saved(gymId: Int) = backend.table("notificationPreferences")
        .first { it.get("identityUserId").asString == "u-100" && it.get("gymId").asInt == gymId }

    /**
     * Switches are found by their toggleable semantics and indexed in the order the tree gives
     * them.
     */
    private fun switches() = compose.onAllNodes(isToggleable())

    @Test
    fun choicesAreSavedPerLocation() {
        launchOnMoreTab(7001).use {
            compose.tap("Log in")
            compose.tap("Notification preferences")
            compose.waitForText("Harbour Fitness Quayside")
            compose.waitUntil(15_000) { switches().fetchSemanticsNodes().size == 2 }
            switches()[0].assertIsOn()
            switches()[1].assertIsOff()

            switches()[1].performClick()
            // The toggle counts as saved once the backend row for gym 7001 has bookingCancellation
            // true.
            compose.waitUntil(15_000) { saved(7001).get("bookingCancellation").asBoolean }
            switches()[1].assertIsOn()

            // Another location starts from the defaults; turning one off stores a row for it.
            // The screen's own "Change" (the main screen's location bar above it has one too).
            compose.onNode(hasText("Change") and hasAnySibling(hasText("Customize your notification preferences", substring = true)))
                .performClick()
            compose.tap("Harbour Fitness Docklands")
            compose.waitForText("Harbour Fitness Docklands")
            compose.waitUntil(15_000) { switches().fetchSemanticsNodes().size == 2 }
            switches()[0].performClick()
            // Waiting for any 7002 row first keeps saved(7002) from throwing.
            compose.waitUntil(15_000) { backend.table("notificationPreferences").any { it.get("gymId").asInt == 7002 } }
            // Turning only the first switch off at 7002 stores bookingStatus false next to the
            // default bookingCancellation true.
            assertEquals(false, saved(7002).get("bookingStatus").asBoolean)
            assertEquals(true, saved(7002).get("bookingCancellation").asBoolean)
        }
    }

    @Test
    fun blockedNotificationsDisableTheSwitchesAndOpenTheSystemSettings() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Notifications are blocked before launch, so the screen sees them off from its first
        // read.
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Log in")
            compose.tap("Notification preferences")
            compose.waitUntil(15_000) { switches().fetchSemanticsNodes().size == 2 }
            switches()[0].assertIsNotEnabled()
            compose.tap("Turn on notifications")
            scenario.onActivity { activity ->
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
                assertEquals(context.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
            }
        }
    }
}
