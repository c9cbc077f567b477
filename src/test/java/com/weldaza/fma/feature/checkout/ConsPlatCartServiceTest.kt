/*
 * Calls the CartCoroutineService from Koin directly against the StubBackend's cart routes, with a
 * user signed in before each test. appointmentCart builds the shared starting point: a massage
 * cart with its automatically attached card removed. Tests then add items, codes, gift cards and
 * payment methods and read totals or error states from each CartResponseType. Checkout is shown
 * both finishing outright and stopping on an authentication challenge, which is approved over HTTP
 * and then resumed.
 */
package com.weldaza.fma.feature.checkout

import java.net.HttpURLConnection
import java.net.URL
import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import checkoutmodel.AddItemRequestType
import checkoutmodel.CartAction
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseType
import checkoutmodel.CheckoutRequestType
import checkoutmodel.ConfirmationDialogState

import checkoutmodel.PromoAction
import checkoutmodel.RemoveDiscountAction
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.CartStatus
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import standardid.StandardIdRequest
import stubs.backend.StubBackend

/** The cart service as Koin hands it out, against the backend stand-in's cart routes. */
@RunWith(AndroidJUnit4::class)
class ConsPlatCartServiceTest {
    private lateinit var backend: StubBackend
    /**
     * This is a getter, not a stored value, so each access resolves the service from whichever
     * Koin context is running at that moment.
     */
    private val service: CartCoroutineService get() = GlobalContext.get().get()

    companion object {
        // Clears any Koin context left running by another test class before any test in this class
        // runs.
        @JvmStatic
        @BeforeClass
        fun stopLeftoverKoin() = stopKoin()
    }

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /**
     * Casts to the Cart case, so a test fails with ClassCastException whenever the service answers
     * with an error or any other case.
     */
    private fun CartResponseType.cart(): CartV2 = (this as CartResponseType.Cart).cart

    /** A cart with a massage: it starts paid with the card on file, which is taken off again here. */
    private fun appointmentCart(start: String = "2030-05-01T10:00:00+01:00") = runBlocking {
        // initializeCart attaches cpm-1 by itself. Removing it leaves a cart with no payment
        // method, which the unpaid checkout and the gift-card-only totals below depend on.
        val started = service.initializeCart(CartInitValues.AppointmentValues("loc-7001", "asrv-301", "staff-201", start)).cart()
        assertEquals(listOf("cpm-1"), started.selectedPaymentMethods.map { it.paymentMethodId })
        service.removePaymentMethodFromCart(CartAction.RemovePaymentMethod(started.selectedPaymentMethods.single().id!!)).cart()
    }

    @Test
    fun addingItemsBookingWithAPassAndAPromoCodeGivesTotalsFromTheLines() = runBlocking {
        val started = appointmentCart()
        assertEquals(listOf("AppointmentService"), started.items.map { it.itemType })
        assertEquals(86.4, started.totals?.totalAmount) // 80 + 8% tax

        val serviceLine = started.items.single().cartItemId!!
        // Adding po-502 against the service line books the massage with it. The purchase line
        // points back at the service line, and the subtotal becomes 20.0, which is 21.6 with 8%
        // tax.
        val booked = service.addItemToCart(AddItemRequestType.Add("po-502", serviceLine, 1)).cart()
        assertEquals(serviceLine, booked.purchaseItems.single().serviceCartId)
        assertEquals(20.0, booked.totals?.subTotal) // the drop-in pays for the massage
        assertEquals(21.6, booked.totals?.totalAmount)

        // FIVEOFF takes 5.0 off. Tax is then 8% of the remaining 15.0, which is 1.2, and the total
        // is 15.0 plus 1.2, or 16.2.
        val discounted = service.addPromotionalCodeToCart(PromoAction.Add("FIVEOFF")).cart()
        assertEquals(5.0, discounted.totals?.discountTotal)
        assertEquals(1.2, discounted.totals?.taxTotal)
        assertEquals(16.2, discounted.totals?.totalAmount)

        val removed = service.removeDiscountItemFromCart(RemoveDiscountAction.Discount("FIVEOFF")).cart()
        assertEquals(21.6, removed.totals?.totalAmount)
        // No card was on the cart, so the default valid card is attached once it is payable again
        assertEquals(listOf("cpm-1"), removed.selectedPaymentMethods.map { it.paymentMethodId })
    }

    @Test
    fun classAndConvertedCartsEncodeIdsAndAttachTheDefaultCard() = runBlocking {
        val classCart = service.initializeCart(
            CartInitValues.ClassEntity(CartInitValues.BookedClass(CartInitValues.ClassInstance("1001", 90001), 2))
        ).cart()
        assertEquals("loc-7002", classCart.referenceDetails?.businessLocation?.id)
        assertEquals(19.44, classCart.totals?.totalAmount)

        val passCart = service.initializeCart(
            CartInitValues.ConvertedValues("1", StandardIdRequest.CatalogItemId("501"), null, "1001")
        ).cart()
        assertEquals(listOf("po-501"), passCart.items.map { it.pricingOptionId })
        assertEquals(listOf("cpm-1"), passCart.selectedPaymentMethods.map { it.paymentMethodId })
        assertEquals(129.6, passCart.totals?.totalDetails?.paymentSourceDetails?.single()?.amount)
    }

    @Test
    fun invalidDiscountAndGiftCardAreRefused() = runBlocking {
        appointmentCart()
        // A refused code comes back as an Error whose ApiError body carries the backend's error
        // code.
        val refused = service.addPromotionalCodeToCart(PromoAction.Add("NOPE")) as CartResponseType.Error
        assertEquals("InvalidCartDiscount", (refused.state as ConfirmationDialogState.ApiError).errorBody.errorCode)

        // The card was taken off in appointmentCart, so the 50.0 gift card is the only payment
        // source on the cart.
        val giftCard = service.addPaymentMethod(PromoAction.AddGiftCard("GC-1234")).cart()
        assertEquals(50.0, giftCard.totals?.totalDetails?.paymentSourceDetails?.single()?.amount)
        val noGiftCards = service.removePaymentMethodFromCart(CartAction.RemoveGiftCards).cart()
        assertTrue(noGiftCards.giftCards.isEmpty())
        // An unknown gift card number is answered with an Error, not a cart.
        assertTrue(service.addPaymentMethod(PromoAction.AddGiftCard("GC-0000")) is CartResponseType.Error)
    }

    @Test
    fun checkoutPollsTheStatusUntilProcessedOrChallenged() = runBlocking {
        appointmentCart()
        // With no payment method on the cart, checkout fails with a Failure state whose text gives
        // the reason.
        val unpaid = service.runCheckout(CheckoutRequestType.Checkout("token-1")) as CartResponseType.Error
        assertTrue((unpaid.state as ConfirmationDialogState.Failure).failure.toString().contains("Unable to checkout cart"))

        service.addPaymentMethod(PromoAction.AddPaymentMethod("cpm-1"))
        val processed = service.runCheckout(CheckoutRequestType.Checkout("token-1")) as CartResponseType.Processed
        assertEquals(CartStatus.PROCESSING_COMPLETE.key, processed.cart.status)

        appointmentCart("2030-05-01T11:00:00+01:00") // 10:00 is booked now
        // With cpm-3 as the payment method, checkout stops on an AuthChallenge whose URL points at
        // the backend's challenge route.
        service.addPaymentMethod(PromoAction.AddPaymentMethod("cpm-3"))
        val challenge = service.runCheckout(CheckoutRequestType.Checkout("token-2")) as CartResponseType.AuthChallenge
        assertTrue(challenge.url!!.contains("/consplat/challenges/"))
        // The next checkout resumes the challenged one, which the bank's page has approved.
        (URL("${challenge.url}/approve").openConnection() as HttpURLConnection).apply { requestMethod = "POST" }.responseCode
        // Reading responseCode above is what sends the approving POST. The retry uses the same
        // token and must come back Processed.
        val resumed = service.runCheckout(CheckoutRequestType.Checkout("token-2")) as CartResponseType.Processed
        assertEquals(CartStatus.PROCESSING_COMPLETE.key, resumed.cart.status)
    }
}
