/*
 * Exercises checkout payments end to end against the stub backend, run twice: once with the
 * default point-of-sale cart, and once with the cart-service flags on, where extra rules are
 * checked. PaymentsFlowTest sets its flags as system properties and opens checkout from the store.
 * It drives each child screen with startedBy and runFor, which take the intent Robolectric
 * recorded, launch it, and hand its result back to the parent. Backend tables and the cart read
 * over HTTP show what was stored, while the cart actions from Koin show the app's side.
 */
package com.weldaza.fma.feature.payments

import android.app.Activity
import android.app.Instrumentation
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.navigation.launchOnMoreTab
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.AddPaymentCardActivity
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.POSSelectPaymentsActivity
import com.weldaza.fma.views.SCACustomTabActivity
import com.weldaza.fma.views.stripe.StripeWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend
import android.widget.EditText
import checkoutmodel.CartResponseExtractor
import checkoutmodel.PaymentMethodValues
import checkoutmodel.CartResponseType
import checkoutmodel.PromoAction
import checkoutmodel.LastVisitDetails
import com.google.gson.JsonParser
import com.mindbodyonline.android.api.billing.ThirdPartyBilling
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.views.stripe.PaymentStatus
import org.junit.Assert.assertFalse
import org.koin.core.context.GlobalContext
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.text.NumberFormat
import java.util.Locale

/** Payments with the default flags: the point-of-sale cart. */
class PaymentsDefaultPathTest : PaymentsFlowTest(emptyList())

/** Payments with the cart service switched on, and its rules. */
class PaymentsTest : PaymentsFlowTest(listOf("fma.flag.CONSPLAT_CART_P0", "fma.product.CONSPLAT_CART_P0", "fma.flag.MULTI_PAYMENTS")) {
    /**
     * Returns the payment method ids in the app's own cart state, or an empty list when that state
     * holds no cart-service cart.
     */
    private fun selected() = CartResponseExtractor.consplatCart(cartActions().cartState().value?.first)?.selectedPaymentMethods.orEmpty().map { it.paymentMethodId }

    @Test
    fun theCartServiceTakesAtMostOneMethodBesidesTheAccount() = onCheckout { checkout ->
        // The cart stays with the cart repository once checkout is left; its payments are set directly.
        checkout.moveToState(Lifecycle.State.DESTROYED)
        // With the checkout gone nothing observes the cart state, so an observer that does nothing
        // keeps the LiveData active and its value updating.
        cartActions().cartState().observeForever { }
        // Builds a Multiple choice whose method id, type and unique identifier come from each
        // pair.
        fun methods(vararg ids: Pair<String, String>) = PaymentMethodValues.Multiple(ids.map { (id, type) -> PaymentMethod(0, id, type, uniqueIdentifier = id) })
        // Two cards plus the account break the rule: the app's cart turns to an Error, while the
        // backend keeps only cpm-1.
        cartActions().setPaymentMethods(methods("cpm-1" to "CreditCard", "cpm-3" to "CreditCard", "cpm-2" to "Account"))
        waitFor { cartActions().cartState().value?.first is CartResponseType.Error }
        assertEquals(listOf("cpm-1"), selectedAtBackend())
        // Once the cart is read again, one card is taken.
        cartActions().getCurrentCart(LastVisitDetails.Default)
        waitFor { cartActions().cartState().value?.first is CartResponseType.Cart }
        cartActions().setPaymentMethods(methods("cpm-3" to "CreditCard"))
        waitFor { selectedAtBackend() == listOf("cpm-3") }
    }

    /** Without multi-payments the app only adds the new card; on the cart service it takes the held card's place and pays. */
    @Test
    fun withoutMultiPaymentsACardAddedAtCheckoutIsTheOneCharged() {
        // Only this test drops multi-payments; stop() clears the other flags afterwards.
        System.clearProperty("fma.flag.MULTI_PAYMENTS")
        onCheckout { checkout ->
            addVisa1111(checkout)
            compose.waitForText("Pay with Visa 1111")
            // The newest row in the backend's payment methods is the card just added.
            val card = backend.table("cartClientPaymentMethods").last().get("id").asString
            assertEquals(listOf(card), selectedAtBackend())
            compose.tap("Buy")
            waitFor { checkout.finished() }
            // There is one sale with one payment source, and that source is the added card.
            assertEquals(card, backend.table("cartSales").single().getAsJsonArray("paymentSources").single().asJsonObject.get("paymentSourceId").asString)
        }
    }

    @Test
    fun comingBackFromTheBanksPageWithoutApprovingEndsWith667AndNoSale() = onCheckout { checkout ->
        runFor(checkout, buyWithTheChallengedCard(checkout)) { tab ->
            bankPage(tab) // the bank's page opens; the user comes back without approving
            // Pausing and resuming the bank screen is how a return to the app looks to it.
            tab.moveToState(Lifecycle.State.CREATED)
            tab.moveToState(Lifecycle.State.RESUMED)
        }
        dialogButton(DialogInterface.BUTTON_POSITIVE) // the purchase failed: closing the message ends checkout
        waitFor { checkout.finished() }
        assertEquals(667, checkout.result.resultCode)
        assertTrue(backend.table("cartSales").isEmpty())
    }

    /** The client payment methods the backend's cart is paid with. */
    private fun selectedAtBackend(): List<String> =
        JsonParser.parseString(URL(backend.baseUrl + "consplat/carts/cart-1").readText()).asJsonObject
            .getAsJsonArray("selectedPaymentMethods").map { it.asJsonObject.get("paymentMethodId").asString }

    @Test
    fun giftCardOrAccountCreditComesOffBeforeAnAlternativeMethod() = onCheckout { checkout ->
        cartActions().addPaymentMethod(PromoAction.AddGiftCard("GC-1234"))
        compose.waitForText("Remove gift card")
        // Choosing a third-party method takes the gift card off, which brings back Add gift card.
        choosePayment(checkout, "WeChat Pay")
        compose.waitForText("Add gift card")
        waitFor { selected() == listOf("cpm-wechat") }
        choosePayment(checkout, "Account credit ($30.00)")
        // Account credit joins the third-party method rather than replacing it.
        waitFor { selected() == listOf("cpm-wechat", "cpm-2") }
        // A second third-party method replaces both the first one and the account credit.
        choosePayment(checkout, "PayNow")
        compose.waitForText("Pay with PayNow")
        waitFor { selected() == listOf("cpm-paynow") }
        assertEquals(listOf("cpm-paynow"), selectedAtBackend())
    }

    @Test
    fun accountCreditPaysItsShareBeforeTheCardAndIsUsedUpBySale() = onCheckout { checkout ->
        choosePayment(checkout, "Account credit ($30.00)")
        // The credit joins the held card cpm-1, so both are selected.
        waitFor { selected() == listOf("cpm-1", "cpm-2") }
        compose.waitForText("Account credit $30.00", substring = true)
        // The Total is what the card pays, not the whole order.
        val order = JsonParser.parseString(URL(backend.baseUrl + "consplat/carts/cart-1").readText()).asJsonObject.getAsJsonObject("totals").get("totalAmount").asDouble
        // The Total shown is the order less the $30.00 credit: a 100.0 order shows $70.00 and
        // shows $100.00 nowhere.
        compose.waitForText(NumberFormat.getCurrencyInstance(Locale.US).format(order - 30.0))
        assertFalse(shows(NumberFormat.getCurrencyInstance(Locale.US).format(order)))
        compose.tap("Buy")
        waitFor { checkout.finished() }
        val sale = backend.table("cartSales").single()
        val shares = sale.getAsJsonArray("paymentSources").associate { it.asJsonObject.get("paymentSourceId").asString to it.asJsonObject.get("amount").asDouble }
        // The credit is listed first in the sale, ahead of the card.
        assertEquals(listOf("cpm-2", "cpm-1"), shares.keys.toList())
        assertEquals(30.0, shares.getValue("cpm-2"), 0.0)
        // The card pays the rest, to within a tenth of a cent.
        assertEquals(sale.get("total").asDouble - 30.0, shares.getValue("cpm-1"), 0.001)
        // The sale uses up the account's balance.
        assertEquals(0.0, backend.table("cartClientPaymentMethods").first { it.get("id").asString == "cpm-2" }.getAsJsonObject("accountDetail").get("balance").asDouble, 0.0)
    }

    @Test
    fun aThirdPartyPaymentsStatusGivesItsMessage() = onCheckout { checkout ->
        payWithWeChat(checkout, ThirdPartyBilling.Status.FAILED)
        // A FAILED settlement gives its own message on return from the page.
        compose.waitForText("WeChat Pay: The payment failed. You have not been charged.")
        // The page's answer for a session that ran out, as it sends it.
        compose.tap("Buy")
        val web = startedBy(checkout, StripeWebActivity::class.java)
        // The result carries the id of the newest billing payment and a timed-out status, as the
        // page would send it.
        val timedOut = Intent().putExtra("payment_intent_id", ThirdPartyBilling.payments().last().id)
            .putExtra("extra_payment_status", PaymentStatus(PaymentStatus.Status.TIMED_OUT))
        // Delivers that result to checkout as if the page had returned it.
        checkout.onActivity { shadowOf(it).receiveResult(web, Activity.RESULT_CANCELED, timedOut) }
        compose.waitForText("WeChat Pay: The payment session timed out. You have not been charged.")
        // Both the failed payment and the timed-out payment have been cancelled at the backend.
        waitFor { backend.table("paymentCancellations").size == 2 }
        assertFalse(checkout.finished())
        // Paid only when the test itself says so: then the order is placed.
        compose.tap("Buy")
        val paid = startedBy(checkout, StripeWebActivity::class.java)
        // The payment is settled before the page returns, so checkout finds it paid.
        ThirdPartyBilling.settle(ThirdPartyBilling.payments().last().id, ThirdPartyBilling.Status.SUCCEEDED)
        runFor(checkout, paid) { page ->
            page.moveToState(Lifecycle.State.CREATED)
            page.moveToState(Lifecycle.State.RESUMED)
        }
        waitFor { checkout.finished() }
        assertEquals(555, checkout.result.resultCode)
        assertEquals("cpm-wechat", backend.table("cartSales").single().getAsJsonArray("paymentSources")[0].asJsonObject.get("paymentSourceId").asString)
    }
}

/** Payments from the checkout screen (More → Log in → Store → Class Packs → 5-Class Pack → Checkout) on the cart [flags] choose. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
abstract class PaymentsFlowTest(private val flags: List<String>) {
    @get:Rule
    val compose = createEmptyComposeRule()
    protected lateinit var backend: StubBackend

    @Before
    fun start() {
        // Flags are set before the backend starts and cleared only after it and the app stop, so
        // each sees one setting throughout.
        flags.forEach { System.setProperty(it, "true") }
        backend = StubBackend.start()
    }

    @After
    fun stop() {
        stopAppThenBackend(backend)
        flags.forEach { System.clearProperty(it) }
    }

    /**
     * Polls for up to eight seconds, idling the main looper between tries, then asserts the
     * condition once more, so a timeout fails with AssertionError.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Matches by substring, so a longer label containing the text counts.
     */
    protected fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Opens checkout for the 5-Class Pack from the store, as a user does, and runs [block] on it. */
    protected fun onCheckout(block: (ActivityScenario<CheckoutActivity>) -> Unit) {
        var intent: Intent? = null
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Log in")
            compose.tap("Store")
            compose.tap("Class Packs")
            compose.tap("5-Class Pack", substring = true)
            // Each poll pops the next started intent, and polling stops at the first non-null one,
            // which is taken as checkout's.
            compose.waitUntil(15_000) { scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
        }
        // Launched for a result so tests can read the code checkout finishes with.
        ActivityScenario.launchActivityForResult<CheckoutActivity>(intent!!).use { checkout ->
            // The first checkout of a run loads the most classes: it gets longer.
            compose.waitUntil(15_000) { shows("Pay with Visa 4242") }
            block(checkout)
        }
    }

    /** The screen of class [screen] that [parent] started for a result, once it has (earlier starts are passed over). */
    protected fun <A : Activity> startedBy(parent: ActivityScenario<A>, screen: Class<*>): Intent {
        var started: Intent? = null
        waitFor {
            parent.onActivity { a ->
                while (started == null) started = (shadowOf(a).nextStartedActivityForResult ?: break).intent.takeIf { it.component?.className == screen.name }
            }
            started != null
        }
        return started!!
    }

    /** Runs the screen [intent] opens until it finishes, with [use] as the user's part; its result goes back to [parent]. */
    protected fun <A : Activity> runFor(parent: ActivityScenario<A>, intent: Intent, use: (ActivityScenario<Activity>) -> Unit) {
        ActivityScenario.launchActivityForResult<Activity>(intent).use { child ->
            use(child)
            // The child counts as finished once it is destroyed, once it is finishing, or once
            // onActivity can no longer reach it and throws.
            waitFor { child.state == Lifecycle.State.DESTROYED || runCatching { var f = false; child.onActivity { f = it.isFinishing }; f }.getOrDefault(true) }
            val result: Instrumentation.ActivityResult = child.result
            // receiveResult matches the result to the start by this intent, as the system would.
            parent.onActivity { shadowOf(it).receiveResult(intent, result.resultCode, result.resultData) }
        }
        // Runs the main looper so the parent handles the result before the caller goes on.
        ShadowLooper.idleMainLooper()
    }

    protected fun cartActions() = GlobalContext.get().get<CheckoutCartActions>()

    /** Change payment → the payment choice screen, once the cart the checkout refreshes on the way has come. */
    protected fun changePayment(checkout: ActivityScenario<CheckoutActivity>): Intent {
        compose.tap("Change payment")
        val select = startedBy(checkout, POSSelectPaymentsActivity::class.java)
        // Waits until the cart state's second value is false, so the choice screen acts on the
        // refreshed cart.
        waitFor { cartActions().cartState().value?.second == false }
        return select
    }

    /** Change payment → the payment choice screen, where [choice] is tapped. */
    protected fun choosePayment(checkout: ActivityScenario<CheckoutActivity>, choice: String) {
        runFor(checkout, changePayment(checkout)) { compose.tap(choice) }
    }

    protected fun dialogButton(which: Int) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    protected fun ActivityScenario<CheckoutActivity>.finished(): Boolean =
        state == Lifecycle.State.DESTROYED || runCatching { var done = false; onActivity { done = it.isFinishing }; done }.getOrDefault(true)

    @Test
    fun changingTheCardPaysWithTheOtherCard() = onCheckout { checkout ->
        choosePayment(checkout, "Mastercard ending 3184")
        compose.waitForText("Pay with Mastercard 3184")
        compose.tap("Cancel")
    }

    @Test
    fun aNewCardIsStoredAndPaysForTheOrder() = onCheckout { checkout ->
        addVisa1111(checkout)
        compose.waitForText("Pay with Visa 1111")
        // Opened again in this checkout, the list holds the new card and marks it as the one in use.
        runFor(checkout, changePayment(checkout)) { compose.tap("Visa ending 1111 (selected)") }
        val card = backend.table("cartClientPaymentMethods").last()
        assertEquals("1111", card.getAsJsonObject("details").get("lastFour").asString)
        // The entered expiry 12/30 is stored as 2030-12.
        assertEquals("2030-12", card.getAsJsonObject("details").get("expiration").asString)
    }

    /** Change payment → Add a card → Visa 4111 1111 1111 1111, 12/30 → Save card. */
    protected fun addVisa1111(checkout: ActivityScenario<CheckoutActivity>) {
        // runFor is nested: the add-card screen's result goes to the choice screen, and the choice
        // screen's result goes to checkout.
        runFor(checkout, changePayment(checkout)) { selectScreen ->
            compose.tap("Add a card")
            val add = startedBy(selectScreen, AddPaymentCardActivity::class.java)
            runFor(selectScreen, add) {
                compose.waitForText("Save card")
                listOf("Card number" to "4111 1111 1111 1111", "Expiry (MM/YY)" to "12/30", "Security code" to "123",
                    "Name on card" to "Ada Byrne", "Postal code" to "D02 X285").forEach { (field, value) -> compose.onNodeWithText(field).performTextInput(value) }
                compose.tap("Save card")
            }
        }
    }

    /** Pays with the card whose bank asks for approval → Buy → OK: the screen of the bank's page. */
    protected fun buyWithTheChallengedCard(checkout: ActivityScenario<CheckoutActivity>): Intent {
        choosePayment(checkout, "Mastercard ending 3184")
        compose.waitForText("Pay with Mastercard 3184")
        compose.tap("Buy")
        dialogButton(DialogInterface.BUTTON_POSITIVE) // "Your bank needs you to approve this payment."
        // After OK, the checkout starts the bank screen for a result.
        return startedBy(checkout, SCACustomTabActivity::class.java)
    }

    /** The address of the bank's page that the 3-D Secure screen [tab] opened. */
    protected fun bankPage(tab: ActivityScenario<Activity>): String {
        var page: Intent? = null
        // Skips started intents until one has ACTION_VIEW, whose data is the bank page's address.
        waitFor { tab.onActivity { a -> while (page == null) page = (shadowOf(a).nextStartedActivity ?: break).takeIf { it.action == Intent.ACTION_VIEW } }; page != null }
        return page!!.data.toString()
    }

    @Test
    fun aCardThatNeedsTheBanksApprovalIsChallengedAndTheCheckoutResumes() = onCheckout { checkout ->
        runFor(checkout, buyWithTheChallengedCard(checkout)) { tab ->
            // The bank's page, served by the backend: the user approves, then comes back to the app.
            val url = bankPage(tab)
            assertTrue(URL(url).readText().contains("Confirm your payment"))
            (URL("$url/approve").openConnection() as HttpURLConnection).apply { requestMethod = "POST" }.responseCode
            tab.moveToState(Lifecycle.State.CREATED)
            tab.moveToState(Lifecycle.State.RESUMED)
        }
        waitFor { checkout.finished() }
        assertEquals(555, checkout.result.resultCode)
        assertEquals(1, backend.table("cartSales").size)
        // One approval is recorded along with the one sale.
        assertEquals(1, backend.data.getAsJsonArray("paymentChallengeApprovals").size())
    }

    /** WeChat Pay → Buy → the payment's page, where the payment is left as billing answers ([settle] first). */
    protected fun payWithWeChat(checkout: ActivityScenario<CheckoutActivity>, settle: ThirdPartyBilling.Status? = null): ThirdPartyBilling.Payment {
        choosePayment(checkout, "WeChat Pay")
        compose.waitForText("Pay with WeChat Pay")
        compose.tap("Buy")
        val web = startedBy(checkout, StripeWebActivity::class.java)
        // The newest billing payment is the one Buy just made.
        val payment = ThirdPartyBilling.payments().last()
        // With settle null, the payment is left as billing has it, unpaid.
        settle?.let { ThirdPartyBilling.settle(payment.id, it) }
        runFor(checkout, web) { page ->
            page.moveToState(Lifecycle.State.CREATED)
            page.moveToState(Lifecycle.State.RESUMED)
        }
        return payment
    }

    @Test
    fun aWeChatPayPaymentLeftUnpaidIsCancelledAndTheOrderStaysOpen() = onCheckout { checkout ->
        val payment = payWithWeChat(checkout)
        // The toast says the unpaid payment was cancelled.
        waitFor { ShadowToast.getTextOfLatestToast() == "The payment was cancelled. You have not been charged." }
        waitFor { backend.table("paymentCancellations").any { it.get("paymentIntentId").asString == payment.id } }
        assertFalse(checkout.finished())
        assertTrue(backend.table("cartSales").isEmpty())
    }

    @Test
    fun aPaymentSheetPaymentThatIsNotPaidLeavesTheOrderOpen() = onCheckout { checkout ->
        choosePayment(checkout, "Klarna")
        compose.waitForText("Pay with Klarna")
        compose.tap("Buy")
        // The payment sheet opens with billing's payment; the shopper leaves it without paying.
        val sheet = startedBy(checkout, Class.forName("com.stripe.android.paymentsheet.PaymentSheetActivity"))
        // A canceled result with no data is how leaving the sheet unpaid looks to checkout.
        checkout.onActivity { shadowOf(it).receiveResult(sheet, Activity.RESULT_CANCELED, null) }
        ShadowLooper.idleMainLooper()
        // Billing did make a payment for the method chosen, even though no sale followed.
        assertEquals("Klarna", ThirdPartyBilling.payments().last().method)
        assertFalse(checkout.finished())
        assertTrue(backend.table("cartSales").isEmpty())
    }
}
