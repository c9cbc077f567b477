/*
 * Turns the cart-service cart that CartResponseExtractor pulls from a CartResponseType into
 * checkout UI models, formatting every amount with one currency NumberFormat. Each map method
 * returns an empty model, or null, when no such cart is found. setItemName and updateCartId store
 * two fallbacks, a line name and a cart id, that later calls read. The get methods hand off to a
 * ConsPlatCartSummary, which also receives the item name.
 */
package checkoutviewdata

import cart.findPricingOptionById
import cart.findSelectedClientPaymentMethod
import cart.summary.CartMapper
import cart.summary.CartPaymentEvent
import cart.summary.ConsPlatCartSummary
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutdata.CartUiModels
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutType
import java.text.NumberFormat

/** The checkout screen's models from a cart service cart ([CartV2]). */
class ConsPlatCartMapper(private val currency: NumberFormat = NumberFormat.getCurrencyInstance()) : CartMapper {
    private var itemName: String? = null

    override val serviceType = CartServiceType.CONS_PLAT
    private val summary = ConsPlatCartSummary()
    private var cartId: String? = null

    override fun setItemName(name: String?) {
        itemName = name
        summary.setEventName(name)
    }

    override fun mapViewData(cartResponse: CartResponseType): CartUiModels.CartSummaryUi = CartUiModels.CartSummaryUi.Default()

    /**
     * payment must be ConsplatCart, or the cast throws ClassCastException. The label uses the
     * first selected method that resolves to a client method not of type Account; for example,
     * brand null, cardType "Visa" and lastFour "4242" give "Visa 4242". Both refresh flags are
     * true only when totalAmount exceeds 0.
     */
    override fun mapPaymentMethod(payment: SelectedPayment): CartUiModels.CheckoutHeaderDetails {
        val cart = (payment as SelectedPayment.ConsplatCart).cart
        val card = cart.selectedPaymentMethods.mapNotNull { cart.findSelectedClientPaymentMethod(it) }.firstOrNull { it.type != "Account" }
        val due = (cart.totals?.totalAmount ?: 0.0) > 0.0
        return CartUiModels.CheckoutHeaderDetails(
            isRefreshCartEnabled = due,
            isRefreshGcEnabled = due,
            paymentLabel = card?.details?.let { listOfNotNull(it.brand ?: it.cardType, it.lastFour).joinToString(" ") },
        )
    }

    /**
     * The formatted GiftCard source sum goes into errorToDisplay and is null when no source has
     * that type; isRefreshing is true exactly when the cart lists no gift cards.
     */
    override fun mapGiftCard(cartResponse: CartResponseType): CartUiModels.CartPaymentDetailsUi {
        val cart = CartResponseExtractor.consplatCart(cartResponse) ?: return CartUiModels.CartPaymentDetailsUi()
        val amount = cart.sourceAmount("GiftCard")
        return CartUiModels.CartPaymentDetailsUi(errorToDisplay = amount?.let { currency.format(it) }, isRefreshing = cart.giftCards.isEmpty())
    }

    /**
     * Shows the first Account method: the amount the totals apply from it once it is selected,
     * otherwise its balance. The third argument is true only while it is unselected; for example,
     * unselected with balance 40.0 shows 40.0.
     */
    override fun mapAccount(cartResponse: CartResponseType): CartUiModels.CartPaymentMethodUi? {
        val cart = CartResponseExtractor.consplatCart(cartResponse) ?: return null
        val account = cart.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "Account" } ?: return null
        val selected = cart.selectedPaymentMethods.firstOrNull { it.paymentMethodId == account.id }
        val applied = cart.totals?.totalDetails?.paymentSourceDetails?.firstOrNull { it.paymentSourceId == account.id }?.amount
        val shown = if (selected != null) applied else account.accountDetail?.balance
        return CartUiModels.CartPaymentMethodUi(account.id, shown?.let { currency.format(it) }, selected == null)
    }

    /**
     * Only the first discount counts, and the amount is formatted only when that discount has a
     * code and the totals carry discountTotal.
     */
    override fun mapDiscount(cartResponse: CartResponseType): CartUiModels.CartDiscountUi? {
        val cart = CartResponseExtractor.consplatCart(cartResponse) ?: return null
        val code = cart.discounts.firstOrNull()?.code
        return CartUiModels.CartDiscountUi(code, code?.let { cart.totals?.discountTotal?.let { currency.format(it) } })
    }

    /**
     * Names fall back from the pricing option to the service reference matching serviceId, then to
     * the item name. Price is unit price times quantity, using the line's own price before the
     * option's; for example, a null line price, an option price of 12.5 and quantity 2 give 25.0.
     */
    override fun mapLineItems(checkoutType: CheckoutType?, cartResponse: CartResponseType): CartUiModels.CartLineItemsUi {
        val cart = CartResponseExtractor.consplatCart(cartResponse) ?: return CartUiModels.CartLineItemsUi()
        return CartUiModels.CartLineItemsUi(cart.items.map { item ->
            val option = cart.findPricingOptionById(item.pricingOptionId)
            val name = option?.name ?: cart.referenceDetails?.serviceReferences?.firstOrNull { it.id == item.serviceId }?.name ?: itemName.orEmpty()
            CartUiModels.CartLineItemsUi.CartLineItemUi(name = name, id = item.cartItemId.orEmpty(), price = currency.format((item.price ?: option?.price ?: 0.0) * item.quantity))
        })
    }

    override fun mapTotals(cartResponse: CartResponseType, taxInclusive: Boolean): CartUiModels.CartTotalsUi {
        val cart = CartResponseExtractor.consplatCart(cartResponse) ?: return CartUiModels.CartTotalsUi()
        val totals = cart.totals
        // Null or exactly 0.0 becomes null, unlike subtotal, which is always formatted, as 0.0
        // when missing.
        fun Double?.money() = this?.takeIf { it != 0.0 }?.let { currency.format(it) }
        return CartUiModels.CartTotalsUi(
            subtotal = currency.format(totals?.subTotal ?: 0.0),
            tax = if (taxInclusive) null else totals?.taxTotal.money(),
            discount = totals?.discountTotal.money(),
            credits = cart.sourceAmount("Account").money(),
            giftCards = cart.sourceAmount("GiftCard").money(),
            fees = totals?.serviceFee.money(),
            // What the card pays: the cart service summary's amount due, less account and gift card sources.
            total = getCartTotals(cartResponse, taxInclusive).total,
        )
    }

    /** What the gift cards, or the account, cover of the total. */
    private fun CartV2.sourceAmount(type: String): Double? {
        // Missing source details, or no matching source, give null rather than 0. Any type other
        // than "GiftCard" matches sources whose id is an Account client method's id. Matches are
        // summed with null counted as 0, so 10.0 and 5.0 give 15.0.
        val sources = totals?.totalDetails?.paymentSourceDetails ?: return null
        val accountIds = referenceDetails?.clientPaymentMethods?.filter { it.type == "Account" }?.map { it.id }.orEmpty()
        return sources.filter {
            if (type == "GiftCard") it.paymentSourceType == "GiftCard" else it.paymentSourceId in accountIds
        }.takeIf { it.isNotEmpty() }?.sumOf { it.amount ?: 0.0 }
    }

    // The summary's parts come from the cart service's summary.
    override fun getCartDetails(cartResponseType: CartResponseType) =
        CartUiModels.CartDetailsUi(CartResponseExtractor.extractCart(cartResponseType)?.id ?: cartId)

    override fun updateCartId(cartId: String?) {
        this.cartId = cartId
    }

    /**
     * getTotalsSummary returns the summary's getDiscount result.
     */
    override fun getLineItems(checkoutType: CheckoutType?, cartResponseType: CartResponseType) = summary.getLineItems(checkoutType, cartResponseType)
    override fun getTotalsSummary(cartResponseType: CartResponseType) = summary.getDiscount(cartResponseType)
    override fun getTotalDisplay(cartResponseType: CartResponseType?) = summary.getSummary(cartResponseType)
    override fun getPromoCodeInfo(cartResponseType: CartResponseType) = summary.getPromoCode(cartResponseType)
    override fun getCartTotals(cartResponseType: CartResponseType, taxIncluded: Boolean) = summary.getTotals(cartResponseType, taxIncluded)
    override fun getPaymentMethodUi(cartPaymentItem: CartPaymentEvent) = summary.getPaymentMethod(cartPaymentItem)
}
