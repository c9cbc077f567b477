/*
 * Drives one server-side cart through ConsPlatClient: it creates and fills the cart, attaches
 * payment methods, gift cards and discount codes, then checks out and polls until the cart reaches
 * a stop status. Every server call passes through convertResponse, which maps a NetworkResult to a
 * CartResponseType and caches the last CartV2 it unwrapped. Per-cart state is shared between
 * calls: cartId is set by the initialization paths and sent by all later calls.
 * authorizationChallenged is set during polling and read by the next runCheckout.
 * checkoutClientCartId keeps checkout retries apart, and clearCartState resets all three. Token
 * changes arrive through the EventBus and update the HTTP client in place, while initializeCart
 * rebuilds the client when the stored access token no longer matches token.
 */
package com.weldaza.fma.feature.checkout

import auth.AuthToken
import cart.hasPositiveTotalAmount
import checkoutmodel.AddItemRequestType
import checkoutmodel.BookWithRequest
import checkoutmodel.CartAction
import checkoutmodel.CartInitValues
import checkoutmodel.CartResponseType
import checkoutmodel.CartUpdateValues
import checkoutmodel.CheckoutFailure
import checkoutmodel.CheckoutRequestType
import checkoutmodel.ConfirmationDialogState
import checkoutmodel.DeleteCartAction
import checkoutmodel.LastVisitDetails
import checkoutmodel.PromoAction
import checkoutmodel.RemoveDiscountAction
import checkoutmodel.RemoveItemRequestType
import checkoutmodel.UpdateItemRequestType
import com.android.volley.VolleyError
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.feature.checkout.cart.isPaymentMethodAccepted
import com.weldaza.fma.feature.checkout.interfaces.CartCoroutineService
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.ClientPaymentMethod
import com.lorrenor.consplat.data.StandardIdData
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.data.enums.AppointmentBookingConfigurationType
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.CartStatus
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.changeAuthTokens
import com.lorrenor.consplat.networking.createHttpClient
import com.lorrenor.consplat.networking.util.NetworkError
import com.lorrenor.consplat.networking.util.NetworkResult
import com.lorrenor.consplat.networking.util.ResultError
import com.mindbodyonline.data.services.MbAuth
import com.mindbodyonline.domain.Token
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import events.EventBus
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import metrics.MetricsTracker
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import standardid.StandardIdRequest
import standardid.withEmptyValues
import kotlin.random.Random

class ConsPlatCartServiceImpl : CartCoroutineService, KoinComponent {

    /**
     * Both dependencies come through Koin's lazy inject delegate; they are first read during
     * construction, because the httpClient and token initializers and the init block use them.
     */
    private val tokenService: MbAuth by inject()
    private val eventBus: EventBus by inject()

    /**
     * Last CartV2 that convertResponse unwrapped from a successful call. RemoveGiftCards reads its
     * giftCards, so that list reflects the most recent server response rather than a fresh fetch.
     */
    private var cart: CartV2? = null
    /**
     * One fixed Cart response built by applying withEmptyValues to a new CartV2; updateCart and
     * addClassToCart return this same instance.
     */
    private val cartState = CartResponseType.Cart(withEmptyValues(CartV2()))
    /**
     * Built at construction from the token stored at that moment, with empty strings when none is
     * stored. onTokensChanged updates its tokens in place, while initializeCart replaces it when
     * the access token differs from token.
     */
    private var httpClient: HttpClient =
        createHttpClient(
            tokenService.getToken()?.accessToken ?: "",
            tokenService.getToken()?.refreshToken ?: ""
        )
    private var consPlatClient: ConsPlatClient =
        ConsPlatClient(httpClient, "8.0.1", ConsPlatClient.ConsplatEnvironment.PRODUCTION)


    /**
     * Server id of the active cart. It stays empty until an initialization path stores the id of a
     * created cart; initializeCartFromClassEntity keeps the previous value when no location id was
     * encoded. Every later server call sends it, and clearCartState resets it.
     */
    private var cartId = ""

    /**
     * Returns whichever client is current. initializeCart can replace the field after a token
     * change, so a reference kept from an earlier call may be the replaced client.
     */
    internal fun getConsPlatClient(): ConsPlatClient = consPlatClient
    /**
     * Snapshot that initializeCart compares with the stored access token. onTokensChanged
     * refreshes it as well, so a change delivered by the event does not also cause a rebuild
     * there.
     */
    private var token: Token? = tokenService.getToken()
    /**
     * Set by cartStateToResponse when polling sees AUTHORIZATION_CHALLENGED. The next runCheckout
     * reads it to call resumeCheckout instead of checkoutCart, and clears it before doing so.
     */
    private var authorizationChallenged = false
    /**
     * Pairs a cart id with the client cart id generated for it in runCheckout. Retries on the same
     * cart reuse that id, and a different cartId gets a new one.
     */
    private var checkoutClientCartId: Pair<String, String>? = null

    init {
        // Keeps the HTTP client's tokens in step with token changes published on the bus for the
        // lifetime of this instance.
        eventBus.subscribe(::onTokensChanged)
    }

    /**
     * Chooses the response by the polled cart's status string. PROCESSING_COMPLETE gives
     * Processed, and AUTHORIZATION_CHALLENGED gives AuthChallenge with the challenge URL.
     * BOOKING_FAILED gives a failure carrying the first error message of the first booking result,
     * or null when either list is empty.
     */
    private fun cartStateToResponse(cartState: CartResponseType.Cart): CartResponseType {
        val cartStatus = cartState.cart.status
        return      when (cartStatus) {
                CartStatus.PROCESSING_COMPLETE.key -> {
                    CartResponseType.Processed(cartState.cart)
                }

                CartStatus.AUTHORIZATION_CHALLENGED.key -> {

                    // Side effect read by the next runCheckout, which then resumes the challenged
                    // checkout instead of starting a new one.
                    authorizationChallenged = true
                    CartResponseType.AuthChallenge(cartState.cart.challengeUrl)
                }

                CartStatus.BOOKING_FAILED.key -> {
                    val failure = CheckoutFailure.Failed(
                        CartStatus.BOOKING_FAILED, cartState.cart.bookingResults.firstOrNull()?.errors?.firstOrNull()?.message
                    )
                    CartResponseType.Error(ConfirmationDialogState.Failure(failure))
                }

                else -> {
                    val failure = CheckoutFailure.Failed(CartStatus.fromKey(cartState.cart.status))
                    CartResponseType.Error(ConfirmationDialogState.Failure(failure))
                }
            }
    }

    /**
     * Both searches share one timestamp, so every method is judged by isPaymentMethodAccepted
     * against the same instant. Returns null when there are no reference details, no client
     * payment methods, or none accepted. Example: [A default but not accepted, B accepted, C
     * accepted and default] gives C; without C it gives B.
     */
    private fun getInitialCardToCart(card: CartV2): ClientPaymentMethod? {

        val currentTimeMillis = System.currentTimeMillis()
        val isAValidCard = { method: ClientPaymentMethod ->
            isPaymentMethodAccepted(card, method, currentTimeMillis)
        }
        val clientPaymentMethods = card.referenceDetails?.clientPaymentMethods
        // Prefer the default card, otherwise fall back to the first valid one
        val defaultCard =
            clientPaymentMethods?.find { isAValidCard(it) && it.details?.isDefault == true }
        return defaultCard ?: clientPaymentMethods?.find { isAValidCard(it) }

    }

    /**
     * Runs after addDiscount. An Error passes straight through, and any other non-Cart response
     * becomes a message error. A cart that lists no discounts is reported as an error even though
     * the call itself succeeded.
     */
    private suspend fun applyDiscountToCart(cartResponse: CartResponseType): CartResponseType {

        if (cartResponse is CartResponseType.Error) return cartResponse

        val cart = (cartResponse as? CartResponseType.Cart)?.cart
            ?: return CartResponseType.Error(
                ConfirmationDialogState.Message("Unable to add discount to cart")
            )

        if (cart.discounts.isEmpty()) return CartResponseType.Error(
            ConfirmationDialogState.Message("No discounts applied to cart")
        )

        // When a payment method is selected and hasPositiveTotalAmount is false after the
        // discount, the first selected method is removed, and that removal's response is returned
        // instead of the discount response.
        if (cart.selectedPaymentMethods.isNotEmpty() && !cart.hasPositiveTotalAmount()) {
            cart.selectedPaymentMethods.firstOrNull()?.let { paymentMethod ->
                val paymentId = paymentMethod.id ?: ""
                return removePaymentMethodFromCart(CartAction.RemovePaymentMethod(paymentId))
            }
        }
        return cartResponse
    }

    /**
     * Counterpart of applyDiscountToCart after removeDiscount. When hasPositiveTotalAmount is true
     * again and no payment method is selected, it attaches the card from getInitialCardToCart and
     * returns that call's converted response. Any non-Cart input, an Error from the removal
     * included, is replaced by the fixed message error. A missing card or card id returns the
     * removal response unchanged.
     */
    private suspend fun handleDiscountCodeRemoved(cartResponse: CartResponseType): CartResponseType {
        val cart = (cartResponse as? CartResponseType.Cart)?.cart
            ?: return CartResponseType.Error(
                ConfirmationDialogState.Message("Incorrect cart response type returned from removeDiscountItemFromCart")
            )

        if (cart.hasPositiveTotalAmount() && cart.selectedPaymentMethods.isEmpty())  {
            val defaultCard = getInitialCardToCart(cart)

            defaultCard?.let { card ->

                val defaultCardId = card.id ?: return cartResponse

                val defaultCartResponse = consPlatClient.addPaymentMethod(cartId, defaultCardId)
                return convertResponse(defaultCartResponse)

            }
        }

        return cartResponse
    }

    /**
     * Encodes the class instance id and the location id in two parallel IO requests, each in its
     * own new CoroutineScope. A failed encoding only leaves its entry out of standardIdData, while
     * a thrown exception surfaces through awaitAll. Afterwards it may create a cart, then adds the
     * class instance to cartId.
     */
    private suspend fun initializeCartFromClassEntity(initializeCartValues: CartInitValues.ClassEntity): CartResponseType {

        // Filled from parallel requests, so the list is synchronized.
        val standardIdData: MutableList<StandardIdData> = java.util.Collections.synchronizedList(mutableListOf())
        val encodedDataList = listOf(
            CoroutineScope(Dispatchers.IO).async {
                val result = consPlatClient.encodeToStandardId(
                    initializeCartValues.classEntity.classInstance.siteId,
                    StandardIdRequest.ClassInstance(initializeCartValues.classEntity.classInstance.id.toString())
                )
                if (result is NetworkResult.Success) standardIdData.add(result.value)
                result
            },
            CoroutineScope(Dispatchers.IO).async {
                val result = consPlatClient.encodeToStandardId(
                    initializeCartValues.classEntity.classInstance.siteId,
                    StandardIdRequest.Location(initializeCartValues.classEntity.locationId.toString())
                )
                if (result is NetworkResult.Success) standardIdData.add(result.value)
                result
            }
        )
        // Both requests must finish before the list is searched; otherwise the slower request's
        // result could still be missing.
        encodedDataList.awaitAll()

        // Without a location id the existing cart is used
        standardIdData.firstOrNull {
            it.sourceKey == StandardIdSourceKeys.LOCATION.key
        }?.standardId?.let { standardIdForLocation ->
            val cartResponse = consPlatClient.createCart(standardIdForLocation)
            val createCartResponseType = convertResponse(cartResponse)
            val createdCartId = (createCartResponseType as? CartResponseType.Cart)?.cart?.id
            cartId = createdCartId ?: return CartResponseType.Error(
                ConfirmationDialogState.Message("Unable to create cart")
            )
        }

        // The class instance id is required: without it nothing is added to the cart and the
        // message error is returned.
        val standardIdForServiceInstance = standardIdData.firstOrNull {
            it.sourceKey == StandardIdSourceKeys.CLASS_INSTANCE.key
        }?.standardId ?: return CartResponseType.Error(
            ConfirmationDialogState.Message("Unable to convert standardId for location")
        )

        val addToCartResponse =
            consPlatClient.addClassInstanceToCart(cartId, standardIdForServiceInstance, null, false)

        val addToCartResponseType = convertResponse(addToCartResponse)
        // Any non-Cart result of the add, a network Error included, is replaced by a message
        // error, so the original error detail is not passed on.
        return (addToCartResponseType as? CartResponseType.Cart)?.cart?.let {
            CartResponseType.Cart(it)
        } ?: CartResponseType.Error(
            ConfirmationDialogState.Message("Unable to convert standardId for location")
        )
    }

    /**
     * Creates a cart straight from the given locationId without standard id encoding, stores its
     * id in cartId, then adds the appointment service with staff and start time. If any of
     * locationId, serviceId, staffId or startDateTime is empty, it returns before making any
     * server call.
     */
    private suspend fun initializeCartWithAppointment(initializeCartValues: CartInitValues.AppointmentValues): CartResponseType {

        if (initializeCartValues.locationId.isEmpty() ||
            initializeCartValues.serviceId.isEmpty() ||
            initializeCartValues.staffId.isEmpty() ||
            initializeCartValues.startDateTime.isEmpty()
        ) return CartResponseType.Error(
            ConfirmationDialogState.Message("Error with standard ids")
        )

        val startCartResponse = consPlatClient.createCart(initializeCartValues.locationId)

        val startCartCartType = convertResponse(startCartResponse)

        if(startCartCartType !is CartResponseType.Cart) return CartResponseType.Error(
            ConfirmationDialogState.Message("Error: Starting cart")
        )

        val cartIdData = startCartCartType.cart

        cartId = cartIdData.id ?: return CartResponseType.Error(
            ConfirmationDialogState.Message("Error: Cart Id was null")
        )

        // addOnIds is sent as null when the list is empty, never as an empty array. A failed add
        // is reported with a fixed message rather than the network error.
        val addCartItemResponse = consPlatClient.addAppointmentService(
            cartId, initializeCartValues.serviceId, initializeCartValues.staffId, false, initializeCartValues.startDateTime,
            initializeCartValues.addOnIds.takeIf { it.isNotEmpty() }?.toTypedArray(),
        )

        // When a card is attached, the response of addPaymentMethod is what gets returned, so a
        // failed attach returns that error even though the appointment was added.
        return when (val addCartItemCartType = convertResponse(addCartItemResponse)) {
            // As a cart started with a pricing option, it is paid with the card on file until another is chosen;
            // a location that books now and takes payment later gets none, so booking there charges nothing.
            is CartResponseType.Cart -> getInitialCardToCart(addCartItemCartType.cart)?.id
                ?.takeUnless { addCartItemCartType.cart.referenceDetails?.businessLocation?.appointmentBookingConfiguration == AppointmentBookingConfigurationType.BOOK_NOW_PAY_LATER.value }
                ?.let { convertResponse(consPlatClient.addPaymentMethod(cartId, it)) } ?: CartResponseType.Cart(addCartItemCartType.cart)
            else -> CartResponseType.Error(ConfirmationDialogState.Message("Error: Adding appointment cart item"))
        }
    }

    /**
     * Encodes each non-null input among serviceCartId, catalogItem, appointment and the
     * appointment's staff in parallel, one IO request each, through StandardIdRequest.from. A
     * Location id and a PRICING_OPTION id must both come back, or the method returns an error. It
     * then creates the cart, adds the pricing option and attaches the initial card when there is
     * one.
     */
    private suspend fun initializeCartWithConsplatConvertedValues(initializeCartValues: CartInitValues.ConvertedValues): CartResponseType {

        val serviceCartId = initializeCartValues.serviceCartId
        val catalogItem = initializeCartValues.catalogItem
        val appointment = initializeCartValues.appointment
        val staff = initializeCartValues.appointment?.staff

        // Filled from parallel requests, so the list is synchronized.
        val standardIdDataList: MutableList<StandardIdData> = java.util.Collections.synchronizedList(mutableListOf())
        val encodedDataList = listOfNotNull(serviceCartId, catalogItem, appointment, staff).map {
            CoroutineScope(Dispatchers.IO).async {
                val result = consPlatClient.encodeToStandardId(
                    initializeCartValues.siteId,
                    StandardIdRequest.from(it)
                )
                if (result is NetworkResult.Success) standardIdDataList.add(result.value)
                result
            }
        }
        encodedDataList.awaitAll()

        // The location id must be found before createCart; without it there is no cart to add the
        // pricing option to.
        val standardIdForLocation =
            standardIdDataList.firstOrNull { it.sourceKey == "Location" }?.standardId ?: return CartResponseType.Error(
                ConfirmationDialogState.Message("Unable to convert standardId for location")
            )

        val cartResponse = consPlatClient.createCart(standardIdForLocation)

        val createCartResponseType = convertResponse(cartResponse)

        cartId = (createCartResponseType as? CartResponseType.Cart)?.cart?.id ?: return CartResponseType.Error(
            ConfirmationDialogState.Message("Unable to create cart")
        )
        // The timed span covers adding the pricing option and attaching the card. stopTimer is
        // called, and the duration logged, only after a card with an id has been attached.
        MetricsTracker.startTimer(
            System.currentTimeMillis(),
            MetricsName.ADDITIONAL_CONSPLAT_CALLS,
        )

        val standardIdForPricingOption =
            standardIdDataList.firstOrNull { it.sourceKey == StandardIdSourceKeys.PRICING_OPTION.key }?.standardId ?: return CartResponseType.Error(
                ConfirmationDialogState.Message("Unable to convert standardId for location")
            )

        val addToCartResponse = consPlatClient.addCartItem(
            cartId,
            standardIdForPricingOption
        )

        val addToCartResponseType = convertResponse(addToCartResponse)
        val cart = (addToCartResponseType as? CartResponseType.Cart)?.cart ?: return CartResponseType.Error(
            ConfirmationDialogState.Message("Unable to add item to cart")
        )

        val defaultCard = getInitialCardToCart(cart)

        // A card without an id returns the cart as it stands. Otherwise the result of attaching
        // the card is returned, an Error included.
        defaultCard?.let { card ->
            val id = card.id ?: return CartResponseType.Cart(cart)
            val defaultCartResponse = consPlatClient.addPaymentMethod(cartId, id)
            val defaultCartResponseType = convertResponse(defaultCartResponse)
            val elapsed = MetricsTracker.stopTimer(System.currentTimeMillis(), MetricsName.ADDITIONAL_CONSPLAT_CALLS)
            elapsed?.let {
                LogInstrumentation.d("ConsPlatCartService", "Additional ConsPlat calls took: ${it.duration} ms")
            }

            return defaultCartResponseType
        }
        return CartResponseType.Cart(cart)
    }

    /**
     * Polls updateCheckoutStatus for cartId until the status is one of the six stop states or the
     * request limit is reached. Any non-Cart answer ends polling: the first request gives a
     * message error and later ones give a checkout failure.
     */
    private suspend fun pollStateOfCart(): CartResponseType {
        val maxPolls = 10
        val pollingStatesToStopOn = listOf(
            CartStatus.EXPIRED.key,
            CartStatus.ABANDONED.key,
            CartStatus.BOOKING_FAILED.key,
            CartStatus.AUTHORIZATION_CHALLENGED.key,
            CartStatus.PURCHASE_FAILED.key,
            CartStatus.PROCESSING_COMPLETE.key
        )
        var cartResponse = convertResponse(consPlatClient.updateCheckoutStatus(cartId)) as? CartResponseType.Cart
            ?: return CartResponseType.Error(
                ConfirmationDialogState.Message("Unable to fetch cart")
            )
        var counter = 0
        // The first request is made before the loop, and ++counter lets counter values 1 through 9
        // through. That makes ten requests in all with nine 500 ms waits, about 4.5 s. At counter
        // 10 the loop ends, whatever the last status was.
        while (++counter < maxPolls && !pollingStatesToStopOn.contains(cartResponse.cart.status)) {
            delay(500)
            cartResponse = convertResponse(consPlatClient.updateCheckoutStatus(cartId)) as? CartResponseType.Cart
                ?: return CartResponseType.Error(
                    ConfirmationDialogState.Failure(
                        CheckoutFailure.Failed(
                            message = "Unable to fetch cart during checkout polling",
                        )
                    )
                )
        }

        // After polling ends, a status outside the three handled ones becomes a generic Failed
        // error via CartStatus.fromKey.
        return cartStateToResponse(cartResponse)
    }

    /**
     * Resets every per-cart field. A following runCheckout therefore generates a fresh client cart
     * id and calls checkoutCart rather than resumeCheckout.
     */
    private fun clearCartState() {
        cart = null
        cartId = ""
        authorizationChallenged = false
        checkoutClientCartId = null
    }

    /**
     * Single mapping from NetworkResult to CartResponseType, used by every server call here. A
     * CartV2 success is stored in cart before being wrapped, and any other success value becomes a
     * conversion error. A non-NetworkError becomes "Unknown error".
     */
    private fun <T, E : ResultError> convertResponse(response: NetworkResult<T, E>): CartResponseType =
        when (response) {
            is NetworkResult.Error -> when (response.error) {
                is NetworkError.Network, is NetworkError.Timeout, is NetworkError.NoConnection -> CartResponseType.Error(
                    ConfirmationDialogState.Network((response.error as NetworkError))
                )

                is NetworkError.BadRequest -> {
                    val error = (response.error as NetworkError.BadRequest)

                    when {
                        // An expired cart in the error body takes precedence over the error code.
                        // InvalidCartDiscount passes the whole body to the dialog, and any other
                        // bad request is reduced to "Unknown error".
                        error.body.cart?.status == (CartStatus.EXPIRED.key)
                        -> CartResponseType.Error(ConfirmationDialogState.Expired)

                        error.body.errorCode == "InvalidCartDiscount" -> CartResponseType.Error(ConfirmationDialogState.ApiError(errorBody = error.body))

                        else -> CartResponseType.Error(ConfirmationDialogState.Message("Unknown error"))
                    }
                }

                is NetworkError.Auth -> {
                    val auth = (response.error as NetworkError)
                    // Every converted Auth error also issues this event bus request. The returned
                    // error carries the Auth error's message.
                    eventBus.request(::onAuthorizationSucceeded, ::onAuthorizationFailed)
                    CartResponseType.Error(ConfirmationDialogState.Message(auth.message))
                }

                is NetworkError -> CartResponseType.Error(
                    ConfirmationDialogState.Message(
                        (response.error as NetworkError).message
                    )
                )

                else -> CartResponseType.Error(ConfirmationDialogState.Message("Unknown error"))
            }
            is NetworkResult.Success ->
                (response.value as? CartV2)?.let {
                    // Because the cached cart is updated here, any successful call refreshes what
                    // RemoveGiftCards iterates, including calls whose response the caller later
                    // discards.
                    cart = it
                    CartResponseType.Cart(it)
                } ?: CartResponseType.Error(
                    ConfirmationDialogState.Message(
                        "Unable to convert api response data to CartV2"
                    )
                )
        }


    override suspend fun updateCart(updateCartValues: CartUpdateValues): CartResponseType {
        return cartState
    }

    /**
     * Books a service cart item with a pricing option cart item on the active cart. Cart and Error
     * pass through, and any other response type becomes a message error.
     */
    override suspend fun bookWith(
        serviceCartItemId: String,
        pricingOptionCartItemId: String
    ): CartResponseType {
        val cartResponse = consPlatClient.bookWith(
            cartId,
            serviceCartItemId,
            pricingOptionCartItemId
        )
        val cartType = convertResponse(cartResponse)

        return when (cartType) {
            is CartResponseType.Cart -> CartResponseType.Cart(cartType.cart)
            is CartResponseType.Error -> cartType
            else -> CartResponseType.Error(ConfirmationDialogState.Message("Error: Cart Response Type not support"))
        }
    }

    /**
     * Sends the requests one after another and does not stop on an error. Only the last converted
     * response is returned, so [ok, fail, ok] returns the third Cart and the failure is not
     * reported. An empty list returns the message error.
     */
    override suspend fun bookWithMultiples(bookWithRequestList: List<BookWithRequest>): CartResponseType {

        var cartResponse: CartResponseType? = null

        bookWithRequestList.forEach {
            val serviceCartItemId = it.serviceCartItemId
            val pricingOptionCartItemId = it.pricingOptionCartItemId
            val response = consPlatClient.bookWith(
                cartId,
                serviceCartItemId,
                pricingOptionCartItemId
            )
            cartResponse = convertResponse(response)
        }

        return cartResponse ?: CartResponseType.Error(
            ConfirmationDialogState.Message(
                "Error: Cart Response Type not support"
            )
        )
    }

    /**
     * RemovePaymentMethod always calls the server. With furtherProcessingRequired the converted
     * result is dropped and Empty is returned, though a successful response has still refreshed
     * cart. Any other CartAction besides the two handled ones gets an error.
     */
    override suspend fun removePaymentMethodFromCart(
        removePaymentMethodValues: CartAction,
        furtherProcessingRequired: Boolean
    ): CartResponseType {

        val changePaymentMt = Mutex()

        when (removePaymentMethodValues) {

            is CartAction.RemovePaymentMethod -> {

                var removePaymentMethodFromCartResponse: CartResponseType? = convertResponse(
                    consPlatClient.removePaymentMethod(
                        cartId,
                        removePaymentMethodValues.paymentMethodId
                    )
                )

                if (furtherProcessingRequired) {
                    removePaymentMethodFromCartResponse = null
                }

                return removePaymentMethodFromCartResponse ?: CartResponseType.Empty()
            }

            is CartAction.RemoveGiftCards -> {

                var cartResponse: CartResponseType? = null

                // Removes each gift card of the cached cart in order and keeps only the last
                // response. The job is joined at once, so the caller resumes only after every
                // removal has finished. No cached cart, or no gift cards, gives the error below.
                val job = CoroutineScope(Dispatchers.IO).launch {
                    cart?.giftCards?.forEach {
                        val giftCardId = it.id ?: ""

                        val removePaymentMethodFromCartResponse = consPlatClient.removeGiftCard(cartId, giftCardId)

                        cartResponse = convertResponse(removePaymentMethodFromCartResponse)
                    }
                }

                job.join()

                return cartResponse ?: CartResponseType.Error(
                    ConfirmationDialogState.Message(
                        "Unable to remove gift card from cart"
                    )
                )
            }

            else -> return CartResponseType.Error(
                ConfirmationDialogState.Message(
                    "Incorrect parameters passed into removePaymentMethodFromCart"
                )
            )
        }
    }


    /**
     * Only RemoveDiscountAction.Discount is accepted. After removeDiscount the response goes
     * through handleDiscountCodeRemoved, which may attach a card again.
     */
    override suspend fun removeDiscountItemFromCart(removeDiscountValues: RemoveDiscountAction): CartResponseType {

        if (removeDiscountValues !is RemoveDiscountAction.Discount) return CartResponseType.Error(
            ConfirmationDialogState.Message(
                "Incorrect parameters passed into removeDiscountItemFromCart"
            )
        )

        val removeDiscountCodeFromCartResponse = consPlatClient.removeDiscount(
            cartId,
            removeDiscountValues.code
        )

        val convertedResponse = convertResponse(removeDiscountCodeFromCartResponse)

        return handleDiscountCodeRemoved(convertedResponse)
    }

    /**
     * Only PromoAction.Add is accepted. After addDiscount the response goes through
     * applyDiscountToCart, which may remove a payment method.
     */
    override suspend fun addPromotionalCodeToCart(addPromoValues: PromoAction): CartResponseType {

        if (addPromoValues !is PromoAction.Add) return CartResponseType.Error(
            ConfirmationDialogState.Message(
                "Incorrect parameters passed into addDiscountItemFromCart"
            )
        )

        val discountCode = addPromoValues.code

        val addDiscountCodeToCartResponse = consPlatClient.addDiscount(
            cartId,
            discountCode
        )

        val convertedResponse = convertResponse(addDiscountCodeToCartResponse)

        return applyDiscountToCart(convertedResponse)
    }

    /**
     * Non-Delete actions do nothing. The server delete runs only when deleteFromServer is set, and
     * its result is not checked; local state is cleared either way, so cartId is empty afterwards.
     */
    override suspend fun deleteCart(deleteCartValues: DeleteCartAction) {

        if (deleteCartValues !is DeleteCartAction.Delete) return

        if (deleteCartValues.deleteFromServer)
            consPlatClient.deleteCart(cartId)
        clearCartState()
    }

    /**
     * AddGiftCard adds a gift card by its code, AddPaymentMethod attaches a stored payment method
     * by its id, and any other PromoAction gets an error. Both calls return the converted response
     * as it comes.
     */
    override suspend fun addPaymentMethod(
        addPaymentValues: PromoAction,
        furtherProcessingRequired: Boolean
    ): CartResponseType {

        if (addPaymentValues is PromoAction.AddGiftCard) {

            val gcCode = addPaymentValues.code

            val addGiftCardToCartResponse = consPlatClient.addGiftCard(
                cartId,
                gcCode
            )
            return convertResponse(addGiftCardToCartResponse)
        } else {

            if (addPaymentValues !is PromoAction.AddPaymentMethod) return CartResponseType.Error(
                ConfirmationDialogState.Message(
                    "Incorrect parameters passed into addPaymentMethod"
                )
            )

            val paymentMethodId = addPaymentValues.paymentMethodId

            val addPaymentMethodToCartResponse = consPlatClient.addPaymentMethod(
                cartId,
                paymentMethodId
            )

            return convertResponse(addPaymentMethodToCartResponse)
        }
    }


    /**
     * This when has no else branch, so it must cover every UpdateItemRequestType subtype; a new
     * subtype needs a branch here before this compiles. Check-in methods are sent as an array, or
     * as null when absent.
     */
    override suspend fun updateCartItem(updateItemRequestType: UpdateItemRequestType): CartResponseType {

        val details = when (updateItemRequestType) {
            is UpdateItemRequestType.Update -> updateItemRequestType.details
        }

        val checkInMethods = details.checkInMethods
        val clientCheckInTokens = checkInMethods?.toTypedArray()

        val response = consPlatClient.updateAppointmentService(
            cartId,
            details.cartItemId,
            details.serviceId,
            details.staffId,
            false,
            details.startDateTime,
            clientCheckInTokens,
            details.notes
        )

        return when (val responseType = convertResponse(response)) {
            is CartResponseType.Cart -> CartResponseType.Cart(responseType.cart)
            is CartResponseType.Error -> responseType
            else -> CartResponseType.Error(ConfirmationDialogState.Message("Error: Cart Response Type not support"))
        }
    }

    /**
     * Starts or resumes checkout and requires a Cart back from that call, then returns the outcome
     * of pollStateOfCart. The status in the first response is not used.
     */
    override suspend fun runCheckout(
        checkoutValues: CheckoutRequestType,
    ): CartResponseType {

        if (checkoutValues !is CheckoutRequestType.Checkout)
            return CartResponseType.Error(
                ConfirmationDialogState.Message("Incorrect parameters passed into runCheckout method")
            )

        val initialCheckoutResponse = when {
            !authorizationChallenged -> {
                // One client cart id per cart, kept across retries, so the server can tell a retry
                // from a second purchase.
                val clientCartId = checkoutClientCartId?.takeIf { it.first == cartId }?.second
                    ?: Random.nextInt().toString().also { checkoutClientCartId = cartId to it }
                // Example: with checkoutClientCartId ("A", "123") and cartId "A", "123" is sent
                // again. With cartId "B", a new Random.nextInt string is drawn and the pair
                // becomes ("B", that string).
                consPlatClient.checkoutCart(
                    cartId, checkoutValues.paymentToken,
                    clientCartId,
                )
            }

            else -> {
                // Cleared before resuming, so if resumeCheckout or the polling fails, the next
                // runCheckout sends a new checkoutCart with the same client cart id instead of
                // resuming again.
                authorizationChallenged = false
                consPlatClient.resumeCheckout(cartId)
            }
        }
        // Any failure of the start or resume call is replaced by a generic checkout failure, so
        // the network error detail is dropped.
        val cartResponse = convertResponse(initialCheckoutResponse)
        if (cartResponse !is CartResponseType.Cart) return CartResponseType.Error(
            ConfirmationDialogState.Failure(
                CheckoutFailure.Failed(
                    message = "Unable to checkout cart",
                )
            )
        )
        return pollStateOfCart()
    }

    /**
     * First compares the stored access token with token. If they differ, it builds a new HTTP
     * client and ConsPlatClient and updates token, so every later call uses the new client. It
     * then dispatches on the CartInitValues variant to one of three builders, each of which sets
     * cartId when it gets that far.
     */
    override suspend fun initializeCart(
        initializeCartValues: CartInitValues
    ): CartResponseType {
        //Check for refreshed token
        if (tokenService.getToken()?.accessToken != token?.accessToken) {
            val accessToken = tokenService.getToken()?.accessToken ?: ""
            val refreshToken = tokenService.getToken()?.refreshToken ?: ""
            httpClient = createHttpClient(accessToken, refreshToken)
            consPlatClient =
                ConsPlatClient(httpClient, "8.0.1", ConsPlatClient.ConsplatEnvironment.PRODUCTION)
            token = tokenService.getToken()
        }

        return when (initializeCartValues) {
            is CartInitValues.ConvertedValues -> initializeCartWithConsplatConvertedValues(initializeCartValues)

            is CartInitValues.AppointmentValues -> initializeCartWithAppointment(initializeCartValues)

            is CartInitValues.ClassEntity -> initializeCartFromClassEntity(initializeCartValues)

            else -> CartResponseType.Error(ConfirmationDialogState.Message("Incorrect parameters passed into addPaymentMethod"))
        }
    }

    /**
     * Fetches the cart for the stored cartId. Through convertResponse, a success also refreshes
     * the cached cart.
     */
    override suspend fun getCurrentCart(
        currentCartValues: LastVisitDetails,
        furtherProcessingRequired: Boolean
    ): CartResponseType {

        val getCartResponse = consPlatClient.getCart(
            cartId
        )

        return convertResponse(getCartResponse)
    }

    override suspend fun addClassToCart(
        siteId: String,
        userId: String,
        classId: Long,
        isWaitlisting: Boolean
    ): CartResponseType {
        return cartState
    }

    /**
     * Add adds the item by itemId with its quantity and, when serviceCartItemId is present, books
     * that service line with the pricing option line just added. UpdateAppointment updates an
     * appointment line as updateCartItem does, but returns the converted response as it comes,
     * Processed or AuthChallenge included. Any other variant gets an error.
     */
    override suspend fun addItemToCart(
        addItemValues: AddItemRequestType,
        furtherProcessingRequired: Boolean
    ): CartResponseType {

        if (addItemValues !is AddItemRequestType.Add) {
            if (addItemValues is AddItemRequestType.UpdateAppointment) {
                val details = addItemValues.details
                val response = consPlatClient.updateAppointmentService(
                    cartId,
                    details.cartItemId,
                    details.serviceId,
                    details.staffId,
                    false,
                    details.startDateTime,
                    details.checkInMethods?.toTypedArray(),
                    details.notes
                )
                return convertResponse(response)
            }
            return CartResponseType.Error(ConfirmationDialogState.Message("AddItemRequestType not implemented"))
        }

            // The Add cart item call needs the code
        // The Book with call needs the consplat id for client book with item
        val serviceCodeForAdding = addItemValues.itemId
        val serviceCodeForBooking = addItemValues.serviceCartItemId

        val cartResponse =  consPlatClient.addCartItem(
            cartId,
            serviceCodeForAdding,
            addItemValues.quantity
        )

         return   when(val bookingCartType = convertResponse(cartResponse)) {

                is CartResponseType.Cart -> {

                    // Example: itemId "P1", serviceCartItemId "S9", and the returned cart holds a
                    // pricing option line with pricingOptionId "P1" and cartItemId "C4". bookWith
                    // is then called with "S9" and "C4".
                    if (serviceCodeForBooking == null) return CartResponseType.Cart(bookingCartType.cart)

                    val itemToBook = bookingCartType.cart.items?.find {
                        // The line to book is the pricing option whose pricingOptionId equals the code
                        // just added. With duplicates, the first match is used.
                        it.itemType == CartItem.PRICING_OPTION.value && it.pricingOptionId == serviceCodeForAdding
                    }?.cartItemId ?: return CartResponseType.Error(
                        ConfirmationDialogState.Message(
                            "Failed to find cart item to book with pricing option"
                        )
                    )

                    return when (val response = convertResponse(
                        consPlatClient.bookWith(
                            cartId,
                            serviceCodeForBooking,
                            itemToBook,
                        ),
                    )) {
                        is CartResponseType.Cart -> CartResponseType.Cart(response.cart)
                        is CartResponseType.Error -> response
                        else -> CartResponseType.Error(
                            ConfirmationDialogState.Message(
                                "Failed to book with pricing option"
                            )
                        )
                    }
                }

                is CartResponseType.Error -> bookingCartType

                else -> CartResponseType.Error(ConfirmationDialogState.Message("Error: Cart Response Type not support"))
            }


    }

    /**
     * Removes one line by its cartItemId. Cart and Error pass through, and any other response type
     * becomes a message error.
     */
    override suspend fun removeItemFromCart(removeItemValues: RemoveItemRequestType): CartResponseType {

        if (removeItemValues !is RemoveItemRequestType.Remove)
            return CartResponseType.Error(
                ConfirmationDialogState.Message("RemoveItemRequestType provided not supported")
            )

        val serviceCartId = removeItemValues.cartItemId

        val cartResponse = consPlatClient.removeCartItem(
            cartId, serviceCartId
        )

        return  when(val responseType = convertResponse(cartResponse)) {

            is CartResponseType.Cart -> CartResponseType.Cart(responseType.cart)

            is CartResponseType.Error -> responseType

            else -> CartResponseType.Error(ConfirmationDialogState.Message("Error: Cart Response Type not support"))
        }
    }

    /**
     * Event bus callback that refreshes token and pushes the new tokens into the current
     * httpClient in place, using empty strings when no token is stored. Because token is updated
     * here, initializeCart then sees no change and keeps this client.
     */
    private fun onTokensChanged(o: Any?) {
        token = tokenService.getToken()
        changeAuthTokens(
            httpClient,
            tokenService.getToken()?.accessToken ?: "",
            tokenService.getToken()?.refreshToken ?: ""
        )
    }


    private fun onAuthorizationSucceeded(authToken: AuthToken) {}

    private fun onAuthorizationFailed(error: VolleyError?) {}

}
