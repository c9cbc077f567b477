/*
 * Defines how the class screen books through the cart. The screen sends view events and booking
 * actions to a CartRepository. The repository answers with CartResponseType values, each paired
 * with a repeat flag. A response holds a cart, a booked class, a multi-item cart or a booking
 * failure, and CartResponseExtractor pulls the cart out of the two kinds that carry one. A booking
 * failure is a conflict, a capacity failure, or another failure with its message.
 */
package cart

import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.core.domain.ClassEntity
import kotlinx.coroutines.flow.Flow

/** Why booking through the cart failed. */
sealed class BookingFailure {
    object Conflict : BookingFailure()
    object Capacity : BookingFailure()
    /**
     * [message] may be null when the failure had no text.
     */
    data class Other(val message: String?) : BookingFailure()
}

/** What the cart answers to a class booking. */
sealed class CartResponseType {
    data class Cart(val cart: CartV2) : CartResponseType()
    /** The class was booked; [shouldNavigate] asks the screen to move on. */
    data class ClassResponse(val classEntity: ClassEntity, val shouldNavigate: Boolean) : CartResponseType()
    data class Multi(val cart: CartV2) : CartResponseType()
    data class Error(val failure: BookingFailure) : CartResponseType()
}

/** The cart in a response, if it carries one. */
object CartResponseExtractor {
    /**
     * Returns null for ClassResponse and Error, since neither carries a cart.
     */
    fun extractCart(response: CartResponseType): CartV2? = when (response) {
        is CartResponseType.Cart -> response.cart
        is CartResponseType.Multi -> response.cart
        else -> null
    }
}

/** What the class screen tells the cart it is doing. */
sealed class ViewEvent {
    /**
     * [siteId] is an Int here, while addClassToCart takes the site as a String.
     */
    data class ClassDetails(val siteId: Int, val locationId: String) : ViewEvent()
    object ClassLoaded : ViewEvent()
}

/** A booking the cart should start. */
sealed class CartAction {
    data class Booking(val url: String, val classEntity: ClassEntity) : CartAction()
}

/** Pays for a class cart line with a pricing option. */
data class CartItemRequest(val cartItemId: String, val pricingOptionKey: String)

/** The cart the class screen books through. */
interface CartRepository {
    /** Each response with whether it repeats the one before. */
    fun getCartStatus(): Flow<Pair<CartResponseType, Boolean>>
    /**
     * Pairs a response with a Boolean, as getCartStatus does, but as LiveData for lifecycle-bound
     * observers.
     */
    fun getCartAndStatus(): androidx.lifecycle.LiveData<Pair<CartResponseType, Boolean>>
    /**
     * Unlike the other streams, its response may be null.
     */
    val cartResponse: androidx.lifecycle.LiveData<Pair<CartResponseType?, Boolean>>
    fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean)
    fun addItem(request: CartItemRequest)
    fun sendViewEvent(event: ViewEvent)
    fun sendCartAction(action: CartAction)
    /**
     * Takes a view event rather than a visit id, so the class to cancel comes from the event.
     */
    fun cancelClass(event: ViewEvent)
    fun clearCart()
}
