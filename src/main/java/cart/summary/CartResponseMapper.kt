/*
 * Turns a point-of-sale cart response into checkout UI models: line items, totals, a promo-code
 * discount, a summary message and payment method labels. Most mappers first pull the Cart out of
 * the response, either only from the CartSuccess case or through CartResponseExtractor.posCart,
 * and return a default or empty model when there is none. Two pieces of state are shared across
 * calls: cartId, set by updateCartId, and itemName, set by setItemName. Each must be set before
 * the mapping calls that read it. The map* methods near the end delegate to the get* methods and
 * add small adjustments, and every amount goes through one currency formatter.
 */
package cart.summary

import com.weldaza.fma.R
import android.content.Context
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import com.weldaza.fma.Application
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.brandingConfig
import com.weldaza.fma.core.flags.isUpdatedTypographyEnabled
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.model.payment.PaymentMethodUIData
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.lorrenor.consplat.utils.DiscountType
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.mindbodyonline.connect.utils.POSPaymentUtils
import java.math.BigDecimal
import java.text.NumberFormat
import checkoutviewdata.SelectedPayment
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutdata.CartUiModels
import cartutils.CartTypeChecks

class CartResponseMapper : CartMapper {
    override val serviceType: CartServiceType
        get() = CartServiceType.CONNECT

    /**
     * Written only through updateCartId; used as every line item's id (empty when null) and as the
     * fallback id in getCartDetails.
     */
    var cartId: String? = null
        private set

    private val currencyFormatter: NumberFormat = POSPaymentUtils.getCurrencyFormatter()

    /**
     * Only the first account payment counts, so account payments of 5 and 3 give 5; no account
     * payment or a null amount gives zero.
     */
    private val Cart.accountPaymentAmount: BigDecimal
        get() = payments.firstOrNull { it.paymentMethod.isAccount }
            ?.let { it.consumption.amount ?: BigDecimal.ZERO }
            ?: BigDecimal.ZERO

    /**
     * Null when POSPaymentUtils finds no first item or that item has no pricing.
     */
    private val Cart.firstItemNetPrice: BigDecimal?
        get() = POSPaymentUtils.getFirstCartItem(this)?.pricing?.netPrice

    /**
     * True only when the first item's sessionCount is exactly 1; a missing item or count gives
     * false.
     */
    private val Cart.isSingleSessionItem: Boolean
        get() = POSPaymentUtils.getFirstCartItem(this)?.item?.sessionCount == 1

    // Package purchases are titled by the package, everything else by the first item
    private val Cart.cartTitle: String
        get() {
            // Both checks are needed: a package purchase with an empty packages list falls back to
            // the first item's name, and that name is empty when there are no items.
            if (POSPaymentUtils.isPackagePurchase(this) && packages.isNotEmpty()) {
                return packages.first().catalogPackage?.name.orEmpty()
            }
            return items.firstOrNull()?.item?.name.orEmpty()
        }

    // Only reported for non-package carts holding more than one item
    private val Cart.itemCount: Int?
        get() = if (POSPaymentUtils.isPackagePurchase(this)) {
            null
        } else {
            items.size.takeIf { it > 1 }
        }

    /**
     * Reads the same flag as getTextStyleResId, so the terms string and its link colour switch
     * together; null when the flag is off.
     */
    private fun createTextLinkStyles(): TextLinkStyles? {
        val useUpdatedTypography = isUpdatedTypographyEnabled()
        return if (useUpdatedTypography) {
            TextLinkStyles(
                style = SpanStyle(
                    color = ThemeColors.linkColor()
                )
            )
        } else {
            null
        }
    }

    private fun getTextStyleResId(): Int {
        val useUpdatedTypography = isUpdatedTypographyEnabled()
        return if (useUpdatedTypography) {
            R.string.checkout_terms_link
        } else R.string.checkout_terms
    }

    override fun getCartDetails(cartResponseType: CartResponseType): CartUiModels.CartDetailsUi {
        // Prefers the id of the cart in the response and falls back to the stored cartId, which
        // may itself be null.
        return CartUiModels.CartDetailsUi(CartResponseExtractor.posCart(cartResponseType)?.id ?: cartId)
    }

    override fun updateCartId(cartId: String?) {
        this.cartId = cartId
    }

    override fun getLineItems(
        checkoutType: CheckoutType?,
        cartResponseType: CartResponseType,
    ): CartUiModels.CartLineItemsUi {
        // Only a CartSuccess response yields a line; every other case gives an empty list.
        val cart = (cartResponseType as? CartResponseType.CartSuccess)?.cart
            ?: return CartUiModels.CartLineItemsUi(emptyList())
        val lineItems = when (checkoutType) {
            // Differs from the other branch only in the name: a single-session first item gets a
            // blank name, which mapLineItems may later replace with itemName.
            CheckoutType.APPOINTMENT -> {
                val id = cartId.orEmpty()
                val quantity = cart.itemCount ?: 1
                val name = if (cart.isSingleSessionItem) "" else cart.cartTitle
                // An empty price string stands in when the first item has no net price.
                val price = cart.firstItemNetPrice?.let(currencyFormatter::format).orEmpty()
                listOf(
                    CartUiModels.CartLineItemsUi.CartLineItemUi(
                        id = id,
                        description = "",
                        name = name,
                        quantity = quantity,
                        price = price,
                        hideSubText = false
                    )
                )
            }

            else -> {
                listOf(
                    CartUiModels.CartLineItemsUi.CartLineItemUi(
                        id = cartId.orEmpty(),
                        description = "",
                        name = cart.cartTitle,
                        quantity = cart.itemCount ?: 1,
                        price = cart.firstItemNetPrice?.let(currencyFormatter::format).orEmpty(),
                        hideSubText = false
                    )
                )
            }

        }

        return CartUiModels.CartLineItemsUi(lineItems)
    }

    override fun getTotalsSummary(cartResponseType: CartResponseType): CartUiModels.CartDiscountUi? {
        // This service never supplies a totals summary.
        return null
    }

    override fun getTotalDisplay(cartResponseType: CartResponseType?): CartUiModels.CartSummaryUi {
        // Checks run in order: no response or cart, a null total and a zero total all give the
        // plain default message before the promo and membership checks run. So a promo cart
        // totalling zero gets the default message.
        val cart = cartResponseType?.let { CartResponseExtractor.posCart(it) }
            ?: return CartUiModels.CartSummaryUi.CartMessageUi()
        return when {
            cart.totals.total == null -> CartUiModels.CartSummaryUi.CartMessageUi()

            // compareTo rather than equals, so 0.00 matches zero whatever its scale.
            cart.totals.total?.compareTo(BigDecimal.ZERO) == 0 -> CartUiModels.CartSummaryUi.CartMessageUi()

            // Promo is tested before membership, so a cart that matches both gets the promo
            // message.
            CartTypeChecks.isPromoCart(cart) -> CartUiModels.CartSummaryUi.CartPromoMessageUi(
                messageResId = R.string.checkout_promo_cart_message,
                featureName = brandingConfig().nameResId(),
                profileIconResId = R.string.member_card
            )

            CartTypeChecks.isMembershipCart(cart) -> CartUiModels.CartSummaryUi.CartMessageUi(
                messageResId = R.string.checkout_membership_message
            )

            else -> CartUiModels.CartSummaryUi.CartMessageUi(
                messageResId = getTextStyleResId(),
                textLinkStyles = createTextLinkStyles()
            )
        }

    }

    override fun getPromoCodeInfo(cartResponseType: CartResponseType): CartUiModels.CheckoutPromoCode? {
        // A non-success response gives null, which mapDiscount passes on unchanged.
        if (cartResponseType !is CartResponseType.CartSuccess) return null
        val cart = cartResponseType.cart
        // For the cart's discount item, every cart item's discounts tagged with that item's id are
        // summed. For example, tagged discounts of 2.00 and 1.50 on two items give 3.50, and an
        // item with no pricing adds zero. The result is null when there is no discount item.
        val cartDiscountItem = POSPaymentUtils.getCartDiscountItem(cart)
        val discountAmount = cartDiscountItem?.let {
            cart.items.sumOf { cartItem ->
                cartItem.pricing?.discounts?.filter { discount ->
                    discount.cartDiscountItemId == it.id
                }?.sumOf { cartItemDiscount ->
                    cartItemDiscount.amount
                } ?: BigDecimal.ZERO
            }
        }
        val discountId = cartDiscountItem?.id
        // The coupon code is read from the catalog discount item's properties under the promo-code
        // key.
        val discountName = cartDiscountItem?.let { discountItem ->
            discountItem.catalogDiscountItem
                ?.properties
                ?.get(DiscountType.PROMO_CODE.key())
        }
        val discountAmountValue = discountAmount
            ?.let(currencyFormatter::format)
        // True only when there is no discount item; a discount item whose matched discounts sum to
        // zero gives false and a formatted zero.
        val discountAmountZero = discountAmount == null
        return CartUiModels.CheckoutPromoCode(
            id = discountId,
            couponCode = discountName.orEmpty(),
            discountAmount = discountAmountValue,
            discountAmountZero = discountAmountZero
        )
    }

    override fun getCartTotals(
        cartResponseType: CartResponseType,
        taxIncluded: Boolean,
    ): CartUiModels.CartTotalsUi {
        val cart = (cartResponseType as? CartResponseType.CartSuccess)?.cart
            ?: return CartUiModels.CartTotalsUi()
        // Gift card and account payments together count as stored value; null amounts count as
        // zero.
        val onlineGiftCardPayments = cart.payments
            .filter { it.paymentMethod.isGiftCard || it.paymentMethod.isAccount }
            .sumOf { it.consumption.amount ?: BigDecimal.ZERO }
        // Card and exchange-card payments are summed; no such payments gives zero.
        val creditCardAmount = cart.payments.filter { it.paymentMethod.isCreditCard || it.paymentMethod.isExchangeCard }
            .takeIf { it.isNotEmpty() }
            ?.sumOf { it.consumption.amount ?: BigDecimal.ZERO }
            ?: BigDecimal.ZERO
        // With an alternate payment present, it covers whatever card and stored-value payments leave open
        val cashAmount = cart.payments.firstOrNull { it.paymentMethod.isAlternatePayment }
            ?.run {
                // For example, a total of 50 with 20 on card and 10 in stored value leaves 20 in
                // cash. A null total or no alternate payment gives zero.
                cart.totals.total
                    ?.subtract(creditCardAmount)
                    ?.subtract(onlineGiftCardPayments)
            } ?: BigDecimal.ZERO

        // With no payments the full cart total is shown; otherwise the total is cash plus card,
        // leaving stored value out. For example, a total of 50 with gift card 10 and card 40 shows
        // 40.
        val adjustedTotal = when {
            cart.payments.isEmpty() -> cart.totals.total ?: BigDecimal.ZERO
            else -> cashAmount.add(creditCardAmount)
        }
        // Service fees are listed only when the development flag is on; otherwise the list is
        // empty.
        val showServiceFees = DevelopmentFlags.ENABLE_SERVICE_FEE_LOGIC.isEnabled()

        return CartUiModels.CartTotalsUi(
            total = currencyFormatter.format(adjustedTotal),
            subtotal = cart.totals.sub.nonZeroOrNull()?.let(currencyFormatter::format),
            discount = cart.totals.discount.nonZeroOrNull()?.let(currencyFormatter::format),
            tax = cart.totals.tax.nonZeroOrNull()?.let(currencyFormatter::format),
            credits = cart.accountPaymentAmount
                .nonZeroOrNull()
                ?.let(currencyFormatter::format),
            giftCards = cart.totalAppliedGiftCardBalance
                .nonZeroOrNull()
                ?.let(currencyFormatter::format),
            taxIncluded = taxIncluded,
            serviceFees = if (showServiceFees) buildServiceFees(cart) else emptyList(),
        )
    }

    /**
     * Fees without a description or amount are dropped, and null serviceFees gives an empty list.
     * taxed is false only when taxes compares equal to zero, so a null taxes value gives true.
     */
    private fun buildServiceFees(cart: Cart): List<CartUiModels.CartTotalsUi.ServiceFeeUi> = cart.serviceFees?.mapNotNull { serviceFee ->
        val name = serviceFee.description ?: return@mapNotNull null
        val amount = serviceFee.amount ?: return@mapNotNull null
        CartUiModels.CartTotalsUi.ServiceFeeUi(
            name = name,
            description = serviceFee.extendedDescription,
            amountText = currencyFormatter.format(amount),
            taxed = serviceFee.taxes?.compareTo(BigDecimal.ZERO) != 0
        )
    }.orEmpty()

    /**
     * Uses compareTo, so zero at any scale becomes null; a null receiver stays null.
     */
    private fun BigDecimal?.nonZeroOrNull(): BigDecimal? =
        this?.takeUnless { it.compareTo(BigDecimal.ZERO) == 0 }


    override fun getPaymentMethodUi(cartPaymentItem: CartPaymentEvent): CartUiModels.CartPaymentMethodUi {
        // Events other than CartPaymentItemEvent get a default model.
        if (cartPaymentItem !is CartPaymentEvent.CartPaymentItemEvent) {
            return CartUiModels.CartPaymentMethodUi()
        }

        val context: Context = Application.appContext()
        // UI data is looked up by type only for alternate payment methods; cards fall back to a
        // card-type icon and a last-four label.
        val paymentMethodUIData = cartPaymentItem.item.paymentMethod.takeIf { it.isAlternatePayment }
            ?.let { PaymentMethodUIData.getPaymentMethodUIData(it.type) }

        val buttonLabelId = cartPaymentItem.item.id
        val buttonIconResId = paymentMethodUIData?.iconResource
            ?: POSPaymentUtils.getCardIconResId(
                POSPaymentUtils.getCardType(cartPaymentItem.item.paymentMethod),
                context,
            )
        val buttonText = paymentMethodUIData?.methodName?.let(context::getString)
            ?: context.getString(
                R.string.checkout_card_last_four,
                cartPaymentItem.item.paymentMethod.cardLastFour,
            )

        // The action is shown for any alternate method, or when the consumed amount differs from
        // zero.
        val showPaymentCta = paymentMethodUIData != null ||
            cartPaymentItem.item.consumption.amount != BigDecimal.ZERO

        return CartUiModels.CartPaymentMethodUi(
            paymentMethodId = buttonLabelId,
            icon = buttonIconResId,
            paymentMethodLabel = buttonText,
            showPaymentCta = showPaymentCta
        )
    }

    // The checkout's calls, answered from the summary above.
    private var itemName: String? = null

    /**
     * Read only by mapLineItems to fill blank names; it keeps its value until replaced, and null
     * leaves names blank.
     */
    override fun setItemName(name: String?) {
        itemName = name
    }

    /**
     * Same result as getTotalDisplay.
     */
    override fun mapViewData(cartResponse: CartResponseType): CartUiModels.CartSummaryUi = getTotalDisplay(cartResponse)

    override fun mapPaymentMethod(payment: SelectedPayment): CartUiModels.CheckoutHeaderDetails {
        val item = (payment as? SelectedPayment.PaymentItem)?.item
        // No label for non-item payments or for account and gift card methods. Otherwise the
        // method's own name is used when it is not blank, else the label getPaymentMethodUi would
        // build. The two refresh flags are always true.
        val label = item?.takeUnless { it.paymentMethod.isAccount || it.paymentMethod.isGiftCard }
            ?.let { it.paymentMethod.name.takeIf { name -> name.isNotBlank() } ?: getPaymentMethodUi(CartPaymentEvent.CartPaymentItemEvent(it)).paymentMethodLabel }
        return CartUiModels.CheckoutHeaderDetails(isRefreshCartEnabled = true, isRefreshGcEnabled = true, paymentLabel = label)
    }

    override fun mapGiftCard(cartResponse: CartResponseType): CartUiModels.CartPaymentDetailsUi {
        // Applied gift card balance (null when zero) and whether any gift card payment exists;
        // with no cart, defaults are returned.
        val cart = CartResponseExtractor.posCart(cartResponse) ?: return CartUiModels.CartPaymentDetailsUi()
        return CartUiModels.CartPaymentDetailsUi(
            cart.totalAppliedGiftCardBalance.nonZeroOrNull()?.let(currencyFormatter::format),
            cart.payments.any { it.paymentMethod.isGiftCard },
        )
    }

    override fun mapAccount(cartResponse: CartResponseType): CartUiModels.CartPaymentMethodUi? {
        // Built from the first account payment only; null when there is no cart or no account
        // payment.
        val account = CartResponseExtractor.posCart(cartResponse)?.payments?.firstOrNull { it.paymentMethod.isAccount } ?: return null
        return CartUiModels.CartPaymentMethodUi(
            account.paymentMethod.paymentMethodTypeId.toString(),
            account.consumption.amount?.let(currencyFormatter::format),
            true,
        )
    }

    /**
     * Null promo info stays null. No discount item gives an empty CartDiscountUi; otherwise the
     * coupon code and formatted amount are passed on.
     */
    override fun mapDiscount(cartResponse: CartResponseType): CartUiModels.CartDiscountUi? =
        getPromoCodeInfo(cartResponse)?.let { if (it.discountAmountZero) CartUiModels.CartDiscountUi() else CartUiModels.CartDiscountUi(it.couponCode, it.discountAmount) }

    /**
     * Only blank names are replaced, and only when itemName is set; for example, a single-session
     * appointment line with a blank name takes itemName.
     */
    override fun mapLineItems(checkoutType: CheckoutType?, cartResponse: CartResponseType): CartUiModels.CartLineItemsUi =
        getLineItems(checkoutType, cartResponse).let { lines ->
            lines.copy(items = lines.items.map { if (it.name.isBlank() && itemName != null) it.copy(name = itemName!!) else it })
        }

    /**
     * Same result as getCartTotals with the tax flag passed through.
     */
    override fun mapTotals(cartResponse: CartResponseType, taxInclusive: Boolean): CartUiModels.CartTotalsUi =
        getCartTotals(cartResponse, taxInclusive)
}
