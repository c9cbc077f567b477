/*
 * Checks cart logic that needs no backend: which cart service an item type is bought on, how
 * dialog states become cart failures, what the cart summary prints for totals and line items, and
 * how CartPassUtils builds an appointment and picks the earliest pass from a CartV2. Each test
 * builds its inputs inline, so every expected string and amount can be traced back to the model
 * values.
 */
package com.weldaza.fma.feature.checkout

import androidx.test.ext.junit.runners.AndroidJUnit4
import cart.summary.ConsPlatCartSummary
import checkoutmodel.CartResponseType
import checkoutmodel.ConfirmationDialogState
import checkoutdata.CartError
import checkoutdata.CartFailure
import com.lorrenor.consplat.data.CartTotals
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PaymentSourceDetails
import com.lorrenor.consplat.data.PricingOption
import com.lorrenor.consplat.data.ReferenceDetails
import com.lorrenor.consplat.data.ServiceReference
import com.lorrenor.consplat.data.TotalDetails
import com.lorrenor.consplat.data.enums.CartStatus
import com.weldaza.fma.feature.buy.CartPassUtils
import org.junit.After
import analytics.AnalyticsValues.ItemTypes
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin

/** The cart's rules on one model: the cart an item type is bought on, error reasons, the summary's totals, the appointment and earliest pass read from a cart. */
@RunWith(AndroidJUnit4::class)
class CartRulesTest {
    /**
     * Stops the global Koin context after every test so that none is left running into the next
     * test or class.
     */
    @After
    fun stopApp() = stopKoin()

    /** An appointment or a class stays on the cart service's cart that holds it, else the point-of-sale cart sells for it. */
    @Test
    fun theCartIsPickedByTheItemType() {
        // Across these rows, the first flag alone decides an appointment or a class, and true
        // gives CONS_PLAT. The third flag alone decides a service. A contract stays on CONNECT
        // even with the third flag set.
        val pick = CheckoutViewModel.Companion::cartServiceFor
        assertEquals(CartServiceType.CONS_PLAT, pick(ItemTypes.appointment, true, false, false))
        assertEquals(CartServiceType.CONNECT, pick(ItemTypes.appointment, false, true, true))
        assertEquals(CartServiceType.CONS_PLAT, pick(ItemTypes.service, false, true, true))
        assertEquals(CartServiceType.CONNECT, pick(ItemTypes.service, false, true, false))
        assertEquals(CartServiceType.CONNECT, pick(ItemTypes.contract, false, false, true))
        assertEquals(CartServiceType.CONS_PLAT, pick(ItemTypes.classType, true, false, true))
        assertEquals(CartServiceType.CONNECT, pick(ItemTypes.classType, false, true, true))
    }

    @Test
    fun errorsReadAsTheScreensReasons() {
        // An Expired dialog state becomes a Reason failure that carries CartStatus.EXPIRED. A
        // network timeout falls through to the generic CartFailure.Other, and "t" is only the
        // timeout's message.
        val expired = CartResponseType.Error(ConfirmationDialogState.Expired).failure as CartFailure.Reason
        assertEquals(CartStatus.EXPIRED, (expired.error as CartError.Status).status)
        assertEquals(CartFailure.Other, CartResponseType.Error(ConfirmationDialogState.Network(com.lorrenor.consplat.networking.util.NetworkError.Timeout("t"))).failure)
    }

    @Test
    fun theSummaryShowsWhatTheCardPaysAndTheLine() {
        // The 81.0 total is split between a 50.0 gift card and a 31.0 card payment. The single
        // line refers to po-1, and the line's name and price can only come from the matching
        // PricingOption in referenceDetails.
        val cart = CartV2(
            items = listOf(Items(cartItemId = "c1", itemType = "PricingOption", pricingOptionId = "po-1")),
            totals = CartTotals(subTotal = 75.0, taxTotal = 6.0, totalAmount = 81.0,
                totalDetails = TotalDetails(listOf(PaymentSourceDetails("gc", "GiftCard", 50.0), PaymentSourceDetails("cpm-1", "PaymentMethod", 31.0)))),
            referenceDetails = ReferenceDetails(referencedPricingOptions = listOf(PricingOption(id = "po-1", description = "5-Class Pack", price = 75.0))),
        )
        val summary = ConsPlatCartSummary()
        val totals = summary.getTotals(CartResponseType.Cart(cart), false)
        // The summary's total is the 31.00 left for the card, not the cart's 81.00, and the gift
        // cards' 50.00 is shown separately.
        assertEquals("$31.00" to "$50.00", totals.total to totals.giftCards)
        assertEquals(listOf("5-Class Pack" to "$75.00"), summary.getLineItems(null, CartResponseType.Cart(cart)).items.map { it.name to it.price })
    }

    @Test
    fun anAppointmentAndTheEarliestPassComeFromTheCart() {
        // The service line refers to asrv-301 only by serviceId, so the name and the 60-minute
        // default length must come from the matching ServiceReference, while the notes come from
        // the item itself.
        val cart = CartV2(
            items = listOf(Items(cartItemId = "s1", itemType = "AppointmentService", serviceId = "asrv-301", startDateTime = "2026-12-20T10:00:00", notes = "knee")),
            referenceDetails = ReferenceDetails(serviceReferences = listOf(ServiceReference(id = "asrv-301", name = "Sports Massage", defaultDuration = 60))),
        )
        val appointment = CartPassUtils.buildAppointment(cart, showDuration = true, showStaff = false)!!
        assertEquals("Sports Massage" to 60, appointment.sessionType?.name to appointment.sessionType?.defaultTimeLength)
        assertEquals("knee", appointment.notes)
        // Of the two parseable timestamps the earlier one wins, and the unparseable "soon" entry
        // neither wins nor makes the search fail.
        val passes = listOf(PassDetails(dateTime = "2026-12-03T09:00:00"), PassDetails(dateTime = "2026-11-02T09:00:00"), PassDetails(dateTime = "soon"))
        assertEquals("2026-11-02T09:00:00", CartPassUtils.findEarliestPass(passes)?.dateTime)
    }
}
