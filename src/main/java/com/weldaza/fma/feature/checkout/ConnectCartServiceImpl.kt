/*
 * Runs the point-of-sale cart by wrapping CartApi's callback calls into suspending calls and
 * turning their answers into CartResponseType. Every successful cart answer is cached in cart and
 * cartId, and later calls act on that id. A cart must therefore first be created with
 * initializeCart or found with getCurrentCart for a service; until then, calls answer "No cart".
 * runCheckout and deleteCart clear the cache. Booking, classes and appointments get an error
 * response.
 */
package com.weldaza.fma.feature.checkout

import api.CartApi
import api.CartApiError
import checkoutmodel.AddItemRequestType
import checkoutmodel.BookWithRequest
import checkoutmodel.CartAction
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseType
import checkoutmodel.CartUpdateValues
import checkoutmodel.CheckoutRequestType
import checkoutmodel.ConfirmationDialogState
import checkoutmodel.DeleteCartAction
import checkoutmodel.LastVisitDetails
import checkoutmodel.PaymentAction
import checkoutmodel.PromoAction
import checkoutmodel.RemoveDiscountAction
import checkoutmodel.RemoveItemRequestType
import checkoutmodel.UpdateItemRequestType
import com.google.gson.JsonObject
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.enums.CartStatus
import com.lorrenor.consplat.networking.util.ErrorBody
import com.lorrenor.consplat.networking.util.NetworkError
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.mindbodyonline.connect.utils.awaitVolleyRequest
import com.weldaza.fma.Application
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService

/**
 * The point-of-sale (Connect) cart over [CartApi]: one client's cart at a site, the cart a checkout uses
 * unless the cart service is switched on.
 */
class ConnectCartServiceImpl : CartCoroutineService {
    /**
     * The id that every cart call after the first targets. It is kept together with cart and
     * replaced on each successful answer.
     */
    private var cartId: String? = null
    /**
     * The last cart received. Payment ids are compared against it, and gift-card payments are read
     * from it.
     */
    private var cart: Cart? = null

    /**
     * Only CartApiError is turned into an Error; any other exception reaches the caller. A failure
     * leaves the cached cart as it was.
     */
    private suspend fun call(request: ((Cart) -> Unit, (Exception) -> Unit) -> Unit): CartResponseType = try {
        CartResponseType.CartSuccess(awaitVolleyRequest(request).also { cart = it; cartId = it.id })
    } catch (e: CartApiError) {
        CartResponseType.Error(
            when {
                // An error with no status is reported as a network error. An expired cart and an
                // invalid discount have their own dialog states, and any other code becomes a
                // plain message.
                e.status == null -> ConfirmationDialogState.Network(NetworkError.Network(e.message.orEmpty()))
                e.code == "CartExpired" -> ConfirmationDialogState.Expired
                e.code == "InvalidCartDiscount" -> ConfirmationDialogState.ApiError(ErrorBody(e.code))
                else -> ConfirmationDialogState.Message(e.code.orEmpty())
            }
        )
    }

    private suspend fun onCart(request: (String, (Cart) -> Unit, (Exception) -> Unit) -> Unit): CartResponseType =
        cartId?.let { id -> call { ok, err -> request(id, ok, err) } } ?: CartResponseType.Error(ConfirmationDialogState.Message("No cart"))

    private fun unsupported(what: String) = CartResponseType.Error(ConfirmationDialogState.Message("$what is not sold through the point-of-sale cart"))

    override suspend fun initializeCart(initializeCartValues: CartInitValues): CartResponseType = when (initializeCartValues) {
        is CartInitValues.PointOfSale -> call { ok, err ->
            CartApi.createCart(initializeCartValues.siteId, Application.instance.settings.selectedLocation.locationId, initializeCartValues.userId, initializeCartValues.catalogItemId, initializeCartValues.packageId, initializeCartValues.sessionTypeId, ok, err)
        }
        else -> unsupported("This item")
    }

    override suspend fun getCurrentCart(currentCartValues: LastVisitDetails, furtherProcessingRequired: Boolean): CartResponseType =
        when (currentCartValues) {
            is LastVisitDetails.ForService -> call { ok, err -> CartApi.requestCart(currentCartValues.siteId, ok, err, currentCartValues.userId) }
                .let { if (it is CartResponseType.Error) CartResponseType.Empty() else it }
            LastVisitDetails.Default -> onCart(CartApi::getCart)
        }

    /**
     * Answers with the stored cart as the server now holds it.
     */
    override suspend fun updateCart(updateCartValues: CartUpdateValues): CartResponseType = getCurrentCart(LastVisitDetails.Default)

    override suspend fun bookWith(serviceCartItemId: String, pricingOptionCartItemId: String) = unsupported("Booking")

    override suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>) = unsupported("Booking")

    override suspend fun addClassToCart(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean) = unsupported("A class")

    override suspend fun updateCartItem(updateItemRequestType: UpdateItemRequestType) = unsupported("An appointment")

    override suspend fun addItemToCart(addItemValues: AddItemRequestType, furtherProcessingRequired: Boolean): CartResponseType = when (addItemValues) {
        is AddItemRequestType.Add -> onCart { id, ok, err -> CartApi.addItem(id, addItemValues.itemId, addItemValues.quantity, ok, err) }
        is AddItemRequestType.UpdateAppointment -> unsupported("An appointment")
    }

    override suspend fun removeItemFromCart(removeItemValues: RemoveItemRequestType): CartResponseType = when (removeItemValues) {
        is RemoveItemRequestType.Remove -> onCart { id, ok, err -> CartApi.removeItem(id, removeItemValues.cartItemId, ok, err) }
    }

    override suspend fun addPromotionalCodeToCart(addPromoValues: PromoAction): CartResponseType =
        (addPromoValues as? PromoAction.Add)?.let { promo -> onCart { id, ok, err -> CartApi.addPromoCode(id, promo.code, ok, err) } }
            ?: CartResponseType.Error(ConfirmationDialogState.Message("Incorrect parameters passed into addPromotionalCodeToCart"))

    override suspend fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountAction): CartResponseType = when (removeDiscountValues) {
        is RemoveDiscountAction.Discount -> onCart { id, ok, err -> CartApi.removePromoCode(id, removeDiscountValues.code, ok, err) }
    }

    /** With [furtherProcessingRequired] the answer is the payment just added, for the caller to set its amount. */
    override suspend fun addPaymentMethod(addPaymentValues: PromoAction, furtherProcessingRequired: Boolean): CartResponseType {
        val before = cart?.payments?.map { it.id }.orEmpty()
        val response = when (addPaymentValues) {
            is PromoAction.AddGiftCard -> onCart { id, ok, err -> CartApi.addPayment(id, "", null, addPaymentValues.code, null, ok, err) }
            is PromoAction.AddPaymentMethod -> onCart { id, ok, err -> CartApi.addPayment(id, "", addPaymentValues.paymentMethodId, null, null, ok, err) }
            is PromoAction.ConnectPaymentMethod -> onCart { id, ok, err ->
                CartApi.addPayment(id, addPaymentValues.paymentMethodId, addPaymentValues.clientPaymentMethodId, null, null, ok, err)
            }
            is PromoAction.Method -> onCart { id, ok, err ->
                val method = addPaymentValues.paymentMethod
                CartApi.addPayment(id, method.paymentMethodTypeId.toString(), method.uniqueIdentifier, null, null, ok, err)
            }
            else -> CartResponseType.Error(ConfirmationDialogState.Message("Incorrect parameters passed into addPaymentMethod"))
        }
        // The new payment is the first whose id was not on the cart before the call; for example,
        // p1 before and p1, p2 after give p2. If there is no new payment, or the call failed, the
        // plain response is returned.
        val added = (response as? CartResponseType.CartSuccess)?.cart?.payments?.firstOrNull { it.id !in before }
        return if (furtherProcessingRequired && added != null) CartResponseType.ItemSuccess(added) else response
    }

    override suspend fun updatePayment(paymentValues: PaymentAction): CartResponseType = when (paymentValues) {
        is PaymentAction.Update -> onCart { id, ok, err -> CartApi.updatePayment(id, paymentValues.payment.id, paymentValues.payment.consumption.amount, ok, err) }
    }

    override suspend fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction, furtherProcessingRequired: Boolean): CartResponseType {
        val ids = when (removePaymentMethodValues) {
            is CartAction.RemovePaymentMethod -> listOf(removePaymentMethodValues.paymentMethodId)
            // Gift-card payments are taken from the cached cart, so they are the ones the last
            // answer held.
            CartAction.RemoveGiftCards -> cart?.payments.orEmpty().filter { it.paymentMethod.isGiftCard }.map { it.id }
            else -> return CartResponseType.Error(ConfirmationDialogState.Message("Incorrect parameters passed into removePaymentMethodFromCart"))
        }
        // With nothing to remove, the answer is the cached cart, or an error when none is cached.
        // Otherwise each removal replaces the answer, so the last removal's answer is returned and
        // an earlier failure does not stop the rest.
        var response: CartResponseType = cart?.takeIf { ids.isEmpty() }?.let { CartResponseType.CartSuccess(it) }
            ?: CartResponseType.Error(ConfirmationDialogState.Message("Unable to remove payment from cart"))
        ids.forEach { paymentId -> response = onCart { id, ok, err -> CartApi.removePayment(id, paymentId, ok, err) } }
        // Callers asking for further processing get Empty instead of the cart on success.
        return if (furtherProcessingRequired && response !is CartResponseType.Error) CartResponseType.Empty() else response
    }

    /** The sale is the checkout's result: a processed cart under the sale's id; a card's 3-D Secure challenge comes first. */
    override suspend fun runCheckout(checkoutValues: CheckoutRequestType): CartResponseType {
        val id = cartId ?: return CartResponseType.Error(ConfirmationDialogState.Message("No cart"))
        return try {
            val answer = awaitVolleyRequest { ok: (JsonObject) -> Unit, err -> CartApi.checkout(id, ok, err) }
            // A challenge URL returns at once and keeps the cached cart and id.
            answer.get("challengeUrl")?.let { return CartResponseType.AuthChallenge(it.asString) }
            // A sale id means the cart was sold: the cache is cleared, and a CartV2 carrying the
            // sale id with status PROCESSING_COMPLETE stands for the processed cart.
            val saleId = answer.get("saleId").asString
            cart = null
            cartId = null
            CartResponseType.Processed(CartV2(id = saleId, status = CartStatus.PROCESSING_COMPLETE.key))
        } catch (e: CartApiError) {
            // Checkout errors always become an ApiError with the code, unlike the mapping in call.
            CartResponseType.Error(ConfirmationDialogState.ApiError(ErrorBody(e.code)))
        }
    }

    override suspend fun deleteCart(deleteCartValues: DeleteCartAction) {
        val id = cartId
        // The server copy is deleted only when asked and when an id is known; a failure there is
        // ignored.
        if (deleteCartValues is DeleteCartAction.Delete && deleteCartValues.deleteFromServer && id != null) {
            runCatching { awaitVolleyRequest { ok: (Cart) -> Unit, err -> CartApi.deleteCart(id, ok, err) } }
        }
        // The local cart is always dropped, whatever the server call did.
        cart = null
        cartId = null
    }
}
