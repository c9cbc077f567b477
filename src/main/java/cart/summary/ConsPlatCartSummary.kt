/*
 * Turns a cart response into the UI models of the checkout summary: the message under the cart,
 * line items, promo code, selected payment method, totals, account-balance row and gift-card
 * payment details. Each public method first pulls a CartV2 out of the response with
 * CartResponseExtractor and returns an empty default model when none comes back, so the methods
 * can be called in any order. The only state kept between calls is the event name, which
 * getLineItems uses as the title when an appointment checkout holds no service items. All amounts
 * go through one shared NumberFormat, and calculateAmountDue feeds both the shown total and the
 * payment-applied check.
 */
package cart.summary

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import cart.findClientPaymentMethodById
import cart.findPricingOptionById
import cart.findPurchaseItemIdByServiceCartId
import cart.findServiceReferenceById
import cart.getAccountBalanceTotal
import cart.getAccountPaymentTotal
import cart.getGiftCardTotal
import cart.getItemsByType
import cart.getPricingOptionIdByCartItemId
import cart.getTotalAmountForPaymentMethod
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutdata.CartUiModels
import cart.payment.hasTotalAmountOnly
import cart.payment.isBrandedPayment
import cart.payment.isCardPayment
import cart.payment.requiresPaymentDetails
import com.weldaza.fma.Application
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.getPaymentFlagsConfig
import com.weldaza.fma.core.flags.isComposeThemeEnabled
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.model.payment.PaymentMethodUIData
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.utils.DiscountType
import com.mindbodyonline.connect.utils.POSPaymentUtils
import java.text.NumberFormat

@StabilityInferred(parameters = 0)
class ConsPlatCartSummary : CartSummary {

    /**
     * NumberFormat is not synchronized, so concurrent use of this shared instance would need
     * outside synchronization.
     */
    private val currencyFormat: NumberFormat = POSPaymentUtils.Y()
    /**
     * Written by setEventName and read only on the event-line path of getLineItems; while null,
     * that line gets an empty title.
     */
    private var eventName: String? = null

    override fun getServiceType(): CartServiceType = CartServiceType.CONS_PLAT

    override fun setEventName(eventName: String?) {
        this.eventName = eventName
    }

    fun getEventName(): String? = eventName

    /**
     * A missing cart, or a service fee that is null or exactly 0.0, gives the plain default
     * message. Otherwise a cart that requires payment details gets the contactless-terms promo
     * with a dialog, and any other cart gets a message styled as a link. Example: serviceFee 2.5
     * with requiresPaymentDetails() false gives the link-styled message.
     */
    override fun getSummary(cartResponseType: CartResponseType?): CartUiModels.CartSummaryUi {
        val cart = cartResponseType?.let { CartResponseExtractor.extractCart(it) }
            ?: return CartUiModels.CartSummaryUi.CartMessageUi()

        // Null and zero both count as no fee; a negative fee falls through to the other branches.
        val summaryUi = if (cart.totals?.serviceFee == null || cart.totals?.serviceFee == 0.0) {
            CartUiModels.CartSummaryUi.CartMessageUi()
        } else if (cart.requiresPaymentDetails()) {
            CartUiModels.CartSummaryUi.CartPromoMessageUi(
                messageResId = R.string.checkout_payment_methods_contactless_terms,
                buttonTextId = getPaymentFlagsConfig().getResourceId(),
                dialogTitleId = R.string.payment_methods_proceed_dialog_header
            )
        } else {
            CartUiModels.CartSummaryUi.CartMessageUi(
                appearanceResId = getLinkTextAppearance(),
                textLinkStyles = buildLinkTextStyles()
            )
        }

        return summaryUi
    }

    /**
     * For APPOINTMENT with service items, one service line comes first and each add-on follows in
     * cart order. With no service items, a single event line is built from the first
     * pricing-option item. Every other type, null included, yields one pricing-option line.
     * Missing items never drop a line, because the builders fall back to empty strings.
     */
    override fun getLineItems(
        checkoutType: CheckoutType?,
        cartResponseType: CartResponseType
    ): CartUiModels.CartLineItemsUi {
        val cart = CartResponseExtractor.extractCart(cartResponseType)
            ?: return CartUiModels.CartLineItemsUi()

        return when (checkoutType) {
            CheckoutType.APPOINTMENT -> {
                val appointmentItems = cart.getItemsByType(CartItem.APPOINTMENT_SERVICE.value)
                if (appointmentItems.isNotEmpty()) {
                    // The list is known to be non-empty here, so this is never null; only the
                    // first service item gets a line and any further ones are not shown.
                    val serviceItem = appointmentItems.firstOrNull()
                    val addOns = cart.getItemsByType(CartItem.APPOINTMENT_ADDON.value)
                    val lines = buildList {
                        add(
                            buildAppointmentServiceLine(
                                cart = cart,
                                itemType = CartItem.APPOINTMENT_SERVICE.value,
                                serviceCartItem = serviceItem
                            )
                        )
                        addOns.forEach { addOn ->
                            add(
                                buildAppointmentServiceLine(
                                    cart = cart,
                                    itemType = CartItem.APPOINTMENT_ADDON.value,
                                    serviceCartItem = addOn
                                )
                            )
                        }
                    }
                    CartUiModels.CartLineItemsUi(lines)
                } else {
                    // May be null; buildEventLine then still returns a line carrying the event
                    // name with an empty id and price.
                    val eventItem = cart.getItemsByType(CartItem.PRICING_OPTION.value).firstOrNull()
                    CartUiModels.CartLineItemsUi(
                        listOf(
                            buildEventLine(
                                cart = cart,
                                eventName = getEventName(),
                                pricingOptionCartItem = eventItem
                            )
                        )
                    )
                }
            }

            else -> {
                val pricingOptionItem = cart.getItemsByType(CartItem.PRICING_OPTION.value).firstOrNull()
                CartUiModels.CartLineItemsUi(
                    listOf(
                        buildPricingOptionLine(
                            cart = cart,
                            pricingOptionCartItem = pricingOptionItem
                        )
                    )
                )
            }
        }
    }

    /**
     * A promo is shown only when some discount has type PROMO_CODE. The amount is the cart-wide
     * discountTotal, not that discount's own amount, so other discounts are counted in it.
     * Example: a promo plus another discount with discountTotal 15.0 shows 15.0 formatted. A
     * missing discountTotal shows 0 formatted, and a missing code becomes an empty string.
     */
    override fun getPromoCode(cartResponseType: CartResponseType): CartUiModels.CheckoutPromoCode {
        val cart = CartResponseExtractor.extractCart(cartResponseType)
            ?: return CartUiModels.CheckoutPromoCode()

        val promoDiscount = cart.cartDiscounts.firstOrNull {
            it.type == DiscountType.PROMO_CODE.value
        }

        return if (promoDiscount != null) {
            val discountAmount = cart.totals?.discountTotal ?: 0.0
            CartUiModels.CheckoutPromoCode(
                promoDiscount.name,
                promoDiscount.code ?: "",
                currencyFormat.format(discountAmount),
                false
            )
        } else {
            CartUiModels.CheckoutPromoCode()
        }
    }

    /**
     * Only a CartSelected event carries a cart; any other event gives the empty model.
     */
    override fun getPaymentMethod(cartPaymentItem: CartPaymentEvent): CartUiModels.CartPaymentMethodUi {
        val cart = (cartPaymentItem as? CartPaymentEvent.CartSelected)?.cart
            ?: return CartUiModels.CartPaymentMethodUi()

        // Takes the first selected method that has a paymentId and is not of type "Account"; when
        // none qualifies, the fallback below marks the payment as not applied.
        val paymethod = cart.selectedPaymentMethods.firstNotNullOfOrNull { selectedPaymentMethod ->
            val paymentMethodId = selectedPaymentMethod.paymentId ?: return@firstNotNullOfOrNull null
            val paymentMethod = cart.findClientPaymentMethodById(paymentMethodId)

            // Account balance payments are not shown as the selected payment method
            if (paymentMethod?.type == "Account") {
                return@firstNotNullOfOrNull null
            }
            // The application context resolves the label strings in getPaymentMethodLabel.
            val application = Application.get()
            CartUiModels.CartPaymentMethodUi(
                paymentMethodId = paymentMethodId,
                icon = paymentMethod?.getPaymentIconResource(),
                paymentMethodLabel = paymentMethod?.getPaymentMethodLabel(application),
                isPaymentApplied = paymentMethodId.hasPaymentApplied(cart)
            )
        }

        return paymethod ?: CartUiModels.CartPaymentMethodUi(isPaymentApplied = false)
    }


    override fun getSummaryDetails(
        checkoutCartItem: CheckoutCartItem,
        context: Context
    ): CartUiModels.CartSummaryDetailsUi {
        // Calls the CartSummary interface default explicitly.
        return super<CartSummary>.getSummaryDetails(checkoutCartItem, context)
    }

    /**
     * The total is calculateAmountDue, which can differ from totals.totalAmount when payment
     * sources exist. Tax, discount, credits and gift cards become null when missing or not
     * positive, while the account balance is shown whenever getAccountPaymentTotal returns a
     * value, zero included.
     */
    override fun getTotals(
        cartResponseType: CartResponseType,
        taxIncluded: Boolean
    ): CartUiModels.CartTotalsUi {
        val cart = CartResponseExtractor.extractCart(cartResponseType)
            ?: return CartUiModels.CartTotalsUi()

        val amountDue = calculateAmountDue(cart)

        val formattedCartValueTax = getTotalTax(cart)
        val formattedDiscountedValue = getFormattedDiscountedValue(cart)
        val formattedCartCredits = getFormattedCartCredits(cart)
        val formattedAccountBalance = cart.getAccountPaymentTotal()?.let { currencyFormat.format(it.toDouble()) }
        // A gift-card total of 0 or less is left out.
        val formattedGiftCards = cart.getGiftCardTotal()?.takeIf { it.toDouble() > 0 }?.let {
            currencyFormat.format(it.toDouble())
        }

        return CartUiModels.CartTotalsUi(
            total = currencyFormat.format(amountDue),
            tax = formattedCartValueTax,
            discount = formattedDiscountedValue,
            credits = formattedCartCredits,
            accountBalance = formattedAccountBalance,
            giftCards = formattedGiftCards,
            taxIncluded = taxIncluded,
            serviceFees = if (DevelopmentFlags.ENABLE_SERVICE_FEE_LOGIC.isEnabled()) {
                // Fee rows appear only while the development flag is on; otherwise the list is
                // empty.
                getServiceFees(cart)
            } else {
                emptyList()
            }
        )
    }

    /**
     * The amount prefers the account payment total and falls back to the account balance total.
     * The method id is passed only when a balance total exists. isDiscountVariation is true unless
     * a positive account payment exists. Example: payment total null and balance 20 gives amount
     * 20 formatted, the "Account" method id, and variation true.
     */
    override fun getDiscount(cartResponseType: CartResponseType): CartUiModels.CartDiscountUi? {
        val cart = CartResponseExtractor.extractCart(cartResponseType) ?: return null

        val accountPaymentTotal = cart.getAccountPaymentTotal()
        val accountBalanceTotal = cart.getAccountBalanceTotal()
        val accountPaymentMethodId = cart.getAccountPaymentMethodId()

        val balanceAccountId = if (accountBalanceTotal != null) {
            accountPaymentMethodId
        } else {
            null
        }

        val totalDiscountValue = accountPaymentTotal ?: accountBalanceTotal

        return CartUiModels.CartDiscountUi(
            balancePaymentMethodId = balanceAccountId,
            amount = totalDiscountValue?.let { currencyFormat.format(it.toDouble()) },
            isDiscountVariation = accountPaymentTotal == null || accountPaymentTotal.toDouble() <= 0.0
        )
    }

    /**
     * Sums what each gift card pays via getTotalAmountForPaymentMethod; a card without id or
     * amount adds 0.0. Example: cards paying 10.0 and 5.0 give 15.0, which is formatted into
     * errorToDisplay, with isDiscountVariation false. A sum of 0 or less leaves errorToDisplay
     * null and sets the variation flag.
     */
    override fun getPaymentDetails(cartResponseType: CartResponseType): CartUiModels.CartPaymentDetailsUi {
        val cart = CartResponseExtractor.extractCart(cartResponseType)
            ?: return CartUiModels.CartPaymentDetailsUi()

        val giftCardTotals = cart.giftCards.sumOf { giftCard ->
            giftCard.id?.let { cart.getTotalAmountForPaymentMethod(it) } ?: 0.0
        }

        return CartUiModels.CartPaymentDetailsUi(
            errorToDisplay = giftCardTotals.takeIf {
                it.toDouble() > 0
            }?.let { currencyFormat.format(it) },
            isDiscountVariation = giftCardTotals <= 0.0
        )
    }

    /**
     * Null when totalCredit is missing or not positive.
     */
    private fun getFormattedCartCredits(cart: CartV2): String? {
        return cart.totals?.totalCredit?.takeIf {
            it.toDouble() > 0.0
        }?.let {
            currencyFormat.format(it.toDouble())
        }
    }

    /**
     * Missing amounts count as 0.0, and a sum of 0 or less returns null. Example: amounts 3.0,
     * null and 2.5 give 5.5 formatted.
     */
    private fun getFormattedDiscountedValue(cart: CartV2): String? {
        val discountAmounts = cart.totals?.details?.discounts
        val calculatedDiscounts: Double =
            discountAmounts?.sumOf { it.amount ?: 0.0 } ?: 0.0
        val formatted = calculatedDiscounts.takeIf {
            it > 0.0
        }?.let {
            currencyFormat.format(it)
        }

        return formatted
    }

    /**
     * Null when taxTotal is missing or not positive.
     */
    private fun getTotalTax(cart: CartV2) = cart.totals?.taxTotal?.takeIf {
        it.toDouble() > 0.0
    }?.let { it ->
        currencyFormat.format(it.toDouble())
    }

    /**
     * Returns null when referenceDetails or accountPaymentMethods is null, or when no entry has
     * type "Account".
     */
    private fun CartV2.getAccountPaymentMethodId(): String? {
        return referenceDetails
            ?.accountPaymentMethods
            ?.firstOrNull { it.type == "Account" }
            ?.id
    }

    /**
     * The style resource is chosen by whether the Compose theme is enabled.
     */
    @Suppress("ReturnCount")
    private fun getLinkTextAppearance(): Int {

        if (!isComposeThemeEnabled()) {
            return R.style.TextAppearance_AppTheme_Body1Link
        }

        return R.style.TextAppearance_Body1Link
    }

    /**
     * Null while the Compose theme is off; otherwise the link colour comes from ThemeColors.
     */
    private fun buildLinkTextStyles(): TextLinkStyles? {
        if (!isComposeThemeEnabled()) return null

        return TextLinkStyles(
            style = SpanStyle(
                color = ThemeColors.linkColor()
            )
        )
    }

    /**
     * Title comes from the option description and price from the option, each empty when cart,
     * item or option is missing. The third argument is always an empty string, and the remaining
     * two are fixed at 1 and false.
     */
    private fun buildPricingOptionLine(
        cart: CartV2?,
        pricingOptionCartItem: Items?
    ): CartUiModels.CartLineItemsUi.CartLineItemUi {
        val pricingOption = cart?.findPricingOptionById(pricingOptionCartItem?.pricingOptionId)
        val title = pricingOption?.description.orEmpty()
        val id = pricingOptionCartItem?.cartItemId.orEmpty()
        val price = pricingOption?.price?.let { currencyFormat.format(it.toDouble()) }.orEmpty()
        return CartUiModels.CartLineItemsUi.CartLineItemUi(title, id, "", 1, price, false)
    }

    /**
     * Same lookup as buildPricingOptionLine, but the event name is the title and the option
     * description moves into the description slot. When displayType equals 1 that slot is null
     * instead of an empty string.
     */
    private fun buildEventLine(
        cart: CartV2?,
        eventName: String?,
        pricingOptionCartItem: Items?
    ): CartUiModels.CartLineItemsUi.CartLineItemUi {
        val pricingOption = cart?.findPricingOptionById(pricingOptionCartItem?.pricingOptionId)
        val title = eventName.orEmpty()
        val id = pricingOptionCartItem?.cartItemId.orEmpty()
        val description = if (pricingOption?.displayType == 1) {
            null
        } else {
            pricingOption?.description.orEmpty()
        }
        val price = pricingOption?.price?.let { currencyFormat.format(it.toDouble()) }.orEmpty()

        return CartUiModels.CartLineItemsUi.CartLineItemUi(title, id, description, 1, price, false)
    }

    /**
     * Price and description are resolved through a chain: service cart item id, then purchase item
     * id, then pricing option id, then pricing option. A break anywhere leaves the price empty.
     * The name comes from the service reference found by serviceId, and add-ons get a "+ " prefix,
     * so an add-on named Massage shows "+ Massage".
     */
    private fun buildAppointmentServiceLine(
        cart: CartV2,
        serviceCartItem: Items?,
        itemType: String
    ): CartUiModels.CartLineItemsUi.CartLineItemUi {

        val purchaseCartItemId = cart.findPurchaseItemIdByServiceCartId(
            serviceCartItem?.cartItemId
        )
        val pricingOptionItemId = cart.getPricingOptionIdByCartItemId(purchaseCartItemId)

        val pricingOption = cart.findPricingOptionById(pricingOptionItemId)
        val serviceOption = cart.findServiceReferenceById(serviceCartItem?.serviceId.orEmpty())

        val title = if (itemType == CartItem.APPOINTMENT_ADDON.value) {
            "+ ${serviceOption?.name.orEmpty()}"
        } else {
            serviceOption?.name.orEmpty()
        }

        val id = serviceCartItem?.cartItemId.orEmpty()

        val description = if (pricingOption?.displayType == 1) {
            null
        } else {
            pricingOption?.description.orEmpty()
        }

        val price = pricingOption?.price?.let { currencyFormat.format(it.toDouble()) }.orEmpty()

        return CartUiModels.CartLineItemsUi.CartLineItemUi(title, id, description, 1, price, false)
    }

    /**
     * Carts with total amount only return totals.totalAmount directly. Otherwise, with non-empty
     * payment sources, it sums sources of type "PaymentMethod" whose client method is not of type
     * "Account". A source whose method is not found still counts. Without sources it returns
     * totalAmount, or 0.0. Example: card source 30.0, account source 10.0 and a source of another
     * type 5.0 give 30.0.
     */
    private fun calculateAmountDue(cart: CartV2): Double {
        if (cart.hasTotalAmountOnly()) {
            // A null totalAmount falls through to the payment-source logic below.
            cart.totals?.totalAmount?.let { return it }
        }

        // An empty list is treated the same as a missing one.
        val paymentSources = cart.totals?.details?.paymentSources?.takeIf { it.isNotEmpty() }

        var amountDue: Double
        if (paymentSources != null) {
            amountDue = 0.0

            // Sum payment method sources, leaving out account balance payments
            paymentSources
                .asSequence()
                .filter { source ->
                    source.type == "PaymentMethod"
                }
                .filter { source ->
                    val paymentMethodId = source.paymentMethodId.orEmpty()
                    val paymethod = cart.findClientPaymentMethodById(paymentMethodId)
                    paymethod?.type != "Account"
                }
                .forEach { source ->
                    amountDue += source.amount ?: 0.0

                }
        } else {
            amountDue = cart.totals?.totalAmount ?: return 0.0
        }
        return amountDue
    }

    /**
     * Cards take the icon of the matching PaymentMethodUIData entry, and branded payments map the
     * brand name to a drawable, with unknown brands giving null. The card check runs first, so a
     * method passing both checks uses the card branch.
     */
    private fun ClientPaymentMethod.getPaymentIconResource(): Int? {
        return when {
            isCardPayment() -> {
                findPaymentIconResource()
            }

            isBrandedPayment() -> {
                when (details?.brand) {
                    "AmericanExpress" -> R.drawable.ic_amex
                    "Discover" -> R.drawable.ic_discover
                    "MasterCard" -> R.drawable.ic_mastercard
                    "Visa" -> R.drawable.ic_visa
                    "Exchange" -> R.drawable.ic_exchange
                    else -> null
                }
            }

            else -> null
        }
    }

    /**
     * For cards, uses the name resource of the matching PaymentMethodUIData entry, else the raw
     * type. For branded payments, formats the last-four string, or returns null when lastFour is
     * missing.
     */
    private fun ClientPaymentMethod.getPaymentMethodLabel(context: Context): String? {

        return when {
            isCardPayment() -> {
                val resId = getPaymentMethodNameResource()
                resId?.let { context.getString(it) } ?: type
            }

            isBrandedPayment() -> {
                details?.lastFour?.let {
                    context.getString(R.string.view_payment_lastfour, it)
                }
            }

            else -> null
        }
    }

    /**
     * Entries are checked in declaration order, so the first match wins when several match.
     */
    private fun ClientPaymentMethod.findPaymentIconResource(): Int? {
        return PaymentMethodUIData.values()
            .firstOrNull { uiData ->
                uiData.paymentTypeMatches(this)
            }
            ?.iconResource
    }

    private fun ClientPaymentMethod.getPaymentMethodNameResource(): Int? {
        return PaymentMethodUIData.values()
            .firstOrNull { uiData ->
                uiData.paymentTypeMatches(this)
            }
            ?.methodName
    }

    /**
     * Removes all whitespace on both sides and then compares ignoring case, so "Credit Card"
     * matches "creditcard"; a null other type never matches a non-empty paymentType.
     */
    private fun PaymentMethodUIData.paymentTypeMatches(other: ClientPaymentMethod?): Boolean {
        if (other == null) return false

        // Compare the types case-insensitively, ignoring whitespace
        val thisType = this.paymentType.filterNot { it.isWhitespace() }
        val otherType = other.type?.filterNot { it.isWhitespace() }.orEmpty()

        return thisType.compareTo(otherType, ignoreCase = true) == 0
    }

    /**
     * The receiver is a payment method id. In total-amount-only carts the result depends on the
     * whole amount due, not on this method. Otherwise it needs a positive amount recorded for this
     * id.
     */
    private fun String.hasPaymentApplied(cart: CartV2): Boolean {
        val isPaymentApplied = if (cart.hasTotalAmountOnly()) {
            calculateAmountDue(cart) > 0.0
        } else {
            (cart.getTotalAmountForPaymentMethod(this) ?: 0.0) > 0.0
        }

        return isPaymentApplied
    }

    /**
     * Fees missing a name or an amount are skipped; order is kept, and the description may be
     * null.
     */
    private fun getServiceFees(cart: CartV2): List<CartUiModels.CartTotalsUi.ServiceFeeUi> {
        val fees = cart.totals
            ?.details
            ?.fees
            ?: emptyList()

        val feesList = fees.mapNotNull { fee ->
            val feeName = fee.name ?: return@mapNotNull null
            val feeAmountValue = fee.amount ?: return@mapNotNull null

            CartUiModels.CartTotalsUi.ServiceFeeUi(
                feeName,
                fee.description,
                currencyFormat.format(feeAmountValue.toDouble()),
                false
            )
        }

        return feesList
    }
}
