/*
 * Builds the checkout screen's models from cart responses. summaryDetailsOf fills the order header
 * from the app's selected location and the checkout item, and formats the item's start, or the
 * current moment, with the device's date and time formats. CartMapper is implemented once per cart
 * service: its map calls feed the checkout screen and its get calls feed the summary. Its service
 * type and header both default to shared code.
 */
package cart.summary

import android.content.Context
import android.text.format.DateFormat
import checkoutmodel.CartResponseType
import checkoutdata.CartUiModels
import checkoutviewdata.SelectedPayment
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.Application
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutType
import java.time.ZoneId
import java.util.Date

/** The order's header: the selected location, the booked item's start (else now) and the item's name. */
fun summaryDetailsOf(info: CheckoutCartItem, context: Context): CartUiModels.CartSummaryDetailsUi {
    // Read from the app-wide settings rather than the item, so the header shows whichever location
    // is selected at the time of the call.
    val location = Application.instance.settings.selectedLocation.name
    // The start is taken as a time in the device's zone, so 10:00 becomes the instant of 10:00
    // there; with no start, the header shows the moment of the call.
    val now = info.startDateTime?.let { Date.from(it.atZone(ZoneId.systemDefault()).toInstant()) } ?: Date()
    // Staff is always empty here. The name falls back from the appointment's session type to the
    // class type, then to the class description, and is an empty string if none is set.
    return CartUiModels.CartSummaryDetailsUi(
        location?.let { CartUiModels.CheckoutLocation.Named(it, null) } ?: CartUiModels.CheckoutLocation.None,
        staff = "",
        name = info.appointment?.sessionType?.name ?: info.classTypeObject?.name ?: info.classSchedule?.classDescription?.name.orEmpty(),
        date = DateFormat.getMediumDateFormat(context).format(now),
        time = DateFormat.getTimeFormat(context).format(now),
    )
}

/**
 * Turns one cart service's carts into the checkout screen's models: the checkout's calls (map*) and the
 * summary's (get*), the latter per part of a point-of-sale cart.
 */
interface CartMapper {
    /**
     * Defaults to the serviceType property, so an implementation only needs to supply that
     * property.
     */
    fun cartServiceType(): CartServiceType = serviceType
    fun setItemName(name: String?)
    fun mapViewData(cartResponse: CartResponseType): CartUiModels.CartSummaryUi
    fun mapPaymentMethod(payment: SelectedPayment): CartUiModels.CheckoutHeaderDetails
    fun mapGiftCard(cartResponse: CartResponseType): CartUiModels.CartPaymentDetailsUi
    fun mapAccount(cartResponse: CartResponseType): CartUiModels.CartPaymentMethodUi?
    fun mapDiscount(cartResponse: CartResponseType): CartUiModels.CartDiscountUi?
    fun mapLineItems(checkoutType: CheckoutType?, cartResponse: CartResponseType): CartUiModels.CartLineItemsUi
    fun mapTotals(cartResponse: CartResponseType, taxInclusive: Boolean): CartUiModels.CartTotalsUi
    /**
     * Shares its code with CartSummary's header, so both build the header the same way.
     */
    fun mapSummaryDetails(info: CheckoutCartItem, context: Context): CartUiModels.CartSummaryDetailsUi = summaryDetailsOf(info, context)

    val serviceType: CartServiceType
    fun getCartDetails(cartResponseType: CartResponseType): CartUiModels.CartDetailsUi
    fun updateCartId(cartId: String?)
    fun getLineItems(checkoutType: CheckoutType?, cartResponseType: CartResponseType): CartUiModels.CartLineItemsUi
    fun getTotalsSummary(cartResponseType: CartResponseType): CartUiModels.CartDiscountUi?
    fun getTotalDisplay(cartResponseType: CartResponseType?): CartUiModels.CartSummaryUi
    fun getPromoCodeInfo(cartResponseType: CartResponseType): CartUiModels.CheckoutPromoCode?
    fun getCartTotals(cartResponseType: CartResponseType, taxIncluded: Boolean): CartUiModels.CartTotalsUi
    /**
     * Takes either a selected cart-service cart or a point-of-sale payment item.
     */
    fun getPaymentMethodUi(cartPaymentItem: CartPaymentEvent): CartUiModels.CartPaymentMethodUi
}
