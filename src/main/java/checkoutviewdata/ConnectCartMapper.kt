package checkoutviewdata

import cart.summary.CartMapper
import checkoutdata.CartResponseType
import checkoutdata.CartUiModels
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutType
import java.math.BigDecimal
import java.text.NumberFormat

/** The checkout screen's models from a point-of-sale cart. */
class ConnectCartMapper(private val currency: NumberFormat = NumberFormat.getCurrencyInstance()) : CartMapper {
    private var itemName: String? = null

    override fun cartServiceType() = CartServiceType.CONNECT

    override fun setItemName(name: String?) {
        itemName = name
    }

    private fun cart(response: CartResponseType) = (response as? CartResponseType.ConnectCartResponse)?.cart

    private fun BigDecimal?.money() = this?.takeIf { it.signum() != 0 }?.let { currency.format(it) }

    override fun mapViewData(cartResponse: CartResponseType): CartUiModels.CartSummaryUi = CartUiModels.CartSummaryUi.Default()

    override fun mapPaymentMethod(payment: SelectedPayment): CartUiModels.CheckoutHeaderDetails {
        val item = (payment as? SelectedPayment.PaymentItem)?.item
        return CartUiModels.CheckoutHeaderDetails(isRefreshCartEnabled = true, isRefreshGcEnabled = true, paymentLabel = item?.paymentMethod?.name)
    }

    override fun mapGiftCard(cartResponse: CartResponseType): CartUiModels.CartPaymentDetailsUi {
        val cards = cart(cartResponse)?.payments.orEmpty().filter { it.paymentMethod?.isGiftCard == true }
        return CartUiModels.CartPaymentDetailsUi(cards.fold(BigDecimal.ZERO) { sum, it -> sum + (it.consumption.amount ?: BigDecimal.ZERO) }.money(), cards.isNotEmpty())
    }

    override fun mapAccount(cartResponse: CartResponseType): CartUiModels.CartPaymentMethodUi? {
        val account = cart(cartResponse)?.payments.orEmpty().firstOrNull { it.paymentMethod?.isAccount == true } ?: return null
        return CartUiModels.CartPaymentMethodUi(account.paymentMethod?.paymentMethodTypeId?.toString(), account.consumption.amount.money(), true)
    }

    override fun mapDiscount(cartResponse: CartResponseType): CartUiModels.CartDiscountUi? =
        cart(cartResponse)?.totals?.discount.money()?.let { CartUiModels.CartDiscountUi(null, it) }

    override fun mapLineItems(checkoutType: CheckoutType?, cartResponse: CartResponseType): CartUiModels.CartLineItemsUi =
        CartUiModels.CartLineItemsUi(cart(cartResponse)?.totals?.subTotal?.let { listOf(CartUiModels.LineItem(itemName.orEmpty(), currency.format(it))) }.orEmpty())

    override fun mapTotals(cartResponse: CartResponseType, taxInclusive: Boolean): CartUiModels.CartTotalsUi {
        val totals = cart(cartResponse)?.totals ?: return CartUiModels.CartTotalsUi()
        return CartUiModels.CartTotalsUi(
            subtotal = totals.subTotal.money(),
            tax = if (taxInclusive) null else totals.tax.money(),
            discount = totals.discount.money(),
            fees = cart(cartResponse)?.serviceFees?.fold(BigDecimal.ZERO) { sum, it -> sum + it.amount }.money(),
            total = totals.total?.let { currency.format(it) },
        )
    }
}
