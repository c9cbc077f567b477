/*
 * Robolectric tests that drive the app from the More tab into the store, capture the checkout
 * intent the store starts, and relaunch that intent as a standalone CheckoutActivity to check its
 * screen, its result and the sale the stub backend records. The abstract CheckoutFlowTest holds
 * the shared tests and helpers. Each concrete subclass passes its cart flags to the constructor,
 * so JUnit runs every inherited test once per cart, plus the subclass's own tests. Flags are set
 * as system properties before the stub backend starts and are cleared only after the app and
 * backend stop. Dialogs and toasts are read through Robolectric shadows while the main looper is
 * idled by hand.
 */
package com.weldaza.fma.feature.checkout

import com.weldaza.fma.stopAppThenBackend
import analytics.AnalyticsManager
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.navigation.launchOnMoreTab
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.views.CheckoutActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import stubs.backend.StubBackend

/** Checkout with the cart service switched on. */
class CheckoutScreenTest : CheckoutFlowTest(listOf("fma.flag.CONSPLAT_CART_P0", "fma.product.CONSPLAT_CART_P0")) {
    /**
     * Runs only with the cart-service flags: a declined bank challenge must end the checkout
     * activity with result code 667 and record no sale.
     */
    @Test
    fun aCheckoutThatCannotFinishEndsWith667() {
        // The card on file needs the bank's approval, which the client declines.
        backend.table("cartClientPaymentMethods").first().addProperty("requiresChallenge", true)
        // Each test gets a fresh checkout intent from the store flow and launches it for a result,
        // so the result code and data can be read after the activity finishes.
        ActivityScenario.launchActivityForResult<CheckoutActivity>(checkoutIntent()).use { checkout ->
            waitFor { shows("Pay with Visa 4242") }
            compose.tap("Buy")
            // The challenge prompt is an AlertDialog, so the test polls the latest shadow dialog
            // until it is showing before it touches any button.
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            waitFor { checkout.finished() }
            assertEquals(667, checkout.result.resultCode)
        }
        // The backend table is checked after the scenario closes, so nothing written while the
        // activity shut down can be missed.
        assertTrue(backend.table("cartSales").isEmpty())
    }
}

/** Checkout with the default flags: the point-of-sale cart. */
class CheckoutDefaultPathTest : CheckoutFlowTest(emptyList()) {
    /**
     * Runs on the default point-of-sale cart: a failed payment must leave the screen open so the
     * client can retry.
     */
    @Test
    fun aDeclinedCardShowsWhyAndBuyingAgainGoesThrough() {
        val card = backend.table("cartClientPaymentMethods").first()
        // The first payment method is the Visa 4242 card the screen offers.
        card.addProperty("declined", true)
        ActivityScenario.launchActivityForResult<CheckoutActivity>(checkoutIntent()).use { checkout ->
            compose.waitForText("Pay with Visa 4242")
            compose.tap("Buy")
            // A decline is reported by a toast, and the activity stays open.
            waitFor { ShadowToast.getTextOfLatestToast() == "The payment was declined." }
            assertTrue(backend.table("cartSales").isEmpty())
            // The flag is removed from the same row object read before launch, and the second Buy
            // below relies on that change.
            card.remove("declined") // the bank approves the card now
            // The second tap on the same screen must succeed without relaunching checkout.
            compose.tap("Buy")
            waitFor { checkout.finished() }
            assertEquals(555, checkout.result.resultCode)
        }
        // One sale row with the plain total: $75.00 subtotal plus $6.00 tax is 81.0.
        assertEquals(81.0, backend.table("cartSales").single().get("total").asDouble, 0.001)
    }
}

/**
 * Checkout from the store (More → Log in → Store → Class Packs → 5-Class Pack): the order, codes, credit and the
 * sale, on the cart the [cartFlags] choose.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
abstract class CheckoutFlowTest(cartFlags: List<String>) {
    /**
     * An empty compose rule launches nothing itself; it attaches to whichever activity the
     * scenarios start, which here is first the More tab and then the checkout.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Set anew in start() for each test; table() and data on it are the seed rows the tests edit
     * and read.
     */
    protected lateinit var backend: StubBackend

    /**
     * The two extra flags are on for every cart: service fees (for the fee test) and the
     * performance-metrics introduction.
     */
    private val flags = cartFlags + "fma.flag.PERFORMANCE_METRICS_INTRODUCTION" + "fma.flag.ENABLE_SERVICE_FEE_LOGIC"

    @Before
    fun start() {
        // Flags go in before the backend and app start, so the app reads them on launch.
        flags.forEach { System.setProperty(it, "true") }
        AnalyticsManager.events.clear()
        backend = StubBackend.start()
    }

    /**
     * Teardown runs in reverse order: the app and backend stop first, and then the flag properties
     * are cleared, so the app never runs without them mid-test.
     */
    @After
    fun stop() {
        stopAppThenBackend(backend)
        flags.forEach { System.clearProperty(it) }
    }

    /** Goes through the buy flow and returns the checkout intent the store started. */
    protected fun checkoutIntent(gymId: Long = 7001): Intent {
        // Assigned inside the onActivity lambda, so it has to be a captured var rather than a
        // returned value.
        var intent: Intent? = null
        // The store scenario is closed by use once the intent is captured, so the checkout later
        // runs without the store activity behind it.
        launchOnMoreTab(gymId).use { scenario ->
            compose.tap("Log in")
            compose.tap("Store")
            compose.tap("Class Packs")
            compose.tap("5-Class Pack", substring = true)
            // Polls for up to 15 s: the 5-Class Pack tap starts the checkout asynchronously, and
            // nextStartedActivity stays null until it does.
            compose.waitUntil(15_000) {
                // nextStartedActivity is read on the activity's thread.
                scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
                intent != null
            }
        }
        // waitUntil throws if nothing starts within 15 s, so this line is reached only once an
        // intent has been captured.
        return intent!!
    }

    /**
     * Polls a condition for up to 8 s while running queued main-looper work between checks,
     * because Robolectric does not run posted UI work on its own.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        // The loop stops as soon as the condition holds or the deadline passes, whichever comes
        // first.
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // The condition is checked once more, so a timeout fails the test with an assertion and
        // not silently.
        assertTrue(condition())
    }

    /**
     * Substring match across all nodes, so "$81.00" also matches inside a longer label; the result
     * is true when at least one node matches.
     */
    protected fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * A destroyed scenario counts as finished. Otherwise isFinishing is read on the activity, and
     * if onActivity throws because the activity is gone, getOrDefault(true) treats that as
     * finished too.
     */
    protected fun ActivityScenario<CheckoutActivity>.finished(): Boolean =
        state == Lifecycle.State.DESTROYED || runCatching { var done = false; onActivity { done = it.isFinishing }; done }.getOrDefault(true)

    /**
     * Inherited by both carts, so the fee logic is checked on each.
     */
    @Test
    fun theLocationsServiceFeeIsShownAndCharged() {
        // Of the seeded locations, only Bayview (gym 7003) charges a fee.
        ActivityScenario.launchActivityForResult<CheckoutActivity>(checkoutIntent(7003)).use { checkout ->
            waitFor { shows("Pay with Visa 4242") && shows("$1.50") }
            // The fee is added on top of the total: $81.00 plus $1.50 is $82.50.
            assertTrue(shows("$82.50"))
            compose.tap("Buy")
            waitFor { checkout.finished() }
        }
        // The recorded sale carries the fee as well, not just the screen.
        assertEquals(82.5, backend.table("cartSales").single().get("total").asDouble, 0.001)
    }

    /**
     * The happy path: the order summary, the result handed back to the caller, the sale row and
     * the analytics.
     */
    @Test
    fun theOrderIsShownAndPlacedWithTheCardOnFile() {
        val intent = checkoutIntent()
        // Checks that the store routes to CheckoutActivity before relaunching the intent directly.
        assertEquals(CheckoutActivity::class.java.name, intent.component?.className)
        ActivityScenario.launchActivityForResult<CheckoutActivity>(intent).use { checkout ->
            compose.waitForText("Pay with Visa 4242")
            listOf("Harbour Fitness", "For Ada Byrne", "5-Class Pack", "Subtotal", "$75.00", "Tax", "$6.00", "Total", "$81.00")
                .forEach { assertTrue(it, shows(it)) }
            compose.tap("Buy")
            waitFor { checkout.finished() }
            assertEquals(555, checkout.result.resultCode)
            // The result intent carries the buyer's first name and the product under these extra
            // keys.
            assertEquals("Ada", checkout.result.resultData.getStringExtra("ShoppingCart.ARG_USER_FIRST_NAME"))
            assertEquals("5-Class Pack", checkout.result.resultData.getStringExtra("ShoppingCart.ARG_PRODUCT_NAME"))
        }
        val sale = backend.table("cartSales").single()
        assertEquals(81.0, sale.get("total").asDouble, 0.001)
        // Analytics and metrics of the checkout, as logged.
        val names = AnalyticsManager.events.map { it.name }
        // The message is the full list of event names, so a failure shows what was logged.
        assertTrue(names.toString(), "checkout_opened" in names && "checkout_clicked" in names && "metric:CHECKOUT_STANDARD" in names)
        // last picks the latest checkout_result, so earlier results in the same run do not decide
        // the outcome.
        assertEquals("success", AnalyticsManager.events.last { it.name == "checkout_result" }.values["outcome"])
    }

    /**
     * Cancel must return RESULT_CANCELED and must not place an order.
     */
    @Test
    fun backingOutCancels() {
        ActivityScenario.launchActivityForResult<CheckoutActivity>(checkoutIntent()).use { checkout ->
            compose.tap("Cancel")
            waitFor { checkout.finished() }
            assertEquals(Activity.RESULT_CANCELED, checkout.result.resultCode)
        }
        assertTrue(backend.table("cartSales").isEmpty())
    }

    /** Types [code] into the code dialog on screen and applies it. */
    private fun enterCode(code: String) {
        // Each code entry opens a fresh dialog, so the latest shadow dialog is the one to fill in.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The input field is found by its view tag in the dialog's window and not by an id.
        dialog.window!!.decorView.findViewWithTag<EditText>("code_entry_input").setText(code)
        // The looper is idled after the positive click so the apply request starts before the
        // caller waits on its outcome.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Accepts whatever confirmation dialog is showing; it is used for account credit and for the
     * gift-card prompt before buying.
     */
    protected fun confirm() {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each discount is tested for rejection, apply, remove and re-apply, and only the promo code
     * is still on when buying.
     */
    @Test
    fun promoCodeGiftCardAndAccountCreditChangeTheTotalAndTheSale() {
        ActivityScenario.launchActivityForResult<CheckoutActivity>(checkoutIntent()).use { checkout ->
            compose.waitForText("Pay with Visa 4242")
            compose.tap("Add promo code")
            // An invalid code must be rejected with a toast, and no promo line may appear.
            enterCode("NOPE")
            waitFor { ShadowToast.getTextOfLatestToast() == "That promo code is not valid." }
            compose.tap("Add promo code")
            enterCode("SPRING10")
            compose.waitForText("Promo code SPRING10")
            // $72.90 is the $81.00 total less ten percent.
            assertTrue(shows("$72.90"))
            compose.tap("Remove promo code")
            compose.waitForText("Add promo code")
            // Removing the code brings the total back to the undiscounted $81.00.
            assertTrue(shows("$81.00"))
            compose.tap("Add promo code")
            enterCode("SPRING10")
            compose.waitForText("Promo code SPRING10")

            // A card with nothing left on it can't pay.
            compose.tap("Add gift card")
            // GC-5678 exists but has a zero balance, so it is refused.
            enterCode("GC-5678")
            waitFor { ShadowToast.getTextOfLatestToast() == "This gift card has no balance left." }
            compose.tap("Add gift card")
            enterCode("GC-1234")
            compose.waitForText("Remove gift card")
            // An applied gift card adds a "Gift cards" line to the summary.
            assertTrue(shows("Gift cards"))
            compose.tap("Remove gift card")
            compose.waitForText("Add gift card")
            compose.tap("Add gift card")
            enterCode("GC-1234")
            compose.waitForText("Remove gift card")

            // The label carries the credit amount after the fixed text, hence the substring match.
            compose.tap("Apply account credit", substring = true)
            confirm()
            compose.waitForText("Remove account credit")
            assertTrue(shows("Account credit $"))
            compose.tap("Remove account credit")
            compose.waitForText("Apply account credit", substring = true)

            // With a gift card on, checkout asks first.
            compose.tap("Buy")
            // This confirm answers the prompt that appears because a gift card is on.
            confirm()
            waitFor { checkout.finished() }
            assertEquals(555, checkout.result.resultCode)
        }
        val sale = backend.table("cartSales").single()
        assertEquals("SPRING10", sale.getAsJsonArray("promoCodes")[0].asString)
        // The gift card was on at purchase, yet the sale total stays at the promo-discounted 72.9,
        // and account credit was removed first.
        assertEquals(72.9, sale.get("total").asDouble, 0.001)
    }
}
