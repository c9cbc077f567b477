package cart.summary

import checkoutdata.CartResponseType
import checkoutdata.CartUiModels
import checkoutviewdata.SelectedPayment
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.views.viewmodels.CheckoutType

/** Turns one cart service's carts into the checkout screen's models. */
interface CartMapper {
    fun cartServiceType(): CartServiceType
    fun setItemName(name: String?)
    fun mapViewData(cartResponse: CartResponseType): CartUiModels.CartSummaryUi
    fun mapPaymentMethod(payment: SelectedPayment): CartUiModels.CheckoutHeaderDetails
    fun mapGiftCard(cartResponse: CartResponseType): CartUiModels.CartPaymentDetailsUi
    fun mapAccount(cartResponse: CartResponseType): CartUiModels.CartPaymentMethodUi?
    fun mapDiscount(cartResponse: CartResponseType): CartUiModels.CartDiscountUi?
    fun mapLineItems(checkoutType: CheckoutType?, cartResponse: CartResponseType): CartUiModels.CartLineItemsUi
    fun mapTotals(cartResponse: CartResponseType, taxInclusive: Boolean): CartUiModels.CartTotalsUi
}
