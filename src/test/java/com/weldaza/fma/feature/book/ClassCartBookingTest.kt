/*
 * Drives a paid class booking through the cart under Robolectric, against a StubBackend, with both
 * carting system properties set before the backend starts. Every test goes through
 * bookHarbourBarre. It selects gym 7001, signs in on the More tab, goes back to the Book tab and
 * uses payAndBook to open the class's options sheet. It then runs the test body inside onActivity
 * with the live MainActivity. Results are checked on the backend's stored tables (classBookings,
 * classPasses, cartSales, visits) as well as on screen, so each test proves what was recorded and
 * not only what was shown.
 */
package com.weldaza.fma.feature.book

import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.navigation.tap
import com.weldaza.fma.feature.navigation.waitForText
import com.weldaza.fma.feature.profile.waitFor
import com.weldaza.fma.stopAppThenBackend
import com.weldaza.fma.views.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import checkoutmodel.CartResponseType
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import com.weldaza.fma.views.CheckoutActivity
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubBackend

/** A paid class booked through the cart (the carting flags on): the options sheet, a pass or a price, then the success sheet. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1400dp")
class ClassCartBookingTest {
    /**
     * The empty compose rule attaches to whichever activity a scenario launches, so tap and
     * waitForText reach the Compose sheets in both MainActivity and CheckoutActivity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var backend: StubBackend
    /**
     * Both properties are set to true in start and cleared in tearDown; they are JVM-wide System
     * properties, so one left set would reach later tests in the same run.
     */
    private val flags = listOf("fma.flag.CONSPLAT_CARTING_CLASSES", "fma.flag.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY")

    @Before
    fun start() {
        // Set before the backend and the app start, so the flags are already in place when the
        // booking code reads them.
        flags.forEach { System.setProperty(it, "true") }
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        flags.forEach { System.clearProperty(it) }
        // The properties are cleared before the shared helper stops the app and then the backend.
        stopAppThenBackend(backend)
    }

    /** Signs in on the More tab, opens Harbour Barre (day 5, gym 7001) and taps its Book; the options sheet opens. */
    private fun bookHarbourBarre(test: (MainActivity) -> Unit) {
        // The selected gym is stored through the Koin-provided interactor and run to completion
        // before the launch, so the Book tab opens on gym 7001's schedule.
        runBlocking { GlobalContext.get().get<SetSelectedGymId>()(7001L) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuMore }
            // Signing in goes through the real UI; waiting for "Log out" confirms the session
            // exists before any booking step.
            compose.tap("Log in")
            compose.waitForText("Log out")
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.menuExplore
                // The 5 is a tab index into dayTabs, not a date.
                payAndBook(activity, 5, "Harbour Barre")
                // The body runs inside onActivity on the main thread, so its screen waits rely on
                // waitFor and the compose helpers.
                test(activity)
            }
        }
    }

    /** On the Book tab's day [day], opens class [name] and taps its Book; the options sheet opens. */
    private fun payAndBook(activity: MainActivity, day: Int, name: String) {
        // Waits for a shown, non-empty list so the tab switch acts on a loaded schedule.
        waitFor { activity.findViewById<RecyclerView>(R.id.classList)?.takeIf { it.isShown && it.childCount > 0 } }
        // The !! fails the test outright if there are fewer tabs than day + 1.
        activity.findViewById<TabLayout>(R.id.dayTabs).getTabAt(day)!!.select()
        // Only the RecyclerView's attached children are scanned, and waitFor retries until one
        // row's title equals name exactly; that row is then clicked.
        waitFor {
            activity.findViewById<RecyclerView>(R.id.classList)?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.className).text == name }
            }
        }.performClick()
        // "Pay and book" is the label the detail screen's primary button must show here; the test
        // waits for it to be visible before clicking, and the click opens the options sheet.
        waitFor { activity.findViewById<Button>(R.id.primaryAction)?.takeIf { it.text == "Pay and book" && it.isShown } }.performClick()
    }

    /**
     * Returns null when the user has no booking for class 90010 yet, which is what assertNull
     * checks before checkout.
     */
    private fun barreBooking() = backend.table("classBookings").firstOrNull { it.get("classId").asLong == 90010L }
    /**
     * Reads creditsRemaining fresh on each call, so a value reflects the moment of the assert;
     * first throws if the pass id is absent.
     */
    private fun credits(pass: String) = backend.table("classPasses").first { it.get("id").asString == pass }.get("creditsRemaining").asInt

    /** The options list's rows, top to bottom, among [names]. */
    private fun rowsInOrder(names: List<String>) = names.filter { compose.onAllNodesWithText(it, substring = true).fetchSemanticsNodes().isNotEmpty() }
        .sortedBy { compose.onNodeWithText(it, substring = true).fetchSemanticsNode().boundsInRoot.top }

    /**
     * Booking with the preselected pass must not touch the cart: the booking stores the pass's cpk
     * id, and exactly one credit leaves that pass.
     */
    @Test
    fun theEarliestPassIsPreselectedAndBooksTheClassWithIt() = bookHarbourBarre {
        // The pass bought first is chosen before any price; tapping it lists the passes (earliest first), then the prices.
        compose.waitForText("Intro month · 3 left")
        // The first tap opens the option list from the preselected row.
        compose.tap("Intro month", substring = true)
        compose.waitForText("Barre 5-pack", substring = true)
        // rowsInOrder sorts by each row's top edge, so the shuffled input still yields screen
        // order: passes earliest first, then prices.
        assertEquals(listOf("Intro month", "Studio 10-pack", "Barre drop-in", "Barre 5-pack"),
            rowsInOrder(listOf("Barre 5-pack", "Barre drop-in", "Studio 10-pack", "Intro month")))
        // This second tap picks the pass from the open list.
        compose.tap("Intro month", substring = true)
        compose.tap("Confirm booking")
        compose.waitForText("You are booked into Harbour Barre", substring = true)
        val booking = barreBooking()!!
        // paidWith holds the pass product id (cpk-1), not the pass id (cpass-1).
        assertEquals(listOf("u-100", "Booked", "cpk-1"), listOf("identityUserId", "status", "paidWith").map { booking.get(it).asString })
        // Intro month showed 3 left, so one use leaves 2; cpass-2 stays at 4.
        assertEquals(listOf(2, 4), listOf(credits("cpass-1"), credits("cpass-2")))
    }

    /**
     * Picking a price instead of a pass sends the class to the cart and opens checkout. The class
     * is booked only after the sale goes through.
     */
    @Test
    fun aPricePickedIsPaidAtCheckoutOnTheCartThatHoldsTheClassThenTheClassIsBooked() = bookHarbourBarre { activity ->
        compose.tap("Intro month", substring = true)
        // Choosing a price rather than a pass is what routes the booking through the cart.
        compose.tap("Barre drop-in", substring = true)
        compose.waitForText("Barre drop-in", substring = true)
        compose.tap("Confirm booking")
        // The cart's answer: the drop-in bought in the cart and paying for the class line, which is left to pay.
        val cart = waitFor {
            (GlobalContext.get().get<CheckoutCartActions>().getCartAndStatus().value?.first as? CartResponseType.Cart)?.cart
                ?.takeIf { it.purchaseItems.isNotEmpty() }
        }
        // single fails if the cart has no line, or more than one line, for pricing option po-9102.
        val option = cart.items.single { it.pricingOptionId == "po-9102" }
        // The cart's only purchase item is that drop-in line, matched by its cart item id.
        assertEquals(option.cartItemId, cart.purchaseItems.single().id)
        // At least the drop-in's 12.0; the total may be higher.
        assertTrue(cart.totals!!.totalAmount!! >= 12.0)
        // No credit is taken from either pass: cpass-1 still has 3 and cpass-2 still has 4.
        assertEquals(listOf(3, 4), listOf(credits("cpass-1"), credits("cpass-2")))
        // Nothing is booked before checkout.
        assertNull(barreBooking())
        // Robolectric records started activities without launching them, so the checkout intent is
        // read from the shadow and launched by hand below.
        val next = waitFor { shadowOf(activity).nextStartedActivity }
        // The recorded intent must target CheckoutActivity.
        assertEquals(CheckoutActivity::class.java.name, next.component!!.className)
        // The card on file pays the drop-in (and tax) on that cart; the sale books the class.
        ActivityScenario.launch<CheckoutActivity>(next).use { checkout ->
            compose.waitForText("Pay with Visa 4242")
            // Tapping Buy starts the sale; the stored cartSales row asserted below is what ties
            // the payment to this cart.
            compose.tap("Buy")
            // onActivity throws once the checkout is destroyed, and runCatching turns that into
            // true; takeIf returns null while the activity is still running, so waitFor keeps
            // polling until it is finishing or gone.
            waitFor { runCatching { var done = false; checkout.onActivity { done = it.isFinishing }; done }.getOrDefault(true).takeIf { it } }
        }
        // The booking is confirmed; done, the class reads as booked.
        compose.waitForText("You are booked into Harbour Barre", substring = true)
        // Done closes the success sheet and returns to the class screen.
        compose.tap("Done")
        // The class screen's message must read "You are booked" after the sheet closes.
        waitFor { activity.findViewById<TextView>(R.id.message)?.takeIf { it.text == "You are booked" } }
        // The spots line must now read 6 of 10.
        waitFor { activity.findViewById<TextView>(R.id.spotsText).takeIf { it.text == "6 of 10 spots left" } }
        // The sale is stored against the same cart id, and its total is kept as a string: 12.96,
        // which is 0.96 above the drop-in's 12.0.
        assertEquals(listOf(cart.id, "12.96"), backend.table("cartSales").single().let { listOf(it.get("cartId").asString, it.get("total").asString) })
        // After the sale, paidWith holds the pricing option id, not a pass.
        assertEquals(listOf("u-100", "Booked", "po-9102"), listOf("identityUserId", "status", "paidWith").map { barreBooking()!!.get(it).asString })
    }

    /**
     * Two bookings made around another client's cancellation must each keep their own visit.
     * Cancelling one must leave the other booked.
     */
    @Test
    fun twoClassesBookedAroundACancelKeepTheirOwnVisits() = bookHarbourBarre { activity ->
        // Pilates Core is priced too, so it is booked through the cart as well.
        backend.table("classes").first { it.get("id").asLong == 90003L }.addProperty("price", 12.0)
        // Confirming at once takes the option preselected on the sheet.
        compose.tap("Confirm booking")
        compose.waitForText("You are booked into Harbour Barre", substring = true)
        // Done closes the success sheet.
        compose.tap("Done")
        // Meanwhile another client gives up a place.
        backend.data.getAsJsonArray("classBookings").removeAll { it.asJsonObject.get("identityUserId").asString == "u-200" }
        // Back leaves the class screen for the schedule list.
        activity.onBackPressedDispatcher.onBackPressed()
        // Tab index 1 holds the second class.
        payAndBook(activity, 1, "Pilates Core")
        compose.tap("Confirm booking")
        compose.waitForText("You are booked into Pilates Core", substring = true)
        compose.tap("Done")
        // Each booking's visitId is matched to a visit's siteVisitId; single fails if a booking
        // has no visit or shares one.
        val visits = listOf(barreBooking()!!, backend.table("classBookings").first { it.get("classId").asLong == 90003L && it.get("identityUserId").asString == "u-100" })
            .map { b -> backend.table("visits").single { it.get("siteVisitId").asLong == b.get("visitId").asLong } }
        // The list is built in booking order, so the names must follow it.
        assertEquals(listOf("Harbour Barre", "Pilates Core"), visits.map { it.get("name").asString })
        // Cancelling Pilates Core takes off Pilates Core alone.
        waitFor { activity.findViewById<Button>(R.id.secondaryAction)?.takeIf { it.text == "Cancel booking" && it.isShown } }.performClick()
        // ShadowDialog returns the last dialog shown; its positive button confirms the cancel.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The primary button turning back to "Pay and book" shows the cancel has landed on screen.
        waitFor { activity.findViewById<Button>(R.id.primaryAction)?.takeIf { it.text == "Pay and book" && it.isShown } }
        // Only the second class's visit is cancelled.
        assertEquals(listOf(false, true), visits.map { it.get("cancelled").asBoolean })
        assertEquals("Booked", barreBooking()?.get("status")?.asString)
    }
}
