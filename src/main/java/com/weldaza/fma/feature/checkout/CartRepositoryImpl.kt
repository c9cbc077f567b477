/*
 * Keeps the checkout cart and sends cart actions to whichever of two cart services is current,
 * Connect or ConsPlat. Most actions launch on the given scope, raise the loading flag, await the
 * service and hand the returned cart to postCart, which publishes it and lowers the flag.
 * bookWithMultiples is the exception and runs in the caller's coroutine. Observers read the cart
 * and the flag together through getCartAndStatus. switchCartService changes the current service
 * and rebuilds the multi-payment helper to match. postedCarts lets a plain read drop its result
 * when a change was posted while it ran.
 */
package com.weldaza.fma.feature.checkout

import android.util.Log
import app.data.VisitRepository2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cart.findClientPaymentMethodById
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import checkoutdata.CartContext
import checkoutdata.CartLoadState
import checkoutmodel.AddItemRequestType
import checkoutmodel.AddMultipleItemValues
import checkoutmodel.BookWithRequest
import checkoutmodel.CartAction
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutmodel.CheckoutRequestType
import checkoutmodel.ConfirmationDialogState
import checkoutmodel.DeleteCartAction
import checkoutmodel.LastVisitDetails
import checkoutmodel.PaymentMethodValues
import checkoutmodel.PromoAction
import checkoutmodel.RemoveAllItemsRequestType
import checkoutmodel.RemoveDiscountAction
import checkoutmodel.RemoveItemRequestType
import checkoutmodel.UpdateItemRequestType
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.checkout.interfaces.ConnectMultiPaymentsInteractor
import com.weldaza.fma.feature.checkout.interfaces.ConsplatMultiplePaymentInteractor
import com.weldaza.fma.feature.checkout.interfaces.MultiPaymentsInteractor
import com.weldaza.fma.util.CardExpiryChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import metrics.MetricsTracker
import java.util.concurrent.atomic.AtomicInteger
import payment.CartPaymentUtils

/**
 * Both services are held for the whole lifetime, so switching back and forth reuses the same
 * instances; homeModules is only cleared after a processed checkout.
 */
class CartRepositoryImpl(
    private val connectCartService: ConnectCartServiceImpl,
    private val consplatCartService: ConsPlatCartServiceImpl,
    private val scope: CoroutineScope,
    private val homeModules: VisitRepository2,
) : CheckoutCartActions {


    /**
     * Starts as the Connect service and is changed only by switchCartService; every action reads
     * it when its coroutine runs, not when it is called.
     */
    private var currentService: CartCoroutineService = connectCartService
    
    /**
     * Must match currentService, so switchCartService rebuilds it after every switch.
     */
    private var multiPaymentsInteractor: MultiPaymentsInteractor = createMultiPaymentsInteractor()


    /**
     * Set to true when an action starts and back to false by postCart or by an early return.
     */
    private val loadingStatus = MutableLiveData<Boolean>()
    /**
     * Null means no cart is held, as after deleteCart or clearCart. The value read here is the
     * last one delivered on the main thread, so a pending postValue is not yet visible.
     */
    private val cartData = MutableLiveData<CartResponseType?>()
    // Carts posted so far: calls run side by side, so a read can be answered after a later change.
    private val postedCarts = AtomicInteger()


    /**
     * The two locals remember the latest value from each source, so each update from either source
     * re-emits a pair holding both. For example, a loading update arriving while a cart is held
     * emits that cart with true. As with any MediatorLiveData, sources are only forwarded while
     * the mediator has an active observer.
     */
    private val cartAndStatus: LiveData<Pair<CartResponseType?, Boolean>> = let {
        var cart: CartResponseType? = null
        var isLoading = false
        MediatorLiveData<Pair<CartResponseType?, Boolean>>(null to false).apply {
            addSource(loadingStatus) {
                isLoading = it
                postValue(cart to isLoading)
            }
            addSource(cartData) {
                cart = it
                postValue(cart to isLoading)
            }
        }
    }

    /**
     * The count is raised before the cart is posted, so a getCurrentCart read that finishes after
     * this call sees the change and drops its own result. Posting through postValue makes this
     * callable from any thread. Several posts made before the main thread runs can be merged into
     * the last one.
     */
    private fun postCart(cart: CartResponseType?) {
        postedCarts.incrementAndGet()
        cartData.postValue(cart)
        loadingStatus.postValue(false)
    }

    // Adds the first unexpired credit card when the ConsPlat cart has a positive total and no payment source yet
    private suspend fun setConsPlatDefaultPaymentMethodIfNeeded(
        cart: CartResponseType?
    ): CartResponseType? {
        // Only a ConsPlat cart can be extracted. Any other response is returned unchanged.
        val consPlatCart = CartResponseExtractor.extractCart(cart) ?: return cart
        // A missing total counts as 0.0, so the cart is returned as is.
        val hasCredit = (consPlatCart.totals?.total ?: 0.0) > 0.0
        if (!hasCredit) return cart

        // True only when the payment source list exists and is empty. A missing list gives false
        // and leaves the cart alone.
        val selectedMethod = consPlatCart.totals?.details
            ?.paymentSourceDetails
            ?.isEmpty() ?: false
        if (!selectedMethod) return cart

        // Example: the methods are an expired CreditCard, an Account and a valid CreditCard. The
        // third is picked and its standardId is used.
        val candidate = consPlatCart.referenceDetails?.clientPaymentMethods
            ?.firstOrNull {
                it.type == "CreditCard" &&
                    !CardExpiryChecker.isExpired(it, System.currentTimeMillis())
            }
            ?.standardId

        // The elvis applies to the whole let, so both a missing candidate and a null result from
        // the service fall back to the cart passed in.
        return candidate?.let {
            currentService.addPaymentMethod(PromoAction.AddPaymentMethod(it), false)
        } ?: cart
    }

    /**
     * Checks the service instance current at call time, so the result goes stale until this is
     * called again after a switch.
     */
    private fun createMultiPaymentsInteractor(): MultiPaymentsInteractor =
        if (currentService is ConsPlatCartServiceImpl) {
            ConsplatMultiplePaymentInteractor()
        } else {
            ConnectMultiPaymentsInteractor()
        }



    /**
     * Decided by the runtime type of currentService, the same test createMultiPaymentsInteractor
     * uses.
     */
    override fun getServiceType(): CartServiceType =
        if (currentService is ConsPlatCartServiceImpl) {
            CartServiceType.CONS_PLAT
        } else {
            CartServiceType.CONNECT
        }




    override fun initializeCart(initializeCartValues: CartInitValues){
        scope.launch {
            loadingStatus.postValue(true)
            
            // Track cart initialization timing
            val startTime = System.currentTimeMillis()
            // The start time is handed to MetricsTracker here and read back through getTimer
            // below.
            MetricsTracker.start(startTime, MetricsName.CART_INITIALIZATION)
            
            val cart = currentService.initializeCart(initializeCartValues)
            
            // End timer and log the elapsed time
            val timer = MetricsTracker.getTimer(System.currentTimeMillis(), MetricsName.CART_INITIALIZATION)
            // getTimer may give null, in which case nothing is logged but the cart is still
            // posted.
            timer?.let {
                val elapsedTime = it.elapsedTime
                Log.d("CartRepositoryImpl", "Cart initialization took: $elapsedTime ms")
            }

            postCart(cart)
        }
    }


    /**
     * Not launched on scope, so the caller suspends until the cart has been posted.
     */
    override suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>) {
        
        loadingStatus.postValue(true)

        val cart = currentService.bookWithMultiples(bookWithRequestList)


        postCart(cart)



    }



    /**
     * The pattern here repeats in most actions below: loading on, one service call, then postCart
     * with whatever the service returned, errors included.
     */
    override fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountAction) {
        scope.launch {
        loadingStatus.postValue(true)

        val cart = currentService.removeDiscountItemFromCart(removeDiscountValues)


        postCart(cart)
        }

    }

    override fun addItemToCart(addItemValues: AddItemRequestType) {
        scope.launch {
            loadingStatus.postValue(true)

            val cart = currentService.addItemToCart(addItemValues)


            postCart(cart)
        }
    }


    override fun addPaymentMethod(addPaymentValues: PromoAction) {
        scope.launch {

            loadingStatus.postValue(true)

            val cart = currentService.addPaymentMethod(addPaymentValues)


            postCart(cart)
        }
    }
        
    override fun replacePayments(values: PaymentMethodValues) {
        scope.launch {
            loadingStatus.postValue(true)

            // Falls back to fetching the default current cart when nothing is held yet.
            val currentCart = cartData.value ?: currentService.getCurrentCart(LastVisitDetails.Default)
            // The interactor does the replacement itself, so the multi-payments flag checked in
            // replacePaymentMethod plays no part here.
            val cart = multiPaymentsInteractor.replacePaymentMethods(values, currentService, currentCart)

            postCart(cart)
        }
    }

    override fun getCartAndStatus() = cartAndStatus

    /**
     * Resolves the payment's standard ID first, then optionally clears existing payments, then
     * adds the payment. The first step only runs for a ConsPlatPaymentMethod.
     */
    override fun replacePaymentMethod(passedAddPaymentValues: PromoAction) {
        scope.launch {
            loadingStatus.postValue(true)
            
            var addPaymentValues = passedAddPaymentValues
            
            if (passedAddPaymentValues is PromoAction.ConsPlatPaymentMethod) {
                // The held cart is tried first; a fetch happens only when it is missing or lacks
                // the method.
                val currentCart = (cartData.value as? CartResponseType.Cart)?.cart
                val standardId = currentCart?.let {
                    CartPaymentUtils.findStandardPaymentMethodId(it, passedAddPaymentValues.clientPaymentMethodId)
                }
                
                if (standardId != null) {
                    addPaymentValues = PromoAction.AddPaymentMethod(standardId)
                } else {
                    // If the fetched response is not a ConsPlat cart, no error is posted and the
                    // original values are passed on unchanged.
                    val freshCart = currentService.getCurrentCart(LastVisitDetails.Default)
                    val fetchedConsPlatCart = (freshCart as? CartResponseType.Cart)?.cart
                    if (fetchedConsPlatCart != null) {
                        val freshStandardId = CartPaymentUtils.findStandardPaymentMethodId(
                            fetchedConsPlatCart,
                            passedAddPaymentValues.clientPaymentMethodId
                        )

                        if (freshStandardId != null) {
                            addPaymentValues = PromoAction.AddPaymentMethod(freshStandardId)
                        } else {
                            // If we can't get the standard ID, we cannot proceed with ConsPlat payment replacement
                            postCart(CartResponseType.Error(ConfirmationDialogState.Message("Failed to fetch payment method standard ID for ConsPlat cart even after fetching current cart.")))
                            return@launch
                        }
                    }
                }
            }
            
            // Handle multi-payments if enabled
            if (isMultiPaymentsEnabled()) {
                // Remove all existing Connect payment methods
                val connectCart = (cartData.value as? CartResponseType.CartSuccess)?.cart
                // The Connect removals pass true as the service's second argument, while the
                // ConsPlat removals below use its default. They run one after another, in payment
                // order.
                connectCart?.payments?.forEach { paymentMethod ->
                    val removeRequest = CartAction.RemovePaymentMethod(paymentMethod.id)
                    val removeResult = currentService.removePaymentMethodFromCart(removeRequest, true)
                    
                    // If removal fails, post error and stop
                    if (removeResult is CartResponseType.Error) {
                        postCart(removeResult)
                        return@launch
                    }
                }

                // Remove all ConsPlat payment methods except Account
                val consPlatCart = (cartData.value as? CartResponseType.Cart)?.cart
                // Only one of the two removal blocks can act, since a held value is either a
                // CartSuccess or a Cart. A method whose client entry can't be found is also
                // removed, because null is not "Account".
                consPlatCart?.selectedPaymentMethods?.filter {
                    consPlatCart.findClientPaymentMethodById(it.standardId ?: "")?.type != "Account"
                }
                    ?.forEach { paymentMethod ->
                        val removeRequest = CartAction.RemovePaymentMethod(paymentMethod.id ?: "")
                        val removeResult = currentService.removePaymentMethodFromCart(removeRequest)
                        
                        // If removal fails, post error and stop
                        if (removeResult is CartResponseType.Error) {
                            postCart(removeResult)
                            return@launch
                        }
                    }
                
                // After removing all, add the new payment method
                val addResult = currentService.addPaymentMethod(addPaymentValues)
                postCart(addResult)
            } else {
                // Simple payment method addition
                val cart = currentService.addPaymentMethod(addPaymentValues)
                postCart(cart)
            }
        }
    }

    /**
     * Loading is not raised here. Null is posted once the delete call returns, whatever that call
     * did.
     */
    override fun deleteCart(deleteCartValues: DeleteCartAction) {
        scope.launch {
            currentService.deleteCart(deleteCartValues)
            postCart(null)
        }
    }

    override fun removePaymentMethodFromCart(removePaymentMethodValues: CartAction) {
        scope.launch {
            loadingStatus.postValue(true)
            val cart = currentService.removePaymentMethodFromCart(removePaymentMethodValues)
            postCart(cart)
        }
    }

    /**
     * Only the switch to Connect is asynchronous: the service is swapped at once, then the old
     * cart is deleted and the cart is refetched. The switch to ConsPlat is immediate and fetches
     * nothing.
     */
    override fun switchCartService(cartServiceInput: CartContext) {
        // Captured before the swap so that the deletion below reaches the old service, not the new
        // one.
        val previousService = currentService
        
        when (cartServiceInput) {
            is CartContext.Connect -> {
                if (previousService !is ConnectCartServiceImpl) {
                    currentService = connectCartService
                    scope.launch {
                        loadingStatus.postValue(true)
                        // The old cart is deleted only if one is held.
                        if (cartData.value != null) {
                            previousService.deleteCart(DeleteCartAction.Delete(true))
                        }
                        // Uses connectCartService directly, so the fetch still goes to Connect
                        // even if another switch happens while this coroutine runs.
                        val cart = connectCartService.getCurrentCart(
                            LastVisitDetails.ForService(cartServiceInput.siteId, cartServiceInput.userId)
                        )
                        postCart(cart)
                    }
                }
            }
            is CartContext.ConsPlat -> {
                if (previousService !is ConsPlatCartServiceImpl) {
                    // The held cart and the loading flag stay as they are; nothing is fetched for
                    // ConsPlat.
                    currentService = consplatCartService
                }
            }
        }
        
        // Update multi-payments interactor after service change
        multiPaymentsInteractor = createMultiPaymentsInteractor()
    }

    /**
     * Adds the class through addClassToCart on the current service and posts the result like any
     * other action.
     */
    override fun quickBook(siteId: String, userId: String, classId: Long, isWaitlisting: Boolean) {

        scope.launch {
            loadingStatus.postValue(true)
            val cart = currentService.addClassToCart(siteId, userId, classId, isWaitlisting)
            postCart(cart)
        }
    }


    override fun addPromotionalCodeToCart(addPromoValues: PromoAction) {
        scope.launch {
        loadingStatus.postValue(true)
        val cart = currentService.addPromotionalCodeToCart(addPromoValues)
        postCart(cart)
        }
    }


    override fun bookWithAndCheckout(bookWithRequest: BookWithRequest) {

        scope.launch {
            loadingStatus.postValue(true)

            // A ConsPlat-style Cart result counts as success. Any other result, error or not, is
            // posted and checkout is skipped.
            val cart = currentService.bookWith(bookWithRequest.serviceCartItemId, bookWithRequest.pricingOptionCartItemId)
            
            if (cart is CartResponseType.Cart) {
                // Starts a second coroutine; the booked cart itself is never posted, and loading
                // stays on until the checkout posts its result.
                runCheckout(CheckoutRequestType.Checkout(""))
            } else {
                postCart(cart)
            }

        }



    }

    override fun removeAllItemsFromCart(removeAllItemsRequestType: RemoveAllItemsRequestType) {
        scope.launch {
            loadingStatus.postValue(true)

            // An unconfirmed request clears the loading flag and returns without changes.
            if (removeAllItemsRequestType !is RemoveAllItemsRequestType.Confirmed) {
                loadingStatus.postValue(false)
                return@launch
            }

            // Posted as it stands when no cart is held or it holds no PricingOption item with an
            // ID.
            var finalizedCart: CartResponseType? = CartResponseType.Error(ConfirmationDialogState.Message("Error removing cart item"))

            val cart = (cartData.value as? CartResponseType.Cart)?.cart
            // Removals run one at a time, and only the last result is kept. Example: the items are
            // PricingOption a, a Service and PricingOption c. There are two remove calls, c's
            // result is posted, and an error from a's removal is lost.
            cart?.items?.forEach { item ->
                if (item.type == "PricingOption") {
                    val itemId = item.id
                    if (itemId != null) {
                        finalizedCart = currentService.removeItemFromCart(RemoveItemRequestType.Remove(itemId))
                    }
                }
            }

            postCart(finalizedCart)
        }
    }

    /**
     * Runs on its own launched coroutine, so bookWithAndCheckout returns before checkout finishes.
     */
    override fun runCheckout(checkoutValues: CheckoutRequestType) {
        scope.launch {

            loadingStatus.postValue(true)
            val cart = currentService.runCheckout(checkoutValues)
            // A completed checkout may have booked classes or appointments.
            if (cart is CartResponseType.Processed) homeModules.clear()
            postCart(cart)
        }

    }

    /**
     * Unlike postCart, this leaves the loading flag and the posted count untouched, so a
     * getCurrentCart read already running will still post its result afterwards.
     */
    override fun clearCart() {
        cartData.postValue(null)
    }

    /**
     * Posts the service's result for the update, success or error, like the other single-call
     * actions.
     */
    override fun updateCartItem(updateItemRequestType: UpdateItemRequestType) {
        scope.launch {
            loadingStatus.postValue(true)

            val cart = currentService.updateCartItem(updateItemRequestType)

            postCart(cart)
        }
    }

    override fun getCurrentCart(currentCartValues: LastVisitDetails) {
        scope.launch {
            loadingStatus.postValue(true)
            // Example: the count is 3 here. An addItemToCart that finishes during the read raises
            // it to 4, so this read only clears the loading flag.
            val postedBefore = postedCarts.get()

            val cart = currentService.getCurrentCart(currentCartValues)

            // A cart posted while this read ran is newer than what the read saw: it stays.
            if (postedCarts.get() == postedBefore) postCart(cart) else loadingStatus.postValue(false)
        }

    }

    override fun addMultipleItemsToCart(addMultipleItemValues: AddMultipleItemValues) {
        scope.launch {
            loadingStatus.postValue(true)

            // As with remove-all, a request of another kind clears the loading flag and returns.
            if (addMultipleItemValues !is AddMultipleItemValues.Items) {
                loadingStatus.postValue(false)
                return@launch
            }

            // Kept when the list is null or empty. Otherwise each add runs in order and only the
            // last response is kept before the default-payment step.
            var finalizedCart: CartResponseType? = CartResponseType.Error(ConfirmationDialogState.Message("Error adding pricing option"))

            addMultipleItemValues.items?.forEach { pricingOption ->
                finalizedCart = currentService.addItemToCart(pricingOption)
            }
            // Runs once on the final response, not after each add.
            finalizedCart = setConsPlatDefaultPaymentMethodIfNeeded(finalizedCart)
            postCart(finalizedCart)
        }
    }

    /** An item the cart can't sell (e.g. a gift card) shows as a failed cart. */
    override fun setCartLoadState(loadState: CartLoadState) {
        // Every other load state does nothing. The call is not launched and posts at once from the
        // caller's thread.
        if (loadState is CartLoadState.Unavailable) postCart(CartResponseType.Error(ConfirmationDialogState.Message("Unavailable")))
    }
}
