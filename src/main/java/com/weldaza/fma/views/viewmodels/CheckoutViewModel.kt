/*
 * Drives a checkout screen: it picks which of two cart services, CONNECT or CONS_PLAT, the item is
 * bought on, loads the payment configuration and the cart, and maps each cart update into separate
 * UI state flows for discount, gift card, account, payment header, totals, line items, profile and
 * summary. Cart updates come from the cart service's LiveData through a forever observer.
 * handleCartAndStatusUpdate first swaps the domain interactor, mapper and analytics logger if the
 * service type has changed, then refreshes the state flows and stops performance metrics. Clicks
 * arrive through selectionClicked, which calls the current interactor or starts a standard or
 * third-party checkout, and one-off outcomes go out as CheckoutViewEvent values on a shared flow.
 * initialize must run after construction to set the item being bought and start the per-user
 * loading.
 */
package com.weldaza.fma.views.viewmodels

import analytics.AnalyticsManager
import analytics.AnalyticsValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import cartutils.CartTypeChecks
import checkoutanalytics.CheckoutOutcome
import checkoutdata.CartActions
import checkoutdata.CartContext
import checkoutdata.CartError
import checkoutdata.CartFailure
import checkoutdata.CartLoadState
import checkoutdata.CartRequest
import checkoutmodel.CartResponseExtractor
import checkoutmodel.CartResponseType
import checkoutmodel.LastVisitDetails
import cart.getItemsByType
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.StandardIdSourceKeys
import checkoutdata.CartUiModels
import checkoutdata.CartUiModels.CartDiscountUi
import checkoutdata.CartUiModels.CartLineItemsUi
import checkoutdata.CartUiModels.CartPaymentDetailsUi
import checkoutdata.CartUiModels.CartPaymentMethodUi
import checkoutdata.CartUiModels.CartSummaryDetailsUi
import checkoutdata.CartUiModels.CartSummaryUi
import checkoutdata.CartUiModels.CartTotalsUi
import checkoutdata.CartUiModels.CartUiModelItem
import checkoutdata.CartUiModels.CheckoutHeaderDetails
import checkoutdata.CartUiModels.CheckoutLocation
import checkoutdata.CartUiModels.CheckoutProfileInfo
import checkoutdata.TransactionResult
import cart.summary.CartMapper
import cart.summary.CartResponseMapper
import checkoutviewdata.ConsPlatCartMapper
import checkoutviewdata.SelectedPayment
import com.weldaza.fma.Application
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.core.feature.analytics.BreadCrumbErrorTypes
import com.weldaza.fma.core.feature.analytics.metrics.AdditionalValuesKeys
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.isPositive
import com.weldaza.fma.feature.checkout.CartServiceType
import com.weldaza.fma.feature.checkout.interfaces.CheckoutAnalyticsLogger
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartService
import com.weldaza.fma.feature.checkout.interfaces.ConnectCartDomainInteractor
import com.weldaza.fma.feature.checkout.interfaces.ConnectCheckoutAnalyticsLogger
import com.weldaza.fma.feature.checkout.interfaces.ConsplatCartDomainInteractor
import com.weldaza.fma.feature.checkout.interfaces.ConsplatCheckoutAnalyticsLogger
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyCheckoutConfig
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyContactInfo
import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentHandler
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import result.Result
import com.weldaza.fma.model.LocationMBOSettings
import com.weldaza.fma.util.POSCache
import com.weldaza.fma.views.POSSelectPaymentsActivity
import com.mindbodyonline.android.api.sales.model.payments.CartPaymentItem
import com.mindbodyonline.android.api.sales.model.payments.PaymentConfiguration
import com.mindbodyonline.android.api.sales.model.payments.PaymentMethod
import com.mindbodyonline.android.api.sales.model.pos.cart.Cart
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import com.mindbodyonline.android.api.sales.model.pos.packages.CatalogPackage
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.mindbodyonline.connect.utils.awaitVolleyRequest
import helpers.safeLet
import java.math.BigDecimal
import java.text.NumberFormat
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import metrics.MetricsTracker
import network.ApiManager
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Only these three dependencies are passed in; the cart service, the user view model and the
 * client profile lookup are resolved lazily through Koin when first used.
 */
class CheckoutViewModel(
    private val siteSettings: GetSiteSettings,
    private val selectedConnectUserId: GetSelectedConnectUserId,
    private val thirdPartyPaymentHandler: ThirdPartyPaymentHandler
) : ViewModel() {

    /**
     * Latest response of the base cart type, stored by handleCartAndStatusUpdate before it
     * branches; runCheckout, getCartId and the analytics calls read it, and it stays null until
     * the first such response arrives.
     */
    private var cartResponse: CartResponseType.CartResponseTypeBase? = null

    /**
     * Filled from the selected connect user id in init and parsed with toIntOrNull for the logger,
     * so a non-numeric id reaches the logger as null.
     */
    private var locationIdString: String? = null
    /**
     * Site locale tag, read once in init; LocationMBOSettings.getLocale turns it into the logger's
     * locale.
     */
    private var localeTag: String? = null
    /**
     * Maps cart responses to UI models and must match the cart service type, so it is rebuilt
     * whenever that type changes; reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewDataFactory: CartMapper
    /**
     * Null until configureAnalyticsLogger or switchCartServiceType creates a logger, so every log
     * call here goes through a safe call.
     */
    private var checkoutHandler: CheckoutAnalyticsLogger? = null

    // Payment method of the cart when it was saved; an unchanged method is not logged again
    private var lastPaymentMethod: PaymentMethod? = null
    /**
     * True when the saved cart had no selected method; trackPaymentMethod then logs whatever
     * method the next cart selects.
     */
    private var lastMethodWasNull: Boolean = false

    /**
     * Job of the checkout in progress; a Checkout click starts nothing new while it is active.
     */
    @Volatile
    private var checkoutJob: Job? = null
    /**
     * Makes trackCheckoutOpened log the checkout start at most once per view model.
     */
    private var checkoutStarted = false

    /**
     * Each of these flows backs one section of the screen and is merged into uiStateFlow; a
     * StateFlow does not emit an update equal to its current value.
     */
    private val summaryState = MutableStateFlow(CartDiscountUi())
    private val giftCardState = MutableStateFlow(CartPaymentDetailsUi())
    private val accountState = MutableStateFlow(CartPaymentMethodUi())
    /**
     * The payment header starts with cart refresh allowed.
     */
    private val cartState = MutableStateFlow(CheckoutHeaderDetails(isRefreshCartEnabled = true))
    private val totalsState = MutableStateFlow(CartTotalsUi())

    /**
     * Holds the line items that updateLineItems maps from each cart.
     */
    private val paymentStatusState = MutableStateFlow(CartLineItemsUi())
    /**
     * Profile picture and name of the selected user, written by updateProfileInfo.
     */
    private val userDisplayState = MutableStateFlow(CheckoutProfileInfo())

    /**
     * Summary view data: mapViewData output for each cart, or an Error model set by a third-party
     * payment callback.
     */
    private val viewDataState: MutableStateFlow<CartSummaryUi> =
        MutableStateFlow(CartSummaryUi.Default())

    /**
     * The merge collects all eight state flows only while at least one collector is subscribed.
     * The first collector receives every current value; a later one, with replay 0, sees only
     * changes made after it subscribed. When the last collector leaves, collection stops and the
     * next collector again gets every current value.
     */
    private val uiStateFlow: SharedFlow<CartUiModels> =
        merge(
            summaryState,
            giftCardState,
            accountState,
            cartState,
            totalsState,
            paymentStatusState,
            userDisplayState,
            viewDataState
        ).shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)
    /**
     * Payment header alone, handed out by getPaymentMethodFlow under the same sharing rules as
     * uiStateFlow.
     */
    private val cartFlow =
        cartState.shareIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    /**
     * Starts true, so the screen shows loading until the first cart status reports otherwise.
     */
    private val loadingState = MutableStateFlow(true)
    private val loadingStateFlow = loadingState.asStateFlow()

    /**
     * No replay and no buffer: emit suspends until every current collector has taken the event,
     * and an event emitted with no collector is lost. Non-suspending code here therefore emits
     * from a launched coroutine.
     */
    private val eventFlow = MutableSharedFlow<CheckoutViewEvent>()
    private val eventsFlow = eventFlow.asSharedFlow()

    /**
     * Lazy, but init reaches it through initializeViewDataFactory and cartAndStatus, so it is
     * resolved during construction.
     */
    private val cartServiceProvider: CheckoutCartActions by KoinJavaComponent.inject(CheckoutCartActions::class.java)
    /**
     * Read once from the selected location; while it is null there is no gift card lookup, no
     * promo code action, no payment configuration load and no third-party checkout.
     */
    private val siteId = Application.instance.settings.selectedLocation.siteId?.toInt()
    private val locationSettings = Application.instance.settings.selectedLocation

    /**
     * Assigned in callbacks by initializePaymentConfigurationAndCart and by addNewPaymentMethod;
     * until the first success, tax-inclusive pricing counts as false.
     */
    private var paymentConfiguration: PaymentConfiguration? = null
    /**
     * Reload started after a card is added; createIntentForSelectPaymentsActivity joins it so the
     * POS cache gets the reloaded configuration.
     */
    private var paymentConfigurationReload: Job? = null
    /**
     * Set by initialize from its catalog values; each initialize call sets at most one of
     * catalogItem and catalogPackage, and both go into the cart requests.
     */
    private var catalogItem: CatalogItem? = null
    private var catalogPackage: CatalogPackage? = null

    /**
     * Checkout item from initialize: its item type picks the cart service and the analytics item
     * type, and its appointment or class fields give the item name.
     */
    private var checkoutParams: CheckoutCartItem? = null

    private val userViewModel: UserViewModel by KoinJavaComponent.inject(UserViewModel::class.java)
    /**
     * Selected family account user from userFlow; its identityUserId is the client id on cart
     * requests, promo codes and checkout.
     */
    private var userIdentityState: FamilyAccountUser? = null

    // The client's name, email and phone from their profile, for third-party payments; null until loaded.
    private val clientProfile: GetSelectedSubscriberClientProfile by KoinJavaComponent.inject(GetSelectedSubscriberClientProfile::class.java)
    private var contactInfo: ThirdPartyContactInfo? = null

    /**
     * Starts as the CONNECT interactor; it is replaced when a cart update reports another service
     * type, or when a CONS_PLAT context is set in initializePaymentConfigurationAndCart.
     */
    private var cartDomainInteractor: CheckoutCartService = ConnectCartDomainInteractor()

    /**
     * Shadow copies of the three payment option models, one of each type. Every replacement keeps
     * its type, so indexOfFirst always finds a slot, and updatePaymentOptionsEnabled compares
     * against these copies.
     */
    private val paymentMethodItems: MutableList<CartUiModelItem> =
        mutableListOf(CartDiscountUi(), CartPaymentDetailsUi(), CartPaymentMethodUi())

    /**
     * Every cart status pair that ignoreFirst lets through goes to handleCartAndStatusUpdate.
     */
    private val cartObserver = Observer<Pair<CartResponseType?, Boolean>> { cartAndStatus ->
        handleCartAndStatusUpdate(cartAndStatus)
    }

    /**
     * Kept as a field so onCleared removes the observer from the same LiveData it was added to.
     */
    private lateinit var cartAndStatusUpdates: LiveData<Pair<CartResponseType?, Boolean>>

    /**
     * Pairs each selected user with the matching flag update.
     */
    private val userFlow: Flow<Pair<FamilyAccountUser, Boolean>> =
        userViewModel.selectedUser.asFlow().filterNotNull().zip(
            userViewModel.familyAccountsEnabled.asFlow()
        ) { selectedUser, isMyFamily ->
            selectedUser to isMyFamily
        }

    /**
     * Formats every gift card, account and available amount shown here, and getCurrencyFormatter
     * hands the same instance to the screen.
     */
    private val currencyFormatter: NumberFormat = POSPaymentUtils.getCurrencyFormatter()

    /**
     * The third-party callbacks and the mapper are set before the observer is attached, because
     * handling a cart update reads viewDataFactory.
     */
    init {
        configureAPMs()
        initializeViewDataFactory()
        // Only a value the source already held is dropped.
        // observeForever has no lifecycle owner, so onCleared must remove this observer.
        cartAndStatusUpdates = ignoreFirst(cartServiceProvider.cartAndStatus())
        cartAndStatusUpdates.observeForever(cartObserver)
        // The locale is read once. The collect then keeps running while the user id flow stays
        // open, and each emitted id refreshes the logger's location.
        viewModelScope.launch {
            val settings = siteSettings()
            localeTag = settings.locale
            selectedConnectUserId().collect { connectUserId ->
                locationIdString = connectUserId?.id
                configureAnalyticsLogger()
            }
        }
    }

    /**
     * Logs the selected method of the stored CartSuccess cart, with a success or failure outcome,
     * unless it equals the method saved by saveCurrentPaymentMethod. Example: saved method A and
     * the cart still on A logs nothing; the cart now on method B logs B. A cart with no selected
     * method logs nothing. The method comes from the stored response, while the argument, when
     * non-null, is the response passed to the logger.
     */
    private fun trackPaymentMethod(cartResponse: CartResponseType.CartResponseTypeBase?, success: Boolean) {
        val currentResponse = this.cartResponse
        if (currentResponse is CartResponseType.CartSuccess) {
            val method = CartTypeChecks.selectedPaymentMethod(currentResponse.cart)
            val finalMethod = method?.takeUnless { it == lastPaymentMethod && !lastMethodWasNull }
            finalMethod?.let {
                checkoutHandler?.logPaymentMethod(
                    cartResponse ?: this.cartResponse,
                    it.name,
                    if (success) CheckoutOutcome.success else CheckoutOutcome.failure
                )
            }
        }
    }

    /**
     * Refreshes payments, totals, discount and summary from a cart; the two cart kinds read
     * payments differently, and each branch maps the summary view data last.
     */
    private fun updateCartDependentFlows(cartResponse: CartResponseType) {
        when (cartResponse) {
            is CartResponseType.CartSuccess -> {
                val payments = cartResponse.cart.payments
                updateConnectPayments(payments.toList())
                updateTotals(cartResponse)
                updateSummaryFlow(cartResponse)
                viewDataState.update { viewDataFactory.mapViewData(cartResponse) }
            }

            is CartResponseType.Cart -> {
                updateTotals(cartResponse)
                updateSummaryFlow(cartResponse)
                updateConsplatPayments(cartResponse)
                viewDataState.update { viewDataFactory.mapViewData(cartResponse) }
            }

            is CartResponseType.Error -> {
                // no-op
            }

            else -> {
                // Any other response type only writes a debug log, and the section flows keep
                // their previous values.
                Timber.tag("CheckoutViewModel").d("CartResponseType not handled in updateCartDependentFlows: %s", cartResponse)
            }
        }
    }

    /**
     * With a remaining balance, the gift card section first shows the available amount and is
     * marked refreshing, then the interactor refreshes the gift card; without one, only the
     * refresh runs. An amount equal to BigDecimal.ZERO is shown as null rather than as a formatted
     * zero.
     */
    private fun applyGiftCard() {
        if (cartDomainInteractor.hasRemainingBalance()) {
            val value = cartDomainInteractor.getAvailableAmount("GiftCard")
            val formatted = value.takeUnless { it == BigDecimal.ZERO }?.let { currencyFormatter.format(it) }
            giftCardState.update { CartPaymentDetailsUi(errorToDisplay = formatted, isRefreshing = true) }
        }
        cartDomainInteractor.refreshGiftCard()
    }

    /**
     * Maps CONNECT payment items into the gift card, account and header sections, then shows
     * available amounts for options not yet applied and syncs the enabled flag. A locked payment
     * change disables every option.
     */
    private fun updateConnectPayments(payments: List<CartPaymentItem>) {
        val isEnabled = !cartDomainInteractor.isPaymentChangeLocked()

        // The first list holds items whose method is not a gift card; gift cards and items with no
        // method go to the second list, and the null ones are filtered out below.
        val (cartPaymentItems, giftCardItems) = payments.partition {
            it.paymentMethod?.isGiftCard == false
        }

        // Example: gift card consumptions of 10.00 and 5.50 sum to 15.50, which is shown
        // formatted; a missing amount counts as zero, and a total equal to BigDecimal.ZERO leaves
        // the gift card section unchanged.
        val totalGiftCardAmount =
            giftCardItems.filter { it.paymentMethod != null }.fold(BigDecimal.valueOf(0)) { acc, item ->
                acc + (item.consumption.amount ?: BigDecimal.ZERO)
            }.takeUnless { it == BigDecimal.ZERO }

        totalGiftCardAmount?.let { amount ->
            giftCardState.update {
                CartPaymentDetailsUi(
                    errorToDisplay = currencyFormatter.format(amount),
                    isRefreshing = false,
                    isEnabled = isEnabled
                )
            }
        }

        // Credit card and alternate payments set the header through the mapper, account payments
        // fill the account section, and any other method is ignored; when several items match, the
        // last one wins.
        for (pmItem in cartPaymentItems.filter { it.paymentMethod != null }) {
            val paymentMethod = pmItem.paymentMethod!!
            when {
                paymentMethod.isCreditCard || paymentMethod.isAlternatePayment -> {
                    cartState.update {
                        viewDataFactory.mapPaymentMethod(
                            SelectedPayment.PaymentItem(
                                pmItem
                            )
                        )
                    }
                }

                paymentMethod.isAccount -> {
                    accountState.update {
                        CartPaymentMethodUi(
                            paymentMethod.paymentMethodTypeId.toString(),
                            currencyFormatter.format(pmItem.consumption.amount),
                            false,
                            isEnabled
                        )
                    }
                }
            }
        }

        // With no card payment the header only controls refresh: while the cart is not paid in
        // full, both refresh actions follow hasRemainingBalance, and once it is paid in full the
        // gift card refresh is turned off.
        if (!cartDomainInteractor.hasCardPayment()) {
            if (!cartDomainInteractor.isPaidInFull()) {
                cartState.update {
                    CheckoutHeaderDetails(
                        isRefreshCartEnabled = cartDomainInteractor.hasRemainingBalance(),
                        isRefreshGcEnabled = cartDomainInteractor.hasRemainingBalance()
                    )
                }
            } else {
                cartState.update {
                    CheckoutHeaderDetails(isRefreshGcEnabled = false)
                }
            }
        }

        if (cartDomainInteractor.shouldShowAvailableAmounts()) {
            showAvailableAmounts()
        }

        // Only an account that is neither refreshing nor applied gets its available amount shown;
        // marking it refreshing keeps later cart updates from doing this again until a model
        // without the flag replaces it.
        val activeAccount = accountState.value
            .takeUnless { it.isRefreshing }
            ?.takeUnless { cartDomainInteractor.isAccountApplied() }

        if (activeAccount != null) {
            val newItem = activeAccount.copy(
                errorToDisplay = getAvailableAmountText("Account"),
                isRefreshing = true
            )
            // The shadow list and the flow are written together, so updatePaymentOptionsEnabled
            // compares against the model that is shown.
            paymentMethodItems[paymentMethodItems.indexOfFirst { it is CartPaymentMethodUi }] = newItem
            accountState.value = newItem
        }

        // Same rule for the gift card, keyed on whether a gift card is applied.
        val activeGiftCard = giftCardState.value
            .takeUnless { it.isRefreshing }
            ?.takeUnless { cartDomainInteractor.isGiftCardApplied() }

        if (activeGiftCard != null) {
            val newItem = activeGiftCard.copy(
                errorToDisplay = getAvailableAmountText("GiftCard"),
                isRefreshing = true
            )
            paymentMethodItems[paymentMethodItems.indexOfFirst { it is CartPaymentDetailsUi }] = newItem
            giftCardState.value = newItem
        }

        // Runs last, so the enabled flag is applied to the models just stored in
        // paymentMethodItems.
        updatePaymentOptionsEnabled(isEnabled)
    }

    /**
     * Does for the CONS_PLAT cart what updateConnectPayments does for CONNECT, and returns at once
     * when the response holds no such cart.
     */
    private fun updateConsplatPayments(cartResponse: CartResponseType) {
        val cartV2 = CartResponseExtractor.consplatCart(cartResponse) ?: return
        val isEnabled = !cartDomainInteractor.isPaymentChangeLocked()
        if (cartV2.payments.isNotEmpty()) {
            cartState.update {
                viewDataFactory.mapPaymentMethod(
                    SelectedPayment.ConsplatCart(cartV2)
                )
            }
        } else {
            // With no payments, both refresh actions are on only for a positive amount due: 12.50
            // turns them on, while 0.00 or missing totals turn them off.
            cartState.update {
                CheckoutHeaderDetails(
                    isRefreshCartEnabled = cartV2.totals?.amountDue?.toDouble()
                        ?.let { it > 0 } == true,
                    isRefreshGcEnabled = cartV2.totals?.amountDue?.toDouble()
                        ?.let { it > 0 } == true
                )
            }
        }
        // The gift card model is always replaced from the mapper; the account is replaced only
        // when the mapper returns one.
        giftCardState.update {
            viewDataFactory.mapGiftCard(cartResponse).copy(isEnabled = isEnabled)
        }
        viewDataFactory.mapAccount(cartResponse)?.let { accountUi ->
            accountState.update {
                accountUi.copy(isEnabled = isEnabled)
            }
        }
    }

    /**
     * A null discount mapping keeps the previous discount state.
     */
    private fun updateSummaryFlow(cartResponse: CartResponseType) {
        val uiDetails = viewDataFactory.mapDiscount(cartResponse) ?: return
        summaryState.update {
            uiDetails
        }
    }

    /**
     * Adds the method to the payment configuration when one is loaded, and to the interactor only
     * when it is the CONNECT one.
     */
    private fun addPaymentMethod(paymentMethod: PaymentMethod) {
        paymentConfiguration?.addPaymentMethod(paymentMethod)
        (cartDomainInteractor as? ConnectCartDomainInteractor)?.addPaymentMethod(paymentMethod)
    }

    /**
     * Line item mapping depends on the checkout type, and the mapper gets null when there are no
     * checkout params.
     */
    private fun updateLineItems(cartResponse: CartResponseType) {
        val lineItems: CartLineItemsUi = viewDataFactory.mapLineItems(checkoutParams?.checkoutType, cartResponse)
        paymentStatusState.update { lineItems }
    }

    /**
     * The logger is refreshed first, so the start event carries the item type set by initialize.
     */
    private fun trackCheckoutOpened() {
        if (checkoutStarted.not()) {
            configureAnalyticsLogger()
            checkoutHandler?.logCheckoutStarted(cartResponse)
            checkoutStarted = true
        }
    }

    /**
     * For each of the three options whose flag differs, writes a copy with the new flag into the
     * shadow list and the matching flow; options that already match are left alone, so their flows
     * do not emit.
     */
    private fun updatePaymentOptionsEnabled(isEnabled: Boolean) {
        paymentMethodItems.forEachIndexed { index, item ->
            if (item.isEnabled != isEnabled) {
                when (item) {
                    is CartDiscountUi -> {
                        val newItem: CartDiscountUi = item.copy(isEnabled = isEnabled)
                        paymentMethodItems[index] = newItem
                        summaryState.update { newItem }
                    }

                    is CartPaymentDetailsUi -> {
                        val newItem: CartPaymentDetailsUi = item.copy(isEnabled = isEnabled)
                        paymentMethodItems[index] = newItem
                        giftCardState.update { newItem }
                    }

                    is CartPaymentMethodUi -> {
                        val newItem: CartPaymentMethodUi = item.copy(isEnabled = isEnabled)
                        paymentMethodItems[index] = newItem
                        accountState.update { newItem }
                    }
                }

            }
        }
    }

    /**
     * Only a CartSuccess cart with service fees is checked. It logs one breadcrumb when the
     * service fee flag is off and another when the total is below zero, and both can fire for the
     * same cart.
     */
    private fun checkServiceFees(cartResponseType: CartResponseType.CartResponseTypeBase?) {
        if (cartResponseType is CartResponseType.CartSuccess) {
            val cart = cartResponseType.cart
            if (!cart.serviceFees.isNullOrEmpty()) {
                if (!DevelopmentFlags.ENABLE_SERVICE_FEE_LOGIC.isEnabled()) {
                    checkoutHandler?.logBreadCrumb(cartResponse, BreadCrumbErrorTypes.SERVICE_FEE_DISABLED)
                }
                // takeIf yields null unless the total is negative, so a missing total logs
                // nothing.
                if (cart.totals?.total?.takeIf { it < BigDecimal.ZERO } != null) {
                    checkoutHandler?.logBreadCrumb(cartResponse, BreadCrumbErrorTypes.NEGATIVE_CART_TOTAL)
                }
            }
        }
    }

    /**
     * Totals depend on tax-inclusive pricing, which is read as false until the payment
     * configuration has loaded.
     */
    private fun updateTotals(cartResponse: CartResponseType) {
        val cartTotalsUi = viewDataFactory.mapTotals(
            cartResponse,
            paymentConfiguration?.isTaxInclusivePricing ?: false
        )
        totalsState.update {
            cartTotalsUi
        }
    }

    /**
     * The first call creates the logger for the current service type; later calls push the latest
     * locale, location, item type and site into the existing logger. An unrecognised service type
     * leaves the logger null.
     */
    private fun configureAnalyticsLogger() {
        when (checkoutHandler) {
            null -> {
                checkoutHandler = when (cartServiceProvider.cartServiceType()) {
                    CartServiceType.CONNECT -> ConnectCheckoutAnalyticsLogger(
                        localeTag?.let { LocationMBOSettings.getLocale(it) },
                        locationIdString?.toIntOrNull(),
                        checkoutParams?.itemType,
                        siteId
                    )

                    CartServiceType.CONS_PLAT -> ConsplatCheckoutAnalyticsLogger(
                        localeTag?.let { LocationMBOSettings.getLocale(it) },
                        locationIdString?.toIntOrNull(),
                        checkoutParams?.itemType,
                        siteId
                    )

                    else -> null
                }
            }

            else -> {
                checkoutHandler?.setLocale(localeTag?.let { LocationMBOSettings.getLocale(it) })
                checkoutHandler?.setLocationId(locationIdString?.toIntOrNull())
                checkoutHandler?.setItemType(checkoutParams?.itemType)
                checkoutHandler?.setSiteId(siteId)
            }
        }
    }

    /**
     * Called when the cart service reports another type than the interactor. It replaces the
     * interactor, mapper and logger together so all three match; an unrecognised type keeps all
     * three.
     */
    private fun switchCartServiceType() {
        val iCartServiceType = cartServiceProvider.cartServiceType()
        when (iCartServiceType) {
            CartServiceType.CONNECT -> {
                cartDomainInteractor = ConnectCartDomainInteractor()
                viewDataFactory = CartResponseMapper()
                checkoutHandler = ConnectCheckoutAnalyticsLogger(
                    localeTag?.let { LocationMBOSettings.getLocale(it) },
                    locationIdString?.toIntOrNull(),
                    checkoutParams?.itemType,
                    siteId
                )
            }

            CartServiceType.CONS_PLAT -> {
                cartDomainInteractor = ConsplatCartDomainInteractor()
                viewDataFactory = ConsPlatCartMapper()
                checkoutHandler = ConsplatCheckoutAnalyticsLogger(
                    localeTag?.let { LocationMBOSettings.getLocale(it) },
                    locationIdString?.toIntOrNull(),
                    checkoutParams?.itemType,
                    siteId
                )
            }

            else -> {}
        }
        // The item name is set again on the mapper, which may be a new instance.
        viewDataFactory.setItemName(getItemName())
    }

    /**
     * Shows available amounts for a gift card and an account that are neither applied nor
     * refreshing; unlike updateConnectPayments, this does not update paymentMethodItems.
     */
    private fun showAvailableAmounts() {
        if (!cartDomainInteractor.isGiftCardApplied() && !giftCardState.value.isRefreshing)
            giftCardState.update {
                it.copy(
                    errorToDisplay = getAvailableAmountText("GiftCard"),
                    isRefreshing = true
                )
            }
        if (!cartDomainInteractor.isAccountApplied() && !accountState.value.isRefreshing)
            accountState.update {
                it.copy(
                    errorToDisplay = getAvailableAmountText("Account"),
                    isRefreshing = true
                )
            }
    }

    /**
     * Creates the mapper when it is unassigned or when its service type differs from the cart
     * service's; otherwise the existing mapper is kept.
     */
    private fun initializeViewDataFactory() {
        val iCartServiceType = cartServiceProvider.cartServiceType()
        if (!::viewDataFactory.isInitialized) {
            createViewDataFactory(this)
        } else if (iCartServiceType != viewDataFactory.cartServiceType()) {
            createViewDataFactory(this)
        }
    }

    /**
     * Same check as initializeViewDataFactory, run for each cart response so the mapper follows a
     * service type change.
     */
    private fun updateViewDataFactory(cartResponse: CartResponseType) {
        val iCartServiceType = cartServiceProvider.cartServiceType()
        if (!::viewDataFactory.isInitialized) {
            recreateViewDataFactory(this, cartResponse)
        } else if (iCartServiceType != viewDataFactory.cartServiceType()) {
            recreateViewDataFactory(this, cartResponse)
        }
    }

    /**
     * For an unrecognised service type it returns before assigning, so viewDataFactory keeps its
     * previous value, or stays unassigned on first use.
     */
    private fun createViewDataFactory(model: CheckoutViewModel) {
        val iCartServiceType = model.cartServiceProvider.cartServiceType()
        model.viewDataFactory = when (iCartServiceType) {
            CartServiceType.CONNECT -> CartResponseMapper()
            CartServiceType.CONS_PLAT -> ConsPlatCartMapper()
            else -> return
        }
        model.viewDataFactory.setItemName(model.getItemName())
    }

    /**
     * Builds the mapper the same way createViewDataFactory does.
     */
    private fun recreateViewDataFactory(model: CheckoutViewModel, cartResponse: CartResponseType) {
        val iCartServiceType = model.cartServiceProvider.cartServiceType()
        model.viewDataFactory = when (iCartServiceType) {
            CartServiceType.CONNECT -> CartResponseMapper()
            CartServiceType.CONS_PLAT -> ConsPlatCartMapper()
            else -> return
        }
        model.viewDataFactory.setItemName(model.getItemName())
    }

    /**
     * Cancels every checkout metric that may be running, so an error or empty cart stops none of
     * them as finished.
     */
    private fun cancelCheckoutMetrics() {
        listOf(
            MetricsName.OPEN_CHECKOUT_REQUEST,
            MetricsName.CHANGE_PAYMENT_METHOD,
            MetricsName.ADD_GC,
            MetricsName.ADD_PROMO_CODE,
            MetricsName.CHECKOUT_STANDARD,
            MetricsName.CHECKOUT_APM
        ).forEach {
            MetricsTracker.cancel(it)
        }
    }

    /**
     * Callbacks in the order passed: a completed third-party payment runs the cart checkout, the
     * next two log a cancelled and a failed checkout, the fourth shows an error summary, and the
     * fifth handles a cancelled web payment.
     */
    private fun configureAPMs() {
        thirdPartyPaymentHandler.configure(
            viewModelScope,
            {
                runCheckout()
            },
            { _ ->
                checkoutHandler?.logCheckoutResult(CheckoutOutcome.cancelled, cartResponse = cartResponse)
            },
            { _ ->
                checkoutHandler?.logCheckoutResult(CheckoutOutcome.failure, cartResponse = cartResponse)
            },
            { code, message ->
                viewDataState.update {
                    // A null message falls back to the alternate payment name.
                    CartSummaryUi.Error(code, message ?: cartDomainInteractor.alternatePaymentName())
                }
            },
            {
                // A cancelled web payment leaves the order unpaid: it is not a completed checkout.
                checkoutHandler?.logCheckoutResult(CheckoutOutcome.cancelled, cartResponse = cartResponse)
                viewModelScope.launch {
                    eventFlow.emit(CheckoutViewEvent.Message(R.string.third_party_payment_cancelled))
                }
            },
            siteId
        )
    }

    /**
     * Only the two supported types query the interactor, and any other type yields no amount text.
     */
    private fun getAvailableAmountText(type: String): String {
        return when (type) {
            in listOf("GiftCard", "Account") -> {
                val amount = cartDomainInteractor.getAvailableAmount(type)
                currencyFormatter.format(amount)
            }

            else -> ""
        }
    }

    /**
     * An appointment comes before a class type, which comes before a class schedule; the chosen
     * branch can still yield a null name.
     */
    private fun getItemName(): String? {
        return when {
            checkoutParams?.appointment != null -> checkoutParams?.appointment?.sessionType?.name
            checkoutParams?.classTypeObject != null -> checkoutParams?.classTypeObject?.name
            checkoutParams?.classSchedule != null -> checkoutParams?.classSchedule?.classDescription?.name
            else -> null
        }
    }

    /**
     * A loading pair only sets the flag and returns, so its cart is not processed. Otherwise the
     * service type is reconciled first, so the interactor, mapper and logger match the response
     * about to be handled.
     */
    private fun handleCartAndStatusUpdate(cartAndStatus: Pair<CartResponseType?, Boolean>) {
        val (cartResult, isLoading) = cartAndStatus

        loadingState.update { isLoading }
        if (isLoading) return

        if (cartServiceProvider.cartServiceType() != cartDomainInteractor.cartServiceType()) {
            switchCartServiceType()
        }

        var errorKey: String? = null
        // The response is stored before branching, so each branch and its analytics calls see it;
        // a response that is not a base type leaves the previous one in place.
        cartResult?.let { h ->
            (h as? CartResponseType.CartResponseTypeBase)?.let { cartResponse = it }
            // Branch order matters: Processed, Error, AuthChallenge and Empty are tested before
            // the broad CartResponseTypeBase case, so any of them that is also a base response
            // skips the cart refresh.
            when (h) {
                is CartResponseType.Processed -> {
                    viewModelScope.launch {
                        eventFlow.emit(CheckoutViewEvent.Loading)
                    }
                    // Stops the first running metric with the checkout marked as completed.
                    stopCheckoutMetric(true)
                }

                is CartResponseType.Error -> {
                    trackPaymentMethod(cartResponse, false)
                    cancelCheckoutMetrics()
                    // A Reason failure gives the analytics key: the error type's key, or the
                    // status and message joined, so status 500 with message x gives "500: x" and a
                    // null status gives "null: x".
                    when (val reason = h.failure) {
                        is CartFailure.Reason -> {
                            errorKey = when (val error = reason.error) {
                                is CartError.Key -> error.errorType.key
                                is CartError.Status -> "${error.status?.value}: ${error.message}"
                            }
                            viewModelScope.launch {
                                eventFlow.emit(CheckoutViewEvent.Error(h))
                            }
                        }

                        is CartFailure.Other -> viewModelScope.launch {
                            eventFlow.emit(CheckoutViewEvent.Other)
                        }

                        else -> viewModelScope.launch {
                            eventFlow.emit(CheckoutViewEvent.Unknown(h))
                        }
                    }
                    // Failure is logged for every kind of error, but only a Reason failure carries
                    // a key.
                    checkoutHandler?.logCheckoutResult(
                        CheckoutOutcome.failure,
                        errorKey,
                        cartResponse
                    )
                }

                is CartResponseType.AuthChallenge -> h.url?.let { url ->
                    viewModelScope.launch { eventFlow.emit(CheckoutViewEvent.Authorization(url)) }
                }

                is CartResponseType.Empty -> {
                    // An empty cart cancels the metrics; the user gets an event only when a
                    // message is present.
                    cancelCheckoutMetrics()
                    h.message?.let {
                        viewModelScope.launch {
                            eventFlow.emit(CheckoutViewEvent.Empty(h.message))
                        }
                    }
                }

                is CartResponseType.CartResponseTypeBase -> {
                    // For a usable cart: fee breadcrumbs, the payment method log, the one-time
                    // open log and the metric stop run before the mapper check and the UI refresh.
                    checkServiceFees(h)
                    trackPaymentMethod(h, true)
                    trackCheckoutOpened()
                    stopCheckoutMetric()
                    updateViewDataFactory(h)
                    updateCartDependentFlows(h)
                    updateLineItems(h)
                }

                else -> cancelCheckoutMetrics()
            }
        }
    }

    /**
     * For each selected user it refreshes the profile, reloads the payment configuration and cart
     * for that user, and looks up contact info; a lookup that is not a success leaves contactInfo
     * null.
     */
    private fun handleSelectedUserUpdate() {
        viewModelScope.launch {
            userFlow.collect { (user, _) ->
                userIdentityState = user
                updateProfileInfo(user)
                loadPaymentConfiguration()
                // The display name is the first and last names joined by a space.
                contactInfo = (clientProfile() as? Result.Success)?.value?.info?.let {
                    ThirdPartyContactInfo(it.email, it.mobilePhone, "${it.firstName} ${it.lastName}")
                }
            }
        }
    }

    private fun <T> ignoreFirst(source: LiveData<T>): MutableLiveData<T> {
        val result = MediatorLiveData<T>()
        // Skips the value the source already holds when observation starts (a cart from before this checkout);
        // a source with no value yet loses nothing, as its first delivery may already be the loaded cart.
        var initial = source.isInitialized
        result.addSource(source) { value ->
            if (initial) initial = false
            else result.value = value
        }
        return result
    }

    private fun startThirdPartyCheckout(config: ThirdPartyCheckoutConfig): Job {
        stopCheckoutMetric(true)
        return thirdPartyPaymentHandler.startCheckout(config)
    }

    /**
     * Nothing is loaded without a site id.
     */
    private fun loadPaymentConfiguration() {
        siteId?.let { initializePaymentConfigurationAndCart(it) }
    }

    /**
     * Chooses the cart context, then requests the payment configuration and starts the matching
     * cart load. The CONS_PLAT context needs a location id and the CONNECT context an identity
     * user id; without them no context is set.
     */
    private fun initializePaymentConfigurationAndCart(siteId: Int) {
        val selectedUser = userViewModel.selectedUser.value
        val isPrimaryUser = selectedUser != null && !selectedUser.isDependent
        // The cart already held by the cart service, when it is a CONS_PLAT cart.
        val heldCart = CartResponseExtractor.consplatCart(cartServiceProvider.cartState.value?.first)
        // Example: item type classType looks for class instance lines; any other type, null
        // included, looks for appointment service lines.
        val heldLine = if (checkoutParams?.itemType == AnalyticsValues.ItemTypes.classType) StandardIdSourceKeys.CLASS_INSTANCE.key else CartItem.APPOINTMENT_SERVICE.value
        // A checkout with no item of its own (the store's Cart button) checks out the cart held.
        val itemInCart = heldCart?.getItemsByType(heldLine)?.isNotEmpty() == true ||
            (checkoutParams?.itemType == null && heldCart != null)
        // The ConsPlat context is used when the cart service's cart already holds the appointment
        // or class being checked out (or the checkout has none), or when both flags are on, the item
        // type is a service, contract or gift card, and the selected user exists and is not a
        // dependent. Otherwise the Connect context is set, and only if an identity user id is present.
        if (cartServiceFor(checkoutParams?.itemType, itemInCart, isConsplatCartEnabled(), isPrimaryUser) == CartServiceType.CONS_PLAT) {
            // Example: an appointment already in the held cart gives CONS_PLAT here even with both
            // flags off.
            safeLet(siteId, locationSettings.locationId) { i, locationId ->
                cartServiceProvider.setCartContext(
                    CartContext.ConsPlat(
                        i,
                        locationId
                    )
                )

                // The interactor is switched only in this branch; the CONNECT branch keeps
                // whatever interactor is set.
                cartDomainInteractor = ConsplatCartDomainInteractor()

            }
        } else {
            safeLet(siteId, userIdentityState?.identityUserId?.value) { i, safeUserId ->
                cartServiceProvider.setCartContext(CartContext.Connect(i, safeUserId))
            }
        }
        // The configuration, billing info and CONNECT cart load run in nested callbacks. A failed
        // configuration request leaves paymentConfiguration unchanged; a failed billing request
        // skips the interactor update and the CONNECT cart load.
        POSPaymentUtils.getPaymentConfiguration(siteId, { paymentConfig ->
            paymentConfiguration = paymentConfig

            // Billing info item ids are assigned to the configuration before it is handed to the
            // interactor.
            ApiManager.getInstance().billingInfoService.getBillingInfo({ items ->
                paymentConfig.assignBillingInfoItemIds(items)
                (cartDomainInteractor as? ConnectCartDomainInteractor)?.let {

                    it.setPaymentConfiguration(paymentConfig)
                    it.accountPaymentMethod()?.let { method ->
                        viewModelScope.launch {
                            accountState.update { account ->
                                account.copy(valueToDisplay = method.paymentMethodTypeId.toString())
                            }
                        }
                    }
                }

                // The CONNECT cart load waits for the configuration and billing info, and the
                // service type is read when the callback runs.
                if (cartServiceProvider.cartServiceType() == CartServiceType.CONNECT) {
                    cartDomainInteractor.loadCart(
                        CartRequest.Connect(
                            merchantId = siteId,
                            clientId = userIdentityState?.identityUserId?.value,
                            catalogItem = this@CheckoutViewModel.catalogItem,
                            catalogPackage = this@CheckoutViewModel.catalogPackage,
                            sessionTypeId = checkoutParams?.appointment?.sessionTypeId
                        )
                    )
                }

            }, { })

        }, { })

        // The ConsPlat load does not wait for the payment configuration request above. A gift card
        // item marks the cart as unavailable instead of loading one; the cart holding the
        // appointment or class is read again rather than replaced.
        if (itemInCart && cartServiceProvider.cartServiceType() == CartServiceType.CONS_PLAT) {
            // The held cart is read again as this checkout's cart.
            cartServiceProvider.getCurrentCart(LastVisitDetails.Default)
        } else if (isConsplatCartEnabled() && cartServiceProvider.cartServiceType() == CartServiceType.CONS_PLAT) {
            safeLet(siteId, locationSettings.locationId) { i, locationId ->
                if (checkoutParams?.itemType == AnalyticsValues.ItemTypes.giftCard) {
                    cartServiceProvider.setCartLoadState(CartLoadState.Unavailable)
                } else {
                    cartDomainInteractor.loadCart(
                        CartRequest.ConsPlat(
                            merchantId = i,
                            locationId = locationId,
                            clientId = userIdentityState?.identityUserId?.value,
                            catalogItem = this@CheckoutViewModel.catalogItem,
                            catalogPackage = this@CheckoutViewModel.catalogPackage
                        )
                    )
                }
            }
        }

    }

    companion object {
        private val consplatItemTypes = setOf(
            AnalyticsValues.ItemTypes.service,
            AnalyticsValues.ItemTypes.contract,
            AnalyticsValues.ItemTypes.giftCard
        )

        /**
         * The cart a checkout's item is bought on. An appointment or a class stays on the cart
         * service's cart when that cart holds it (the appointment summary's, the class screen's), as
         * a checkout with no item stays on the cart held; otherwise the point-of-sale cart sells a
         * pricing option for an appointment and the booking follows the checkout. A service,
         * contract or gift card for the primary user goes on the cart service when both flags are on.
         */
        fun cartServiceFor(itemType: String?, itemInCart: Boolean, consplatEnabled: Boolean, isPrimaryUser: Boolean): CartServiceType =
            when {
                // Example: an appointment in the held cart gives CONS_PLAT; an appointment not in
                // it gives CONNECT whatever the flags are; a null item type follows the same rule.
                itemType == null || itemType == AnalyticsValues.ItemTypes.appointment || itemType == AnalyticsValues.ItemTypes.classType ->
                    if (itemInCart) CartServiceType.CONS_PLAT else CartServiceType.CONNECT
                // Example: a gift card with both flags on for a primary user gives CONS_PLAT; the
                // same gift card for a dependent gives CONNECT.
                consplatEnabled && itemType in consplatItemTypes && isPrimaryUser -> CartServiceType.CONS_PLAT
                else -> CartServiceType.CONNECT
            }
    }

    /**
     * Both the development flag and the product flag must be on.
     */
    private fun isConsplatCartEnabled(): Boolean {
        return DevelopmentFlags.CONSPLAT_CART_P0.isEnabled() && ProductFlags.CONSPLAT_CART_P0.isEnabled()
    }

    /**
     * Checks out only when a cart response exists and no balance remains; otherwise it emits a
     * Checkout event instead.
     */
    private fun runCheckout() {
        val h = cartResponse.takeUnless { cartDomainInteractor.hasRemainingBalance() }
        if (h != null) {
            checkoutHandler?.logCheckoutResult(CheckoutOutcome.started, cartResponse = cartResponse)
            cartDomainInteractor.checkout(h, userIdentityState?.identityUserId?.value)
        } else {
            viewModelScope.launch {
                eventFlow.emit(CheckoutViewEvent.Checkout)
            }
        }
    }

    /**
     * Stops only the first running metric in list order: with ADD_GC and CHECKOUT_STANDARD both
     * running, ADD_GC is stopped and CHECKOUT_STANDARD keeps running. With none running it returns
     * at once.
     */
    private fun stopCheckoutMetric(checkoutCompleted: Boolean = false) {
        val items = listOf(
            MetricsName.OPEN_CHECKOUT_REQUEST,
            MetricsName.CHANGE_PAYMENT_METHOD,
            MetricsName.ADD_GC,
            MetricsName.ADD_PROMO_CODE,
            MetricsName.CHECKOUT_STANDARD,
            MetricsName.CHECKOUT_APM
        )
        val metricsName = items.firstOrNull { MetricsTracker.isRunning(it) } ?: return

        // Every stopped metric carries the checkout type, the service type and the refactored
        // flag; the when adds one more value for each name except CHANGE_PAYMENT_METHOD, and then
        // the metric is logged.
        MetricsTracker.stop(System.currentTimeMillis(), metricsName)?.apply {
            this.addValue(
                AdditionalValuesKeys.CHECKOUT_TYPE.key,
                checkoutParams?.checkoutType?.analyticsValue
            )
            this.addValue(
                AdditionalValuesKeys.CART_SERVICE_TYPE.key,
                cartServiceProvider.cartServiceType().name
            )
            this.addValue(
                AdditionalValuesKeys.IS_CART_REFACTORED.key,
                true
            )
        }?.also { metrics ->
            when (metricsName) {
                MetricsName.OPEN_CHECKOUT_REQUEST -> metrics.addValue(
                    AdditionalValuesKeys.HAS_PAYMENT_METHOD.key,
                    cartDomainInteractor.hasPaymentMethod()
                )

                MetricsName.ADD_GC -> metrics.addValue(
                    AdditionalValuesKeys.IS_VALID.key,
                    cartDomainInteractor.isGiftCardApplied()
                )

                MetricsName.ADD_PROMO_CODE -> metrics.addValue(
                    AdditionalValuesKeys.IS_VALID.key,
                    cartDomainInteractor.appliedPromoCode() != null
                )

                // checkoutCompleted is true only for the Processed response and the third-party
                // start; other stops report false.
                MetricsName.CHECKOUT_APM, MetricsName.CHECKOUT_STANDARD -> metrics.addValue(
                    AdditionalValuesKeys.IS_SUCCESS.key,
                    checkoutCompleted
                )

                else -> {}
            }

            AnalyticsManager.logPerformanceMetric(metricsName, metrics)
        }

    }

    /**
     * A null user clears the picture and name.
     */
    private fun updateProfileInfo(userIdentityState: FamilyAccountUser?) {
        val photoUrl = userIdentityState?.profileImageUrl?.let { Uri.parse(it) }
        val first = userIdentityState?.firstName
        val last = userIdentityState?.lastName

        userDisplayState.update {
            CheckoutProfileInfo(profilePicUrl = photoUrl, firstName = first, lastName = last)
        }
    }

    /**
     * Needs a site id and the card extra, and does nothing without either.
     */
    fun addNewPaymentMethod(addNewPaymentMethodIntent: Intent) {
        safeLet(
            siteId,
            addNewPaymentMethodIntent.getStringExtra("ADD_CARD_EXTRA")
        ) { mid, addCardExtra ->
            cartDomainInteractor.addNewCard(mid, addCardExtra)
            // The payment choices come from the configuration, which is read again with the new card on file; a
            // failed read leaves it as it was.
            paymentConfigurationReload = viewModelScope.launch {
                runCatching {
                    val paymentConfig = awaitVolleyRequest { ok: (PaymentConfiguration) -> Unit, err -> POSPaymentUtils.getPaymentConfiguration(mid, ok, err) }
                    paymentConfig.assignBillingInfoItemIds(awaitVolleyRequest { ok, err -> ApiManager.getInstance().billingInfoService.getBillingInfo(ok, err) })
                    paymentConfiguration = paymentConfig
                    (cartDomainInteractor as? ConnectCartDomainInteractor)?.setPaymentConfiguration(paymentConfig)
                }
            }
        }
    }

    /**
     * Records the selected method of the current CartSuccess cart, or that it has none, for
     * trackPaymentMethod to compare against; other response types leave the saved values as they
     * are.
     */
    fun saveCurrentPaymentMethod() {
        val currentResponse = cartResponse
        if (currentResponse is CartResponseType.CartSuccess) {
            val method = CartTypeChecks.selectedPaymentMethod(
                currentResponse.cart
            )
            this.lastMethodWasNull = method == null
            this.lastPaymentMethod = method
        }
    }

    /**
     * True only for a positive available amount no larger than the amount due: 20 against 30 due
     * is true, while 40 against 30, or 0, is false.
     */
    fun hasUsableGiftCardBalance(): Boolean {
        val amount = cartDomainInteractor.getAvailableAmount("GiftCard")
        val valueToApply =
            amount
                .takeUnless { it <= BigDecimal.ZERO }
        return valueToApply != null && (valueToApply <= (cartDomainInteractor.amountDue()))
    }

    fun resetCart() {
        cartDomainInteractor.resetCart()
    }

    /**
     * For CONS_PLAT the cart is fetched first, with loading shown. Any configuration reload after
     * adding a card is then awaited, so the cache gets the latest configuration and methods before
     * the interactor fills in the rest.
     */
    suspend fun createIntentForSelectPaymentsActivity(context: Context): Intent {
        var cart: Cart? = null
        if (cartServiceProvider.cartServiceType() == CartServiceType.CONS_PLAT) {
            loadingState.update { true }
            cart = cartDomainInteractor.fetchCart(
                siteId ?: 0,
                userIdentityState?.identityUserId?.value ?: ""
            )
            loadingState.update { false }
        }
        paymentConfigurationReload?.join()
        val createPosCache = POSCache()
        createPosCache.setPaymentConfiguration(paymentConfiguration)
        // The payment methods are copied into a new ArrayList for the cache.
        paymentConfiguration?.paymentMethods?.let {
            createPosCache.setPaymentMethods(ArrayList(it))
        }
        cart?.let { createPosCache.setCart(it) }
        cartDomainInteractor.fillPosCache(createPosCache)
        return POSSelectPaymentsActivity.createIntent(context, createPosCache)
    }

    fun getEvents(): SharedFlow<CheckoutViewEvent> = eventsFlow

    /** Set once a checkout with a gift card went ahead; removing the card asks again. */
    var isGiftCardConfirmed = false

    /**
     * The catalog item name comes first, then the package name, then the schedule-based item name.
     */
    val productName: String? get() = catalogItem?.name ?: catalogPackage?.name ?: getItemName()

    /**
     * Pending handler actions are cleared before the action flow is handed out.
     */
    fun getThirdPartyActivityActions(): Flow<(BmaAppCompatActivity) -> Unit> {
        thirdPartyPaymentHandler.clearPendingActions()
        return thirdPartyPaymentHandler.activityActions()
    }

    fun getCurrencyFormatter(): NumberFormat = currencyFormatter

    fun getPaymentConfiguration(): PaymentConfiguration? = paymentConfiguration

    /**
     * Without checkout params, a placeholder with no location and blank texts is returned.
     */
    fun getCheckoutSummaryDetails(context: Context): CartSummaryDetailsUi {
        return checkoutParams?.let { info ->
            viewDataFactory.mapSummaryDetails(
                info,
                context
            )
        } ?: CartSummaryDetailsUi(CheckoutLocation.None, "", "", date = "", time = "")
    }

    fun isLoading(): StateFlow<Boolean> = loadingStateFlow

    fun getPaymentMethodFlow(): SharedFlow<CheckoutHeaderDetails> = cartFlow

    /**
     * Null until a base cart response has arrived.
     */
    fun getCartId(): String? = cartResponse?.let { cartDomainInteractor.getCartId(it) }

    fun getSelectedUserFirstName(): String? = userViewModel.selectedUser.value?.firstName

    fun getUiState(): SharedFlow<CartUiModels> = uiStateFlow

    fun isGiftCardApplied(): Boolean = cartDomainInteractor.isGiftCardApplied()

    /**
     * Removes the forever observer added in init; it holds this view model and has no lifecycle
     * owner to remove it.
     */
    override fun onCleared() {
        cartAndStatusUpdates.removeObserver(cartObserver)
        super.onCleared()
    }

    /**
     * Sets the item being bought from one of three kinds of values, gives the mapper the item
     * name, then starts the per-user loading.
     */
    fun initialize(checkoutInitializerValues: CartInitValues?) {
        when (checkoutInitializerValues) {
            is CartInitValues.CatalogItemValues -> {
                this.catalogItem = checkoutInitializerValues.catalogObject() as? CatalogItem
                this.checkoutParams = checkoutInitializerValues.checkoutCartItem
            }

            is CartInitValues.CatalogPackageValues -> {
                this.catalogPackage = checkoutInitializerValues.catalogObject() as? CatalogPackage
                this.checkoutParams = checkoutInitializerValues.checkoutCartItem
            }

            is CartInitValues.ScheduleValues -> {
                this.checkoutParams = checkoutInitializerValues.checkoutCartItem
            }

            null -> {
                throw NotImplementedError()
            }
        }
        // viewDataFactory must already be assigned by init at this point.
        viewDataFactory.setItemName(getItemName())
        handleSelectedUserUpdate()
    }

    /**
     * Routes screen clicks to the interactor or the cart service; the gift card lookup and the
     * checkout run asynchronously.
     */
    fun selectionClicked(clickActivationType: ClickActivationType) {
        when (clickActivationType) {
            is ClickActivationType.AddGiftCard -> {
                if (siteId != null) {
                    viewModelScope.launch {
                        val code = clickActivationType.giftCardCode ?: ""
                        when (val addGiftCard = cartDomainInteractor.lookupGiftCard(code)) {
                            is TransactionResult.Success -> {
                                val balance = addGiftCard.paymentMethod.balance
                                // The card is added and applied only when message stays null. That
                                // means the card has a positive balance and its type is
                                // supported.
                                val message =
                                    when {
                                        balance == null || !balance.isPositive() ->
                                            R.string.esGiftcardHasBalance

                                        POSPaymentUtils.isGiftCardSupported(
                                            addGiftCard.paymentMethod
                                        ) -> null

                                        else -> R.string.esSaleItemNotEnabled
                                    }
                                if (message != null) {
                                    eventFlow.emit(CheckoutViewEvent.Message(message))
                                }

                                addGiftCard
                                    .takeIf { message == null }
                                    ?.let {
                                        addPaymentMethod(it.paymentMethod)
                                        applyGiftCard()
                                    }

                            }

                            is TransactionResult.Failure -> {
                                // A lookup failure shows a retry message, and other results do
                                // nothing.
                                eventFlow.emit(CheckoutViewEvent.Message(R.string.esCouldNotAddGiftcardTry))
                            }

                            else -> {}
                        }

                    }
                }
            }

            is ClickActivationType.ToggleGiftCard -> {
                // An applied card is removed; otherwise the card is applied.
                if (cartDomainInteractor.isGiftCardApplied()) {
                    cartDomainInteractor.removeGiftCard()
                } else {
                    applyGiftCard()
                }
            }

            is ClickActivationType.PromoCode -> {
                // Without a site id the click does nothing. With a code applied it removes that
                // code; the elvis applies the typed code when appliedPromoCode() is null, or when
                // the removal's own result is null. CONS_PLAT sends only the coupon code, while
                // CONNECT also sends the site and client.
                siteId?.let { siteId ->
                    cartDomainInteractor.appliedPromoCode()?.let {
                        cartDomainInteractor.removePromoCode(userIdentityState?.identityUserId?.value)
                    }
                        ?: cartServiceProvider.applyPromoCode(
                            if (cartServiceProvider.cartServiceType() == CartServiceType.CONS_PLAT)
                                CartActions.ConsPlat(
                                    couponCode = clickActivationType.promoCode
                                )
                            else
                                CartActions.Connect(
                                    merchantId = siteId,
                                    clientId = userIdentityState?.identityUserId?.value,
                                    couponCode = clickActivationType.promoCode
                                )
                        )

                }
            }

            is ClickActivationType.RemovePromoCode -> {
                cartDomainInteractor.removePromoCode(userIdentityState?.identityUserId?.value)
            }

            is ClickActivationType.ToggleAccount -> {
                cartDomainInteractor.toggleAccountPayment()
            }

            is ClickActivationType.Checkout -> {
                // The click is logged even when a checkout is already running.
                checkoutHandler?.logCheckoutClicked(cartResponse)
                // An active checkout job blocks a second start; a finished or missing job allows
                // one.
                if (checkoutJob?.isActive != true) {
                    // Third-party checkout needs an alternate payment type, its name and a site
                    // id. If any of them is null, the inner lets yield null and the run block
                    // starts a standard checkout instead; for example, a type with a null name
                    // gives a standard checkout.
                    cartDomainInteractor.alternatePaymentType()?.let { paymentType ->
                        cartDomainInteractor.alternatePaymentName()?.let { paymentName ->
                            siteId?.let { siteId ->
                                if (DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled()) {
                                    MetricsTracker.start(
                                        System.currentTimeMillis(),
                                        MetricsName.CHECKOUT_APM
                                    )
                                }
                                // Without loaded contact info an empty contact is passed, and a
                                // missing identity id goes through orEmpty.
                                checkoutJob = startThirdPartyCheckout(
                                    ThirdPartyCheckoutConfig(
                                        siteId,
                                        userIdentityState?.identityUserId?.value.orEmpty(),
                                        false,
                                        paymentType,
                                        paymentName,
                                        contactInfo ?: ThirdPartyContactInfo(null, null)
                                    )
                                )
                            }
                        }
                    } ?: run {
                        if (DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled()) {
                            MetricsTracker.start(
                                System.currentTimeMillis(),
                                MetricsName.CHECKOUT_STANDARD
                            )
                        }
                        // The standard path starts no third-party flow, and this job ends when
                        // runCheckout returns.
                        checkoutJob = viewModelScope.launch {
                            runCheckout()
                        }
                    }

                }
            }

            else -> {
                throw NotImplementedError()
            }
        }
    }

    /**
     * Public hook that logs a successful checkout against the stored cart response.
     */
    fun trackCheckoutSuccess() {
        checkoutHandler?.logCheckoutResult(CheckoutOutcome.success, cartResponse = cartResponse)
    }
}
