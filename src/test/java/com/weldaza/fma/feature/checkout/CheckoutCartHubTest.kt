package com.weldaza.fma.feature.checkout

import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import checkoutdata.CartActions
import checkoutdata.CartError
import checkoutdata.CartFailure
import checkoutdata.CartRequest
import checkoutdata.CartResponseType
import checkoutdata.CartUiModels
import checkoutviewdata.ConsPlatCartMapper
import checkoutviewdata.SelectedPayment
import java.text.NumberFormat
import java.util.Locale
import com.lorrenor.consplat.data.CartV2
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import kotlinx.coroutines.Job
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
import org.robolectric.shadows.ShadowLooper
import stubs.backend.StubBackend

/** The checkout's cart hub as Koin hands it out: a store item's cart, codes, gift card, account credit and the sale. */
@RunWith(AndroidJUnit4::class)
class CheckoutCartHubTest {
    private lateinit var backend: StubBackend
    private val hub: CheckoutCartHub get() = GlobalContext.get().get()

    companion object {
        @JvmStatic
        @BeforeClass
        fun stopLeftoverKoin() = stopKoin()
    }

    @Before
    fun startBackend() {
        backend = StubBackend.start()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    private fun Job.result(): CartResponseType {
        runBlocking { join() }
        ShadowLooper.idleMainLooper()
        return hub.cartAndStatus().value!!.first!!
    }

    private fun CartResponseType.cart(): CartV2 = (this as CartResponseType.CartWithDiscount).cart

    private fun storeCart() = hub.loadCart(CartRequest.ConsPlat(1001, 1, "u-100", CatalogItem(9001, "5-Class Pack", 75.0))).result().cart()

    @Test
    fun aStoreItemWithAPromoCodeAndAGiftCardIsCheckedOutAndRecordedAsASale() {
        val cart = storeCart()
        assertEquals(81.0, cart.totals?.totalAmount) // 75 + 8% tax
        assertEquals(listOf("cpm-1"), cart.selectedPaymentMethods.map { it.paymentMethodId })

        val discounted = hub.applyPromoCode(CartActions.ConsPlat("SPRING10")).result().cart()
        assertEquals(72.9, discounted.totals?.totalAmount)
        val invalid = hub.applyPromoCode(CartActions.ConsPlat("NOPE")).result() as CartResponseType.Error
        assertEquals("InvalidCartDiscount", ((invalid.failure as CartFailure.Reason).error as CartError.Key).errorType.key)

        val withCard = hub.addGiftCard("GC-1234").result().cart()
        assertEquals(listOf(50.0, 22.9), withCard.totals?.totalDetails?.paymentSourceDetails?.map { it.amount })

        assertEquals(CartResponseType.Loading, hub.checkout("").result())
        val sale = backend.table("cartSales").single()
        assertEquals("po-9001", sale.getAsJsonArray("items")[0].asString)
        assertEquals("SPRING10", sale.getAsJsonArray("promoCodes")[0].asString)
        assertEquals(72.9, sale.get("total").asDouble, 0.001)
    }

    @Test
    fun theScreenModelsShowTheLinesTotalsCodeGiftCardAndCard() {
        storeCart()
        hub.applyPromoCode(CartActions.ConsPlat("SPRING10")).result()
        val response = hub.addGiftCard("GC-1234").result()
        val mapper = ConsPlatCartMapper(NumberFormat.getCurrencyInstance(Locale.US))
        assertEquals(listOf(CartUiModels.LineItem("5-Class Pack", "$75.00")), mapper.mapLineItems(null, response).items)
        assertEquals(CartUiModels.CartTotalsUi("$75.00", "$5.40", "$7.50", null, "$50.00", null, "$72.90"), mapper.mapTotals(response, false))
        assertEquals("SPRING10", mapper.mapDiscount(response)?.code)
        assertEquals("Visa 4242", mapper.mapPaymentMethod(SelectedPayment.ConsplatCart(response.cart())).paymentLabel)
        assertEquals("$30.00", mapper.mapAccount(response)?.errorToDisplay) // the balance, not yet applied
    }

    @Test
    fun accountCreditTogglesAndThePromoCodeComesOff() {
        storeCart()
        val withAccount = hub.toggleAccount().result().cart()
        assertEquals(listOf("cpm-1", "cpm-2"), withAccount.selectedPaymentMethods.map { it.paymentMethodId })
        val withoutAccount = hub.toggleAccount().result().cart()
        assertEquals(listOf("cpm-1"), withoutAccount.selectedPaymentMethods.map { it.paymentMethodId })

        hub.applyPromoCode(CartActions.ConsPlat("FIVEOFF")).result()
        assertEquals(81.0, hub.removePromoCode("FIVEOFF").result().cart().totals?.totalAmount)
        assertTrue(backend.table("cartSales").isEmpty())
    }
}
