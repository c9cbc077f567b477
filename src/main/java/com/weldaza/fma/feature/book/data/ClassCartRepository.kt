package com.weldaza.fma.feature.book.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import cart.BookingFailure
import cart.CartAction
import cart.CartItemRequest
import cart.CartRepository
import cart.CartResponseType
import cart.ViewEvent
import checkoutmodel.AddItemRequestType
import checkoutmodel.CartInitValues
import checkoutmodel.DeleteCartAction
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import checkoutmodel.CartResponseType as CheckoutResponse

/** Books classes through the cart service and publishes each answer for the class screen. */
class ClassCartRepository(private val service: CartCoroutineService) : CartRepository {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val state = MutableStateFlow<Pair<CartResponseType?, Boolean>?>(null)
    private var bookingClass: ClassEntity? = null

    /** The screen the class flow last reported. */
    val lastViewEvent = MutableStateFlow<ViewEvent?>(null)

    override fun getCartStatus(): Flow<Pair<CartResponseType, Boolean>> =
        state.filterNotNull().mapNotNull { (response, repeated) -> response?.let { it to repeated } }

    override fun getCartAndStatus(): LiveData<Pair<CartResponseType, Boolean>> = getCartStatus().asLiveData()

    override val cartResponse: LiveData<Pair<CartResponseType?, Boolean>> = state.filterNotNull().asLiveData()

    override fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean) {
        scope.launch { publish(service.addClassToCart(siteId, userId, classId, isWaitlisting)) }
    }

    override fun addItem(request: CartItemRequest) {
        scope.launch { publish(service.addItemToCart(AddItemRequestType.Add(request.pricingOptionKey, request.cartItemId))) }
    }

    override fun sendViewEvent(event: ViewEvent) {
        lastViewEvent.value = event
    }

    override fun sendCartAction(action: CartAction) {
        when (action) {
            is CartAction.Booking -> {
                bookingClass = action.classEntity
                val classInstance = CartInitValues.ClassInstance(action.classEntity.location.siteId.toString(), action.classEntity.id)
                scope.launch {
                    publish(service.initializeCart(CartInitValues.ClassEntity(CartInitValues.BookedClass(classInstance, action.classEntity.location.id))))
                }
            }
        }
    }

    /** A class that is already booked needs no cart: any cart started for it is dropped. */
    override fun cancelClass(event: ViewEvent) {
        lastViewEvent.value = event
        clearCart()
    }

    override fun clearCart() {
        bookingClass = null
        state.value = null
        scope.launch { service.deleteCart(DeleteCartAction.Delete(deleteFromServer = true)) }
    }

    private fun publish(response: CheckoutResponse) {
        val mapped = when (response) {
            is CheckoutResponse.Cart -> CartResponseType.Cart(response.cart)
            is CheckoutResponse.Processed -> bookingClass?.let { CartResponseType.ClassResponse(it, shouldNavigate = true) }
                ?: CartResponseType.Cart(response.cart)
            is CheckoutResponse.Error -> CartResponseType.Error(BookingFailure.Other(response.state.toString()))
            else -> return
        }
        state.value = mapped to (state.value?.first == mapped)
    }
}
