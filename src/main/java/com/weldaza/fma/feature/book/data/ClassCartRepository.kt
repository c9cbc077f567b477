/*
 * Connects the class screen's cart interface to the app's shared checkout cart.
 * sendCartAction(Booking) records the class, sets the cart context and starts a cart for that
 * class instance. Every cart answer that arrives while not loading and while a class is recorded
 * is translated by map and paired with a flag telling whether it equals the previous answer. A
 * class line paid with a pass is checked out automatically, at most once per cart id. clearCart
 * forgets the class first, so the answers from deleting the cart are never passed on.
 */
package com.weldaza.fma.feature.book.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import cart.BookingFailure
import cart.CartAction
import cart.CartItemRequest
import cart.CartRepository
import cart.CartResponseType
import cart.ViewEvent
import cart.getPassDetailsForCartItem
import cart.getPricingOptionsForCartItem
import checkoutdata.CartContext
import checkoutmodel.AddItemRequestType
import checkoutmodel.AddMultipleItemValues
import checkoutmodel.CartInitValues
import checkoutmodel.CheckoutRequestType
import checkoutmodel.DeleteCartAction
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapNotNull
import checkoutmodel.CartResponseType as CheckoutResponse

/**
 * Books classes through the app's one cart ([CheckoutCartActions], which checkout then pays) and tells the class
 * screen each answer that concerns the class it is booking; answers while no class booking runs are not passed on.
 */
class ClassCartRepository(private val cart: CheckoutCartActions) : CartRepository {
    /**
     * Non-null only from a Booking action until clearCart. While null, every cart answer is
     * dropped.
     */
    private val bookingClass = MutableStateFlow<ClassEntity?>(null)
    /**
     * The last answer passed on, used to mark repeats. It is cleared by clearCart, so a new
     * booking's first answer is never marked as a repeat.
     */
    private var last: CartResponseType? = null
    /**
     * The id of the cart already checked out, so a repeated answer for the same cart does not
     * start a second checkout.
     */
    private var checkedOut: String? = null

    /** The screen the class flow last reported. */
    val lastViewEvent = MutableStateFlow<ViewEvent?>(null)

    /**
     * Loading states, answers with no class recorded, and answers that map to null are all
     * dropped. The Boolean is true when the answer equals the previous one. For example, two equal
     * Cart answers in a row give false and then true.
     */
    private val responses: Flow<Pair<CartResponseType?, Boolean>> =
        combine(cart.getCartAndStatus().asFlow(), bookingClass) { (response, loading), classEntity ->
            if (loading || classEntity == null) null else response?.let { map(it, classEntity) }
        }.filterNotNull().mapNotNull { mapped -> (mapped to (mapped == last)).also { last = mapped } }

    /** One holder for the answers, so whoever reads [cartResponse] sees the answer the status observers were given. */
    override val cartResponse: LiveData<Pair<CartResponseType?, Boolean>> = responses.asLiveData()

    /**
     * Reads through the single cartResponse holder rather than building a second pipeline, so
     * status readers see the same answers.
     */
    override fun getCartStatus(): Flow<Pair<CartResponseType, Boolean>> =
        cartResponse.asFlow().mapNotNull { (response, repeated) -> response?.let { it to repeated } }

    /**
     * Each call wraps the flow in a new LiveData.
     */
    override fun getCartAndStatus(): LiveData<Pair<CartResponseType, Boolean>> = getCartStatus().asLiveData()

    override fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean) {
        // Handed directly to the shared cart, and the waitlisting flag is passed along unchanged.
        cart.quickBook(siteId, userId, classId, isWaitlisting)
    }

    /** As the appointment summary adds its option: the card on file then pays what is left (none for a pass). */
    override fun addItem(request: CartItemRequest) {
        // Adds exactly one item: the request's pricing option key applied to its cart item id.
        cart.addToCart(AddMultipleItemValues.Items(listOf(AddItemRequestType.Add(request.pricingOptionKey, request.cartItemId))))
    }

    override fun sendViewEvent(event: ViewEvent) {
        // Only records the event. Readers observe lastViewEvent.
        lastViewEvent.value = event
    }

    override fun sendCartAction(action: CartAction) {
        // Only Booking actions are handled. Any other CartAction leaves both the cart and the
        // recorded class as they are.
        when (action) {
            is CartAction.Booking -> {
                // Set before the cart is started, so the first answer from initializeCart is
                // already matched against this class.
                bookingClass.value = action.classEntity
                // The context carries the class location's site and location ids, and it is set
                // before the cart is initialised for them.
                cart.setCartContext(CartContext.ConsPlat(action.classEntity.location.siteId, action.classEntity.location.locationId))
                val classInstance = CartInitValues.ClassInstance(action.classEntity.location.siteId.toString(), action.classEntity.id)
                // Wraps the class instance, keyed by site id as text and class id, together with
                // the location id as a Long.
                cart.initializeCart(CartInitValues.ClassEntity(CartInitValues.BookedClass(classInstance, action.classEntity.location.locationId.toLong())))
            }
        }
    }

    /** A class that is already booked needs no cart: any cart started for it is dropped. */
    override fun cancelClass(event: ViewEvent) {
        // The event is recorded before clearing, so readers see it even when no cart was running.
        lastViewEvent.value = event
        clearCart()
    }

    override fun clearCart() {
        // With no class booking running this does nothing, so carts started elsewhere are not
        // deleted.
        if (bookingClass.value == null) return
        // Cleared before deletion, so the answers produced by deleting the cart are dropped by the
        // responses pipeline.
        bookingClass.value = null
        last = null
        // Deletes on the server as well as locally.
        cart.deleteCart(DeleteCartAction.Delete(deleteFromServer = true))
    }

    /**
     * A cart whose class line offers passes or prices to pay with asks for a choice (Multi); once the line is booked with
     * a pass (nothing left to pay) the cart is checked out, once; booked with a price still to pay it is a plain cart
     * (paid at checkout); a checked-out cart booked the class.
     */
    private fun map(response: CheckoutResponse, classEntity: ClassEntity): CartResponseType? = when (response) {
        is CheckoutResponse.Cart -> when {
            // A booked class line with a total of zero or less, or with no totals at all, needs no
            // payment. Nothing is emitted, and checkout runs once per cart id. For example,
            // booking with a pass gives a total of 0.0, so the cart checks out, and the later
            // Processed answer becomes the ClassResponse.
            response.cart.classLineIsBooked() && (response.cart.totals?.totalAmount ?: 0.0) <= 0.0 -> null.also {
                if (checkedOut != response.cart.id) cart.runCheckout(CheckoutRequestType.Checkout("")).also { checkedOut = response.cart.id }
            }
            // Booked with an amount still due, e.g. a total of 15.0, so it is passed on as a plain
            // cart to be paid at checkout.
            response.cart.classLineIsBooked() -> CartResponseType.Cart(response.cart)
            // The class line is not booked yet but offers passes or prices, so the user must
            // choose one.
            response.cart.offersPaymentChoice() -> CartResponseType.Multi(response.cart)
            else -> CartResponseType.Cart(response.cart)
        }
        is CheckoutResponse.Processed -> CartResponseType.ClassResponse(classEntity, shouldNavigate = true)
        is CheckoutResponse.Error -> CartResponseType.Error(BookingFailure.Other(response.state.toString()))
        else -> null
    }

    /**
     * The class line counts as booked when some purchase item's serviceCartId equals the class
     * line's cart item id. A cart without a class line is never booked.
     */
    private fun CartV2.classLineIsBooked(): Boolean = classLine()?.let { line -> purchaseItems.any { it.serviceCartId == line } } == true

    /**
     * Takes the first item of the class-instance type. Other item types are ignored.
     */
    private fun CartV2.classLine(): String? = items.firstOrNull { it.itemType == StandardIdSourceKeys.CLASS_INSTANCE.key }?.cartItemId

    /**
     * True when either passes or pricing options exist for the class line. It is false when the
     * cart has no class line.
     */
    private fun CartV2.offersPaymentChoice(): Boolean = classLine()?.let { getPassDetailsForCartItem(it).isNotEmpty() || getPricingOptionsForCartItem(it).isNotEmpty() } == true
}
