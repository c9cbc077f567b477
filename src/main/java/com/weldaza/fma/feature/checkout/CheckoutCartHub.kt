package com.weldaza.fma.feature.checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cart.findSelectedClientPaymentMethod
import checkoutdata.CartActions
import checkoutdata.CartContext
import checkoutdata.CartError
import checkoutdata.CartFailure
import checkoutdata.CartLoadState
import checkoutdata.CartRequest
import checkoutdata.CartResponseType
import checkoutdata.ErrorKey
import checkoutmodel.CartAction
import checkoutmodel.CartInitValues
import checkoutmodel.CheckoutFailure
import checkoutmodel.CheckoutRequestType
import checkoutmodel.ConfirmationDialogState
import checkoutmodel.DeleteCartAction
import checkoutmodel.LastVisitDetails
import checkoutmodel.PaymentAction
import checkoutmodel.PromoAction
import checkoutmodel.RemoveDiscountAction
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.CartStatus
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import standardid.StandardIdRequest
import checkoutmodel.CartResponseType as ServiceResponse

/**
 * The checkout's cart: runs one cart call at a time on the cart service and publishes each result,
 * with a loading flag, as the checkout screen's [CartResponseType].
 */
class CheckoutCartHub(private val service: CartCoroutineService, private val scope: CoroutineScope) {
    private val state = MutableLiveData<Pair<CartResponseType?, Boolean>>(null to false)
    private val mutex = Mutex()
    private var context: CartContext? = null

    /** The cart last loaded, null before one is loaded or after checkout. */
    var cart: CartV2? = null
        private set

    fun cartAndStatus(): LiveData<Pair<CartResponseType?, Boolean>> = state

    fun cartServiceType(): CartServiceType =
        if (context is CartContext.Connect) CartServiceType.CONNECT else CartServiceType.CONS_PLAT

    fun setCartContext(cartContext: CartContext) {
        context = cartContext
    }

    fun setCartLoadState(loadState: CartLoadState) {
        if (loadState is CartLoadState.Unavailable) state.postValue(CartResponseType.Error(CartFailure.Other) to false)
    }

    fun loadCart(request: CartRequest): Job = run {
        when (request) {
            is CartRequest.ConsPlat -> service.initializeCart(
                CartInitValues.ConvertedValues(
                    serviceCartId = request.locationId.toString(),
                    catalogItem = request.catalogItem?.let { StandardIdRequest.CatalogItemId(it.id.toString()) },
                    appointment = null,
                    siteId = request.merchantId.toString(),
                )
            )
            // Only the cart service is served here; a Connect cart has no service to come from.
            is CartRequest.Connect -> ServiceResponse.Error(ConfirmationDialogState.Message("Connect cart unavailable"))
        }
    }

    fun applyPromoCode(action: CartActions) = run {
        val code = when (action) {
            is CartActions.ConsPlat -> action.couponCode
            is CartActions.Connect -> action.couponCode
        }
        service.addPromotionalCodeToCart(PromoAction.Add(code))
    }

    fun removePromoCode(code: String) = run { service.removeDiscountItemFromCart(RemoveDiscountAction.Discount(code)) }

    fun addGiftCard(code: String) = run { service.addPaymentMethod(PaymentAction.AddGiftCard(code)) }

    fun addPaymentMethod(id: String) = run { service.addPaymentMethod(PaymentAction.AddPaymentMethod(id)) }

    fun removeGiftCards() = run { service.removePaymentMethodFromCart(CartAction.RemoveGiftCards) }

    /** Selects the client's account as a payment, or takes it off when it is selected. */
    fun toggleAccount() = run {
        val current = cart ?: return@run service.getCurrentCart(LastVisitDetails.Default)
        val account = current.referenceDetails?.clientPaymentMethods?.firstOrNull { it.type == "Account" }
        val selected = current.selectedPaymentMethods.firstOrNull { current.findSelectedClientPaymentMethod(it)?.type == "Account" }
        when {
            selected != null -> service.removePaymentMethodFromCart(CartAction.RemovePaymentMethod(selected.id.orEmpty()))
            account?.id != null -> service.addPaymentMethod(PaymentAction.AddPaymentMethod(account.id))
            else -> service.getCurrentCart(LastVisitDetails.Default)
        }
    }

    fun refresh() = run { service.getCurrentCart(LastVisitDetails.Default) }

    fun checkout(paymentToken: String) = run { service.runCheckout(CheckoutRequestType.Checkout(paymentToken)) }

    /** Drops the cart, on the server too when [fromServer]. */
    fun deleteCart(fromServer: Boolean) = scope.launch {
        mutex.withLock {
            service.deleteCart(DeleteCartAction.Delete(fromServer))
            cart = null
            state.postValue(CartResponseType.Empty() to false)
        }
    }

    private fun run(call: suspend () -> ServiceResponse): Job = scope.launch {
        mutex.withLock {
            state.postValue(state.value?.first to true)
            val result = toView(call())
            state.postValue(result to false)
        }
    }

    private fun toView(response: ServiceResponse): CartResponseType = when (response) {
        is ServiceResponse.Cart -> CartResponseType.CartWithDiscount(response.cart).also { cart = response.cart }
        is ServiceResponse.Processed -> CartResponseType.Loading.also { cart = null }
        is ServiceResponse.AuthChallenge -> CartResponseType.Error(CartFailure.Other)
        is ServiceResponse.Empty -> CartResponseType.Empty()
        is ServiceResponse.Error -> CartResponseType.Error(
            when (val state = response.state) {
                is ConfirmationDialogState.ApiError -> CartFailure.Reason(CartError.Key(ErrorKey(state.errorBody.errorCode.orEmpty())))
                is ConfirmationDialogState.Failure -> when (val failure = state.failure) {
                    is CheckoutFailure.Failed -> CartFailure.Reason(CartError.Status(failure.status, failure.message))
                }
                ConfirmationDialogState.Expired -> CartFailure.Reason(CartError.Status(CartStatus.EXPIRED, null))
                is ConfirmationDialogState.Message -> CartFailure.Reason(CartError.Status(null, state.message))
                is ConfirmationDialogState.Network -> CartFailure.Other
            }
        )
    }
}
