/*
 * Tests the single cart that Koin provides as CheckoutCartActions, against the stub backend, on
 * both the point-of-sale service and the other cart service. Each test starts a cart through a
 * helper, then runs cart jobs through answer. That helper triggers a job and idles the main looper
 * until the cart's observed state holds a new settled response. Before any init the cart reports
 * CONNECT, and setting CartContext.ConsPlat before initializeCart makes it CONS_PLAT. Results are
 * checked on the response's totals and payments, on the backend's recorded sales, and through the
 * screen mapper.
 */
package com.weldaza.fma.feature.checkout

import androidx.test.ext.junit.runners.AndroidJUnit4
import checkoutdata.CartActions
import checkoutdata.CartContext
import checkoutdata.CartError
import checkoutdata.CartFailure
import checkoutdata.CartUiModels
import checkoutmodel.AddItemRequestType
import checkoutmodel.AddMultipleItemValues
import checkoutmodel.CartAction
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseType
import checkoutmodel.CheckoutRequestType
import checkoutmodel.DeleteCartAction
import checkoutmodel.PromoAction
import checkoutmodel.RemoveAllItemsRequestType
import checkoutmodel.RemoveDiscountAction
import checkoutviewdata.ConsPlatCartMapper
import checkoutviewdata.SelectedPayment
import com.lorrenor.consplat.data.CartV2
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.stopAppThenBackend
import java.text.NumberFormat
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper
import standardid.StandardIdRequest
import stubs.backend.StubBackend

/** The one cart (CheckoutCartActions) as Koin hands it out, on both cart services: each cart job and its result. */
@RunWith(AndroidJUnit4::class)
class CartRepositoryTest {
    private lateinit var backend: StubBackend
    /**
     * This is a getter, not a field: each read asks Koin, so a test always gets the instance of
     * the app now running.
     */
    private val cart: CheckoutCartActions get() = GlobalContext.get().get()

    companion object {
        // Stops any Koin context still running before the first test of this class.
        @JvmStatic
        @BeforeClass
        fun stopLeftoverKoin() = stopKoin()
    }

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        GlobalContext.get().get<SetSelectedGymId>()(7001) // the point-of-sale cart is made at this location, which charges no fee
        cart.cartState.observeForever { } // as the screens do: the cart's state is only worked out while observed
    }

    @After
    fun tearDown() = stopAppThenBackend(backend)

    /** Runs [call] and waits for the cart's next settled answer. */
    private fun answer(call: () -> Unit): CartResponseType {
        // The state before the call is kept so that only a new value, compared by identity, counts
        // as the answer.
        val before = cart.cartState.value
        call()
        // Waits up to 8 seconds, idling the main looper so posted work runs, and fails with an
        // error if no answer comes.
        val end = System.currentTimeMillis() + 8_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            val now = cart.cartState.value
            // A value counts only when it differs from the earlier one, its Boolean is false and
            // it carries a response.
            if (now != null && now !== before && !now.second && now.first != null) return now.first!!
            Thread.sleep(10)
        }
        error("no answer from the cart")
    }

    /**
     * Each cast expects one response variant, so an Error or any other variant fails the test with
     * a ClassCastException.
     */
    private fun CartResponseType.v2(): CartV2 = (this as CartResponseType.Cart).cart
    private fun CartResponseType.pos(): Cart = (this as CartResponseType.CartSuccess).cart

    private fun consplatStoreCart(): CartV2 {
        // The context must be set before initializeCart for the cart to run on the other service.
        cart.setCartContext(CartContext.ConsPlat(1001, 1))
        return answer {
            cart.initializeCart(CartInitValues.ConvertedValues("1", StandardIdRequest.CatalogItemId("9001"), null, "1001"))
        }.v2()
    }

    private fun connectStoreCart(): Cart = answer { cart.initializeCart(CartInitValues.PointOfSale(1001, "u-100", 9001, null)) }.pos()

    @Test
    fun theCartStartsOnThePointOfSaleServiceAndSellsAStoreItem() {
        assertEquals(CartServiceType.CONNECT, cart.cartServiceType())
        val pos = connectStoreCart()
        assertEquals(81.0, pos.totals.total!!.toDouble(), 0.001) // 75 + 8% tax
        assertEquals(listOf("Visa 4242"), pos.payments.map { it.paymentMethod.name }) // the default card on file
        // An unknown code answers with an Error whose failure key names the invalid discount.
        val invalid = answer { cart.addPromotionalCodeToCart(PromoAction.Add("NOPE")) } as CartResponseType.Error
        assertEquals("InvalidCartDiscount", ((invalid.failure as CartFailure.Reason).error as CartError.Key).errorType.key)
        // SPRING10 takes 10% off before tax: 75 × 0.9 = 67.50, and 67.50 × 1.08 = 72.90.
        assertEquals(72.9, answer { cart.applyPromoCode(CartActions.Connect(1001, "u-100", "SPRING10")) }.pos().totals.total!!.toDouble(), 0.001)
        val withGiftCard = answer { cart.addPaymentMethod(PromoAction.AddGiftCard("GC-1234")) }.pos()
        // The gift card pays 50.00 and the card pays the remaining 22.90; on this service the card
        // is listed first.
        assertEquals(listOf(22.9, 50.0), withGiftCard.payments.map { it.consumption.amount!!.toDouble() })
        assertTrue(answer { cart.runCheckout(CheckoutRequestType.Checkout("")) } is CartResponseType.Processed)
        val sale = backend.table("cartSales").single()
        assertEquals("SPRING10", sale.getAsJsonArray("promoCodes")[0].asString)
        assertEquals(72.9, sale.get("total").asDouble, 0.001)
    }

    @Test
    fun pointOfSaleCodesGiftCardsAndPaymentsComeOffAgain() {
        connectStoreCart()
        answer { cart.addPromotionalCodeToCart(PromoAction.Add("FIVEOFF")) }
        // Removing the code brings the total back to 81.0.
        assertEquals(81.0, answer { cart.removeDiscountItemFromCart(RemoveDiscountAction.Discount("FIVEOFF")) }.pos().totals.total!!.toDouble(), 0.001)
        answer { cart.addPaymentMethod(PromoAction.AddGiftCard("GC-1234")) }
        val noGiftCard = answer { cart.removePaymentMethodFromCart(CartAction.RemoveGiftCards) }.pos()
        assertEquals(listOf("CreditCard"), noGiftCard.payments.map { it.paymentMethod.type })
        // The cart state is cleared rather than given a new response, so the loop idles the looper
        // until the response is null, for up to 15 seconds.
        cart.deleteCart(DeleteCartAction.Delete(true))
        val end = System.currentTimeMillis() + 15_000
        while (cart.cartState.value?.first != null && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper()
        assertEquals(null, cart.cartState.value?.first)
        // No sale may be recorded after the delete.
        assertTrue(backend.table("cartSales").isEmpty())
    }

    @Test
    fun theCartServiceCartGetsTheFirstValidCardCodesGiftCardsAndChecksOut() {
        val v2 = consplatStoreCart()
        assertEquals(CartServiceType.CONS_PLAT, cart.cartServiceType())
        assertEquals(81.0, v2.totals?.totalAmount)
        assertEquals(listOf("cpm-1"), v2.selectedPaymentMethods.map { it.paymentMethodId })
        assertEquals(72.9, answer { cart.addPromotionalCodeToCart(PromoAction.Add("SPRING10")) }.v2().totals?.totalAmount)
        val withCard = answer { cart.addPaymentMethod(PromoAction.AddGiftCard("GC-1234")) }.v2()
        // On this service the gift card's 50.0 is listed before the card's 22.9.
        assertEquals(listOf(50.0, 22.9), withCard.totals?.totalDetails?.paymentSourceDetails?.map { it.amount })
        assertTrue(answer { cart.runCheckout(CheckoutRequestType.Checkout("")) } is CartResponseType.Processed)
        assertEquals(72.9, backend.table("cartSales").single().get("total").asDouble, 0.001)
    }

    @Test
    fun addingItemsAttachesTheFirstUnexpiredCardAndRemovingAllTakesThemOff() {
        val v2 = consplatStoreCart()
        // The selected method is removed by its id, so the add that follows has to attach a card
        // again.
        answer { cart.removePaymentMethodFromCart(CartAction.RemovePaymentMethod(v2.selectedPaymentMethods.single().id!!)) }
        val items = AddMultipleItemValues.Items(listOf(AddItemRequestType.Add("po-502")))
        val withMore = answer { cart.addMultipleItemsToCart(items) }.v2()
        assertEquals(listOf("cpm-1"), withMore.selectedPaymentMethods.map { it.paymentMethodId })
        val emptied = answer { cart.removeAllItemsFromCart(RemoveAllItemsRequestType.Confirmed) }.v2()
        assertTrue(emptied.items.isEmpty())
    }

    @Test
    fun theScreenModelsShowTheLinesTotalsCodeAndCard() {
        consplatStoreCart()
        answer { cart.addPromotionalCodeToCart(PromoAction.Add("SPRING10")) }
        val response = answer { cart.addPaymentMethod(PromoAction.AddGiftCard("GC-1234")) }
        val mapper = ConsPlatCartMapper(NumberFormat.getCurrencyInstance(Locale.US))
        // The mapper formats in US dollars. The totals checked next add up as 75.00 − 7.50 + 5.40
        // = 72.90, less the gift card's 50.00 = 22.90.
        assertEquals(listOf("5-Class Pack" to "$75.00"), mapper.mapLineItems(null, response).items.map { it.name to it.price })
        // The Total is what the card pays once the gift card has paid its share.
        assertEquals(CartUiModels.CartTotalsUi("$75.00", "$5.40", "$7.50", null, "$50.00", null, "$22.90"), mapper.mapTotals(response, false))
        assertEquals("SPRING10", mapper.mapDiscount(response)?.code)
        // The payment label comes from the selected method on the cart service's cart.
        assertEquals("Visa 4242", mapper.mapPaymentMethod(SelectedPayment.ConsplatCart(response.v2())).paymentLabel)
        assertEquals("$30.00", mapper.mapAccount(response)?.errorToDisplay) // the balance, not yet applied
    }
}
