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

/** Payments from the checkout screen (More → Log in → Store → Class Packs → 5-Class Pack → Checkout). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class PaymentsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    private val flags = listOf("fma.flag.CONSPLAT_CART_P0", "fma.product.CONSPLAT_CART_P0", "fma.flag.MULTI_PAYMENTS")

    @Before
    fun start() {
        flags.forEach { System.setProperty(it, "true") }
        backend = StubBackend.start()
    }

    @After
    fun stop() {
        stopAppThenBackend(backend)
        flags.forEach { System.clearProperty(it) }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 8_000
        while (!condition() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Opens checkout for the 5-Class Pack from the store, as a user does, and runs [block] on it. */
    private fun onCheckout(block: (ActivityScenario<CheckoutActivity>) -> Unit) {
        var intent: Intent? = null
        launchOnMoreTab(7001).use { scenario ->
            compose.tap("Log in")
            compose.tap("Store")
            compose.tap("Class Packs")
            compose.tap("5-Class Pack", substring = true)
            compose.waitUntil(5_000) { scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
        }
        ActivityScenario.launchActivityForResult<CheckoutActivity>(intent!!).use { checkout ->
            // The first checkout of a run loads the most classes: it gets longer.
            compose.waitUntil(15_000) { shows("Pay with Visa 4242") }
            block(checkout)
        }
    }

    /** The screen of class [screen] that [parent] started for a result, once it has (earlier starts are passed over). */
    private fun <A : Activity> startedBy(parent: ActivityScenario<A>, screen: Class<*>): Intent {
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
    private fun <A : Activity> runFor(parent: ActivityScenario<A>, intent: Intent, use: (ActivityScenario<Activity>) -> Unit) {
        ActivityScenario.launchActivityForResult<Activity>(intent).use { child ->
            use(child)
            waitFor { child.state == Lifecycle.State.DESTROYED || runCatching { var f = false; child.onActivity { f = it.isFinishing }; f }.getOrDefault(true) }
            val result: Instrumentation.ActivityResult = child.result
            parent.onActivity { shadowOf(it).receiveResult(intent, result.resultCode, result.resultData) }
        }
        ShadowLooper.idleMainLooper()
    }

    /** Change payment → the payment choice screen, where [choice] is tapped. */
    private fun choosePayment(checkout: ActivityScenario<CheckoutActivity>, choice: String) {
        compose.tap("Change payment")
        val select = startedBy(checkout, POSSelectPaymentsActivity::class.java)
        runFor(checkout, select) { compose.tap(choice) }
    }

    private fun dialogButton(which: Int) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun ActivityScenario<CheckoutActivity>.finished(): Boolean =
        state == Lifecycle.State.DESTROYED || runCatching { var done = false; onActivity { done = it.isFinishing }; done }.getOrDefault(true)

    @Test
    fun changingTheCardPaysWithTheOtherCard() = onCheckout { checkout ->
        choosePayment(checkout, "Mastercard ending 3184")
        compose.waitForText("Pay with Mastercard 3184")
        compose.tap("Cancel")
    }
}
