package com.weldaza.fma.feature.navigation

import com.weldaza.fma.stopAppThenBackend
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.core.flags.FeatureSwitches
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
        FeatureSwitches.moreTabFeature = false
        stopAppThenBackend(backend)
    }

    @Test
    fun logInShowsTheMemberRowAndLogOutClearsTheSession() {
        launchOnMoreTab(7001).use {
            compose.waitForText("Log in")
            assertEquals(listOf("Home", "Store", "Help", "Messages", "Support", "Log in", "Create account"), compose.moreRows())

            compose.tap("Log in")
            compose.waitForText("Ada Byrne")
            compose.waitForText("Check-in ID: HF-100015")
            compose.waitForText("Harbour Fitness Quayside")
            assertEquals(listOf("Waitlist", "Home", "Store", "Help", "Messages", "Support", "Log out"), compose.moreRows())

            compose.tap("Support")
            var activity: android.app.Activity? = null
            it.onActivity { a -> activity = a }
            compose.waitUntil(5_000) { ShadowLooper.idleMainLooper(); shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals("https://example.com/help", shadowOf(activity).nextStartedActivity.dataString)

            compose.tap("Log out")
            compose.waitForText("Log in")
            assertNull(GlobalContext.get().get<MbAuth>().getToken())
            assertEquals(0, compose.onAllNodesWithText("Ada Byrne").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun rowsFollowTheLocationsSettingsAndTheFeatureSwitch() {
        // Docklands: no check-in, no waitlist, no master location, no help page.
        launchOnMoreTab(7002).use {
            compose.tap("Create account")
            compose.waitForText("Log out")
            assertEquals(listOf("Home", "Store", "Help", "Log out"), compose.moreRows())
        }
        // Bayview: its master location lookup answers 0, so no messages; the feature row needs the switch.
        FeatureSwitches.moreTabFeature = true
        launchOnMoreTab(7003).use {
            compose.waitForText("Ada Byrne")
            assertEquals(listOf("Waitlist", "Home", "Notification preferences", "Store", "Help", "Log out"), compose.moreRows())
        }
    }
}
