/*
 * Tests the store reached from the More tab under Robolectric, with a stub backend started and
 * stopped around each test. Helpers sign in and tap through a category to an entry, read the store
 * fragment's selection state from its view model, take the intent the store recorded next, and
 * launch a checkout for a result to buy. Tests change the stub's profile data or the cart system
 * properties before launching, then check selection states, toasts, the started activity and the
 * sales the backend recorded. Properties a test sets are cleared in finally.
 */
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
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import com.weldaza.fma.feature.profile.EditProfileActivity
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.views.CheckoutActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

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

    /**
     * Reads the store view model's selected item on the main thread; the cast assumes the nav
     * host's primary fragment is the PosServicesFragment and throws otherwise.
     */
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
            // "Ready for checkout." marks that the check on the picked entry succeeded.
            compose.waitForText("Ready for checkout.")
            val state = scenario.selection() as PosServiceState.SuccessState
            assertEquals("5-Class Pack", state.container.item?.name)
            // The success state carries the signed-in client's id along with the item.
            assertEquals(SubscriberClientId("100015"), state.clientId)
        }
    }

    @Test
    fun missingProfileFieldsOrNoSessionStopTheSelection() {
        // The mobile phone is blanked before launch; only the second half, which signs in, reaches
        // the profile check.
        backend.table("clientProfiles").first().addProperty("mobilePhone", "")
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Store")
            compose.tap("Autopays")
            compose.tap("Monthly Unlimited", substring = true)
            // Signed out: the check cannot run.
            compose.waitForText("This item can't be bought right now.")
            // Without a session the selection ends in ErrorState.
            assertTrue(scenario.selection() is PosServiceState.ErrorState)
        }
        // A fresh launch that signs in gets past the session check and then fails on the blank
        // phone.
        launchOnMoreTab(7001).use { scenario ->
            shop("Autopays", "Monthly Unlimited")
            compose.waitForText("Please complete your profile before buying.")
            val state = scenario.selection() as PosServiceState.RequiredInfoState
            // The required-info state still holds the chosen package, here a contract.
            assertTrue(state.container.`package`!!.isContract)
        }
    }

    /** Signs in, opens the store and picks [entry] of [category]. */
    private fun shop(category: String, entry: String) {
        // The sign-in must come first, since the selection check needs a session.
        compose.tap("Log in")
        compose.tap("Store")
        compose.tap(category)
        compose.tap(entry, substring = true)
    }

    /** The activity the store started next (the checkout or the profile editor). */
    private fun ActivityScenario<MainActivity>.started(): Intent {
        var intent: Intent? = null
        // Robolectric records started intents instead of launching them, so this polls the shadow
        // until one is there.
        onActivity { intent = waitFor { shadowOf(it).nextStartedActivity } }
        return intent!!
    }

    /** Places the order on the checkout screen [intent] opens and gives its result back to the store. */
    private fun ActivityScenario<MainActivity>.buy(intent: Intent) {
        // Only an intent for the checkout is accepted.
        assertEquals(CheckoutActivity::class.java.name, intent.component?.className)
        ActivityScenario.launchActivityForResult<CheckoutActivity>(intent).use { checkout ->
            compose.waitForText("Pay with Visa 4242")
            compose.tap("Buy")
            // Polls until the checkout is destroyed or finishing; an exception from onActivity on
            // a gone activity counts as done.
            waitFor { (checkout.state == Lifecycle.State.DESTROYED || runCatching { var done = false; checkout.onActivity { done = it.isFinishing }; done }.getOrDefault(true)).takeIf { it } }
            assertEquals(555, checkout.result.resultCode)
        }
    }

    @Test
    fun aPackageOpensCheckoutAndIsBought() {
        launchOnMoreTab(7001).use { scenario ->
            shop("Autopays", "Monthly Unlimited")
            scenario.buy(scenario.started())
        }
        // Exactly one sale must be recorded, with this total.
        assertEquals(129.6, backend.table("cartSales").single().get("total").asDouble, 0.001)
    }

    @Test
    fun withTheCartServiceOnAPackageIsBoughtOnItsCart() {
        val cartService = listOf("fma.flag.CONSPLAT_CART_P0", "fma.product.CONSPLAT_CART_P0")
        // The two cart properties are set only for this test and cleared in finally even if the
        // purchase fails.
        cartService.forEach { System.setProperty(it, "true") }
        try {
            launchOnMoreTab(7001).use { scenario ->
                shop("Autopays", "Monthly Unlimited")
                scenario.buy(scenario.started())
            }
        } finally {
            cartService.forEach { System.clearProperty(it) }
        }
        val sale = backend.table("cartSales").single()
        // On the cart service the sale lists one item, the package's pricing option id.
        assertEquals("po-9002", sale.getAsJsonArray("items").single().asString)
        assertEquals(129.6, sale.get("total").asDouble, 0.001)
    }

    @Test
    fun aBlankBirthDateOpensTheProfileEditorAndThePurchaseGoesOnOnceSaved() {
        // A blank birth date sends the selection to the profile editor instead of the checkout.
        backend.table("clientProfiles").first().addProperty("birthDate", "")
        launchOnMoreTab(7001).use { scenario ->
            shop("Class Packs", "5-Class Pack")
            val editor = scenario.started()
            assertEquals(EditProfileActivity::class.java.name, editor.component?.className)
            ActivityScenario.launchActivityForResult<EditProfileActivity>(editor).use { edit ->
                edit.onActivity { activity ->
                    waitFor { activity.findViewById<View>(R.id.editProfileForm).takeIf { it.visibility == View.VISIBLE } }
                    activity.findViewById<EditText>(R.id.editBirthDate).setText("1990-04-12")
                    activity.findViewById<View>(R.id.editProfileSave).performClick()
                    waitFor { activity.takeIf { it.isFinishing } }; Unit
                }
                // The editor's result is handed to the store by hand, and the store then resumes
                // the selection up to "Ready for checkout."
                scenario.onActivity { shadowOf(it).receiveResult(editor, edit.result.resultCode, edit.result.resultData) }
            }
            compose.waitForText("Ready for checkout.")
            scenario.buy(scenario.started())
        }
        // The date typed in the editor is what the backend stored.
        assertEquals("1990-04-12", backend.table("clientProfiles").first().get("birthDate").asString)
        // 81.0 is the $75 pack times 1.08.
        assertEquals(81.0, backend.table("cartSales").single().get("total").asDouble, 0.001)
    }

    @Test
    fun theCartButtonOpensCheckoutWithTheOpenCartOrSaysThereIsNone() {
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Log in")
            compose.tap("Store")
            compose.tap("Cart")
            // With no cart yet, Cart shows a toast, and the wait polls the latest toast's text.
            waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "There is nothing in your cart." } }
            // A checkout left without buying keeps its cart open.
            compose.tap("Class Packs")
            compose.tap("5-Class Pack", substring = true)
            ActivityScenario.launchActivityForResult<CheckoutActivity>(scenario.started()).use { checkout ->
                compose.waitForText("Pay with Visa 4242")
                // Cancel leaves without buying, so the cart stays open for the Cart button.
                compose.tap("Cancel")
            }
            // A back press leaves the entry so the Cart button can be tapped again.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.tap("Cart")
            val checkout = scenario.started()
            assertEquals(CheckoutActivity::class.java.name, checkout.component?.className)
            // The first launch only checks that the open cart still holds the pack; buy then
            // launches the same intent again and completes it.
            ActivityScenario.launchActivityForResult<CheckoutActivity>(checkout).use {
                compose.waitForText("5-Class Pack")
            }
            scenario.buy(checkout)
        }
        assertEquals(81.0, backend.table("cartSales").single().get("total").asDouble, 0.001)
    }

    @Test
    fun categoryLabels() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val program = BuyCategory.ProgramCategoryItem(21, 1001, "Class Packs", ProgramType.CLASS)
        // A program category is labelled with its own name whatever the autopay label setting is.
        assertEquals("Class Packs", CategoryLabelFormatter.format(program, context, AutopaysLabel.Memberships).text)
        // The autopay category is labelled according to the AutopaysLabel passed in.
        assertEquals("Memberships", CategoryLabelFormatter.format(BuyCategory.AutoPayItem(1001), context, AutopaysLabel.Memberships).text)
        assertEquals("Autopays", CategoryLabelFormatter.format(BuyCategory.AutoPayItem(1001), context, AutopaysLabel.Autopays).text)
    }
}
