package com.weldaza.fma.feature.buy

import com.weldaza.fma.stopAppThenBackend
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import category.CategoryLabelFormatter
import com.mindbodyonline.domain.ProgramType
import com.weldaza.fma.core.data.remote.model.AutopaysLabel
import com.weldaza.fma.core.domain.BuyCategory
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.navigation.launchOnMoreTab
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.views.MainActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import com.weldaza.fma.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import state.PosServiceState
import stubs.backend.StubBackend

/** The store from the More tab: categories, a category's entries, and selecting one up to the checkout hand-over. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class StoreTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun stop() {
        stopAppThenBackend(backend)
    }

    private fun ActivityScenario<MainActivity>.selection(): PosServiceState? {
        var state: PosServiceState? = null
        onActivity { activity ->
            val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
            state = (host.childFragmentManager.primaryNavigationFragment as PosServicesFragment).servicesViewModel.selectedItem.value
        }
        return state
    }

    @Test
    fun pickingAnItemChecksTheMembersRecordThenHandsOverToCheckout() {
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Log in")
            compose.tap("Store")
            // The livestream category is left out; the site sells auto-pays, so their row comes last.
            listOf("Class Packs", "Personal Training", "Workshops", "Autopays").forEach { compose.waitForText(it) }
            compose.tap("Class Packs")
            compose.tap("5-Class Pack", substring = true)
            compose.waitForText("Ready for checkout.")
            val state = scenario.selection() as PosServiceState.SuccessState
            assertEquals("5-Class Pack", state.container.item?.name)
            assertEquals(SubscriberClientId("100015"), state.clientId)
        }
    }

    @Test
    fun missingProfileFieldsOrNoSessionStopTheSelection() {
        backend.table("clientProfiles").first().addProperty("mobilePhone", "")
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Store")
            compose.tap("Autopays")
            compose.tap("Monthly Unlimited", substring = true)
            // Signed out: the check cannot run.
            compose.waitForText("This item can't be bought right now.")
            assertTrue(scenario.selection() is PosServiceState.ErrorState)
        }
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Log in")
            compose.tap("Store")
            compose.tap("Autopays")
            compose.tap("Monthly Unlimited", substring = true)
            compose.waitForText("Please complete your profile before buying.")
            val state = scenario.selection() as PosServiceState.RequiredInfoState
            assertTrue(state.container.`package`!!.isContract)
        }
    }

    @Test
    fun categoryLabels() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val program = BuyCategory.ProgramCategoryItem(21, 1001, "Class Packs", ProgramType.CLASS)
        assertEquals("Class Packs", CategoryLabelFormatter.format(program, context, AutopaysLabel.Memberships).text)
        assertEquals("Memberships", CategoryLabelFormatter.format(BuyCategory.AutoPayItem(1001), context, AutopaysLabel.Memberships).text)
        assertEquals("Autopays", CategoryLabelFormatter.format(BuyCategory.AutoPayItem(1001), context, AutopaysLabel.Autopays).text)
    }
}
