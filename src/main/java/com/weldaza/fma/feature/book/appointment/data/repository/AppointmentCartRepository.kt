/*
 * Adapts the shared checkout cart to the appointment flow. cartStatus maps each cart answer and
 * its loading flag to a CartResult, and cart reads the current cart from the same state. dispatch
 * sets the cart context from the selected location, then starts the cart with an appointment. View
 * events are only remembered, and a refresh clears the cart.
 */
package com.weldaza.fma.feature.book.appointment.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import cart.AppointmentCartAction
import cart.CartResult
import checkoutdata.CartContext
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseType
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import n1.CartEvent
import n1.ViewEvent

/**
 * The appointment screens' view of the app's one cart (the summary and checkout share it): starts it with an
 * appointment and publishes each answer with whether a request is still running.
 */
class AppointmentCartRepository(private val cartActions: CheckoutCartActions, private val getSelectedLocation: GetSelectedLocation) {
    /**
     * Derived from cartActions.cartState, so it follows every change there. A null answer stays
     * null, as when nothing has been answered yet.
     */
    val cartStatus: LiveData<Pair<CartResult?, Boolean>> = cartActions.cartState.map { (answer, loading) -> answer?.toResult() to loading }

    /** The screen the appointment flow last reported. */
    var lastViewEvent: ViewEvent? = null
        private set

    /** The cart now held, if the last answer was one. */
    val cart: CartV2? get() = (cartActions.cartState.value?.first?.toResult() as? CartResult.Success)?.cart

    /**
     * A Processed answer counts as a success marked as booked. An Error carries its state's text.
     * Any other answer type fails with its class's simple name.
     */
    private fun CartResponseType.toResult(): CartResult = when (this) {
        is CartResponseType.Cart -> CartResult.Success(cart)
        is CartResponseType.Processed -> CartResult.Success(cart, isBooked = true)
        is CartResponseType.Error -> CartResult.Failure(state.toString())
        else -> CartResult.Failure(javaClass.simpleName)
    }

    /**
     * Unlike cartStatus, a missing answer becomes a Failure with a null message, so observers
     * always get a non-null result.
     */
    fun cartResponses(): LiveData<Pair<CartResult, Boolean>> =
        cartStatus.map { (result, loading) -> (result ?: CartResult.Failure(null)) to loading }

    fun sendViewEvent(event: ViewEvent) {
        lastViewEvent = event
    }

    /** A refresh drops the last answer, so a screen opened later does not act on it again. */
    fun sendCartEvent(event: CartEvent) = when (event) {
        is CartEvent.Refresh -> cartActions.clearCart()
    }

    /**
     * The context is set first so the cart starts under the selected location's site and location,
     * whose ids are converted with toInt. The appointment's ids and start time are passed on
     * exactly as the action holds them.
     */
    suspend fun dispatch(action: AppointmentCartAction) = when (action) {
        is AppointmentCartAction.StartCartAction -> {
            val location = getSelectedLocation.asSuspending()
            cartActions.setCartContext(CartContext.ConsPlat(location.siteId.toInt(), location.locationId.toInt()))
            cartActions.initializeCart(
                CartInitValues.AppointmentValues(
                    locationId = action.locationStandardId,
                    serviceId = action.appointmentTypeStandardId,
                    staffId = action.staffStandardId,
                    startDateTime = action.bookableItemStartDateTime,
                    addOnIds = action.addOnIds,
                ),
            )
        }
    }
}
