package com.weldaza.fma.feature.book.appointment.data.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import cart.AppointmentCartAction
import cart.CartResult
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseType
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import n1.CartEvent
import n1.ViewEvent

/**
 * The appointment screens' cart, one for the app: starts a cart with an appointment through the cart service and
 * publishes each answer with whether a request is still running.
 */
class AppointmentCartRepository(private val service: CartCoroutineService) {
    private val status = MutableLiveData<Pair<CartResult?, Boolean>>(null to false)
    val cartStatus: LiveData<Pair<CartResult?, Boolean>> = status

    /** The screen the appointment flow last reported. */
    var lastViewEvent: ViewEvent? = null
        private set

    /** The cart now held, if the last answer was one. */
    val cart: CartV2? get() = (status.value?.first as? CartResult.Success)?.cart

    fun cartResponses(): LiveData<Pair<CartResult, Boolean>> =
        status.map { (result, loading) -> (result ?: CartResult.Failure(null)) to loading }

    fun sendViewEvent(event: ViewEvent) {
        lastViewEvent = event
    }

    /** A refresh drops the last answer, so a screen opened later does not act on it again. */
    fun sendCartEvent(event: CartEvent) = when (event) {
        is CartEvent.Refresh -> status.postValue(null to false)
    }

    suspend fun dispatch(action: AppointmentCartAction) {
        status.postValue(status.value?.first to true)
        val answer = when (action) {
            is AppointmentCartAction.StartCartAction -> service.initializeCart(
                CartInitValues.AppointmentValues(
                    locationId = action.locationStandardId,
                    serviceId = action.appointmentTypeStandardId,
                    staffId = action.staffStandardId,
                    startDateTime = action.bookableItemStartDateTime,
                ),
            )
        }
        status.postValue(
            when (answer) {
                is CartResponseType.Cart -> CartResult.Success(answer.cart)
                is CartResponseType.Processed -> CartResult.Success(answer.cart)
                is CartResponseType.Error -> CartResult.Failure(answer.state.toString())
                else -> CartResult.Failure(answer.javaClass.simpleName)
            } to false,
        )
    }
}
