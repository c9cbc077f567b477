/*
 * Drives the appointment summary screen from the shared checkout cart. Each finished cart response
 * that is a cart gets stored. For every appointment service and add-on it caches the pricing
 * options and passes, preselects one choice, and publishes a Ready summary with line items, the
 * total and the cancellation policy. The user's choices are kept in selectedOptions. The CTA first
 * checks the client's eligibility. It then either checks out directly for book-now-pay-later
 * locations, or sends the chosen passes and purchase options to the cart. While setLoading(true)
 * is in effect, cart updates are ignored. The cart observer lives until onCleared removes it.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appointmentsummary.AppointmentSummaryEvent
import appointmentsummary.AppointmentSummaryViewState
import appointmentsummary.CancellationPolicy
import appointmentsummary.NoteText
import booking.PricingOptionItem
import appointmentsummary.ReadyContent
import appointmentsummary.SummaryDetails
import appointmentsummary.fromValue
import cart.findItemNameByCartItemId
import cart.findLowestPricedOption
import cart.findServiceReferenceById
import cart.getItemsByType
import cart.getPassDetailsForCartItem
import cart.getPricingOptionsForCartItem
import appointmentsummary.SummaryLineItem
import appointmentsummary.SummaryLineItems
import checkoutdata.CartUiModels
import checkoutmodel.AddItemRequestType
import checkoutmodel.AddMultipleItemValues
import checkoutmodel.AppointmentItemDetails
import checkoutmodel.BookWithRequest
import checkoutmodel.CartResponseType
import checkoutmodel.CheckoutRequestType
import checkoutmodel.LastVisitDetails
import checkoutmodel.RemoveAllItemsRequestType
import checkoutmodel.UpdateItemRequestType
import cart.summary.ConsPlatCartSummary
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.buy.CartPassUtils
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.common.text.StringUtils
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.views.viewmodels.CheckoutAppointment
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutNamed
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.Items
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption
import com.lorrenor.consplat.data.enums.AppointmentBookingConfigurationType
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.enums.StandardIdPrefix
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import java.text.NumberFormat
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import booking.PricingData
import timeformat.DateFormatting
import timeformat.TimeFormatters
import app.time.utcToZoneDate

/**
 * Holds the appointment summary state and handles its cart interactions.
 */
class AppointmentSummaryViewModel(
    val cartRepository: CheckoutCartActions,
    private val getGymSettings: GetGymSettings,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo
) : ViewModel() {

    /**
     * Last cart accepted by onCartChanged, and null until one arrives. requestBooking, findItemId,
     * sendBreadcrumb and the cancellation cutoff zone all read it, so they do nothing or yield
     * empty results before the first cart.
     */
    private var cart: CartResponseType.Cart? = null
    val cartLiveData = cartRepository.cartLiveData()

    /**
     * Both visibility flags start true and are replaced once the gym settings load in init, so any
     * reader before then sees true.
     */
    var priceVisible: Boolean = true
    var taxVisible: Boolean = true

    /**
     * Receives the cart paired with a flag; onCartChanged skips every pair whose flag is true.
     */
    private val cartObserver = Observer<Pair<CartResponseType?, Boolean>> { cartAndStatus ->
        onCartChanged(cartAndStatus)
    }
    /**
     * Starts with no location and empty strings until updateCheckoutState replaces it.
     */
    private val mutableCheckoutState = MutableStateFlow(
        CartUiModels.CartSummaryDetailsUi(
            CartUiModels.CheckoutLocation.None, "", "", "", ""
        )
    )
    val checkoutState = mutableCheckoutState.asStateFlow()

    /**
     * Starts as Loading and becomes Ready on the first accepted cart; resetPricingSelection sets
     * it back to Loading.
     */
    private val mutableSummaryState = MutableStateFlow<AppointmentSummaryViewState>(AppointmentSummaryViewState.Loading)
    val summaryState: StateFlow<AppointmentSummaryViewState> = mutableSummaryState.asStateFlow()

    private val mutableNavigationEvent = NavigationEventLiveData<AppointmentSummaryEvent>()
    val navigationEvent: LiveData<AppointmentSummaryEvent> = mutableNavigationEvent

    /**
     * Keyed by cartItemId and written only when the id is absent, so a later cart response never
     * replaces a list already cached. Nothing in this class clears either map.
     */
    private val pricingOptionsByItem = mutableMapOf<String, List<PricingOption>>()
    private val passesByItem = mutableMapOf<String, List<PassDetails>>()

    /**
     * Holds one chosen option per cartItemId. It feeds the total, the line items and the
     * isSelected flags. On the CTA, ids with the PASS prefix become book-with requests and ids
     * with the PURCHASE_OPTION prefix become add-item requests.
     */
    private val selectedOptions = mutableMapOf<String, PricingData>()

    private val currencyFormat: NumberFormat = POSPaymentUtils.getCurrencyFormatter()
    private val checkoutStateMapper: ConsPlatCartSummary = ConsPlatCartSummary()

    /**
     * observeForever is used because a ViewModel has no lifecycle owner, so the matching
     * removeObserver in onCleared is required.
     */
    init {
        cartLiveData.observeForever(cartObserver)
        viewModelScope.launch(Dispatchers.IO) {
            priceVisible = getGymSettings.getGymSettings().priceVisible
            taxVisible = getGymSettings.getGymSettings().taxVisible
        }
    }

    /**
     * Returns null when the cart has no cancellation policy. Otherwise the cutoff is the
     * appointment start, parsed as UTC, minus the cancellation window, shown in the location's
     * time zone. For example, a 15:00 UTC start with a 120-minute window gives 13:00 UTC, then
     * converted to the location zone.
     */
    private fun buildCancellationPolicy(
        cartResponse: CartResponseType.Cart,
        cartAppointment: Items?,
    ): CancellationPolicy? {
        val cancellationPolicy = cartResponse.cart.referenceDetails?.cancellationPolicies?.firstOrNull() ?: return null
        var cutOffDate = ""
        var cutOffTime = ""
        try {
            val locationDate = cartAppointment?.startDateTime?.let {
                // A missing start time leaves locationDate null, so both the cutoff date and time
                // stay empty.
                StringUtils.parseZonedDateTime(it, DateTimeFormatter.ISO_DATE_TIME, timeZone = "UTC")
            }?.minusMinutes(cancellationPolicy.cancellationWindowMinutes?.toLong() ?: 0L)?.let {
                // The zone comes from the stored cart field rather than the parameter. Every
                // caller passes the stored cart, and onCartChanged assigns it before building the
                // summary.
                val localeTimeZone = cart?.cart?.referenceDetails?.location?.localeDetails?.timeZone
                // ZoneId.of throws on a null or unknown zone id; the outer catch then leaves both
                // cutoff strings empty.
                it.withZoneSameInstant(ZoneId.of(localeTimeZone))
            }
            if (locationDate != null) {
                cutOffDate = locationDate.format(TimeFormatters.shortDayMonthDateFormatter())
                // The time is formatted on its own so that a failure keeps the date
                cutOffTime = try {
                    locationDate.format(TimeFormatters.shortTimeFormatter())
                } catch (e: Exception) {
                    ""
                }
            }
        } catch (e: Exception) {
            // Any parse, zone or date-format failure ends with no cutoff date. The time is also
            // empty here, because it is only set after the date succeeded.
            cutOffDate = ""
        }
        // A missing allow-cancel flag counts as false, and fees stay null when absent instead of
        // being formatted.
        return CancellationPolicy(
            allowsClientsToCancelAppointments = cancellationPolicy.allowClientsToCancel ?: false,
            cutOffDate = cutOffDate,
            cutOffTime = cutOffTime,
            lateCancelFee = cancellationPolicy.lateCancelFee?.let { currencyFormat.format(it.toDouble()) },
            earlyCancelFee = cancellationPolicy.earlyCancelFee?.let { currencyFormat.format(it.toDouble()) }
        )
    }

    /**
     * Runs for one item type. Items without a cartItemId are skipped. The mapped result is not
     * read by the callers, since the work is the writes into the three maps. A preselection is
     * made only when the item has none yet. It is the earliest pass when any passes exist, and
     * otherwise the lowest-priced purchase option. For example, an item with two passes and three
     * options starts on the earlier pass.
     */
    private fun cacheItemOptions(cartResponse: CartResponseType.Cart, itemType: String): List<Unit> {
        val items = getItemsByType(cartResponse.cart, itemType)
        return items.mapNotNull { item ->
            val cartItemId = item.cartItemId
            val options = cartItemId?.let { getPricingOptionsForCartItem(cartResponse.cart, it) } ?: emptyList()
            val passes = cartItemId?.let { getPassDetailsForCartItem(cartResponse.cart, it) } ?: emptyList()
            cartItemId?.let {
                if (!pricingOptionsByItem.containsKey(it)) {
                    pricingOptionsByItem[it] = options
                }
                if (!passesByItem.containsKey(it)) {
                    passesByItem[it] = passes
                }
                if (!selectedOptions.containsKey(it)) {
                    if (passes.isNotEmpty()) {
                        // If findEarliestPass yields null, the item is left with no selection and
                        // the options are not tried.
                        val earliestPass = CartPassUtils.findEarliestPass(passes)
                        earliestPass?.let { pass ->
                            selectedOptions[it] = fromPassDetails(pass)
                        }
                    } else {
                        val lowestOption = findLowestPricedOption(options)
                        lowestOption?.let { option ->
                            selectedOptions[it] = fromPricingOption(option)
                        }
                    }
                }
            }
        }
    }

    /**
     * The total sums the price of every selected option, with a missing price counting as 0. For
     * example, selections priced 25.0, null and 10.0 total 35.0, then currency-formatted.
     */
    private fun updateSummaryState(cartResponse: CartResponseType.Cart) {
        val totalPrice = selectedOptions.values.fold(0.0) { acc, option ->
            acc + (option.price ?: 0.0)
        }
        // Build summary details
        val cartAppointment = cart?.cart?.let { getItemsByType(it, CartItem.APPOINTMENT_SERVICE.value) }?.firstOrNull()
        mutableSummaryState.update {
            // The location's policy text is shown only when it is not blank. The CTA is hidden for
            // book-now-pay-later locations, and line items list services before add-ons.
            AppointmentSummaryViewState.Ready(
                ReadyContent(
                    noteText = NoteText.Note(
                        text = cartAppointment?.notes,
                    ),
                    summaryDetails = SummaryDetails(
                        cancellationPolicy = buildCancellationPolicy(
                            cartResponse = cartResponse,
                            cartAppointment
                        ),
                        description = cartResponse.cart.referenceDetails?.location?.cancellationPolicy?.takeIf { it.trim().isNotEmpty() }
                    ),
                    totalPrice = currencyFormat.format(totalPrice),
                    items = SummaryLineItems(
                        buildSummaryItems(cartResponse, CartItem.APPOINTMENT_SERVICE.value) +
                            buildSummaryItems(cartResponse, CartItem.APPOINTMENT_ADDON.value)
                    ),
                    isCtaAvailable = isBookNowPayLater().not()
                )
            )
        }
    }

    private fun addPricingOptionsToCart() {
        // Selections whose ids have neither prefix, or null ids, are sent nowhere. Each purchase
        // option is added with quantity 1.
        val cartBookWith = selectedOptions
            .filterValues { it.id?.startsWith(StandardIdPrefix.PASS.prefix) == true }
            .map { (itemId, pricing) ->
                BookWithRequest(itemId, pricing.id.orEmpty())
            }

        val addItems = selectedOptions
            .filterValues { it.id?.startsWith(StandardIdPrefix.PURCHASE_OPTION.prefix) == true }
            .map { (itemId, pricing) ->
                AddItemRequestType.Add(pricing.id.orEmpty(), itemId, 1)
            }

        // Book-with requests go out before the purchase, and a single batch carries all purchase
        // options.
        viewModelScope.launch {
            if (cartBookWith.isNotEmpty()) cartRepository.addBookWith(cartBookWith)
            // When nothing is purchased the cart is read again, since no add-to-cart response will
            // arrive to signal that it is ready for checkout.
            if (addItems.isNotEmpty()) {
                cartRepository.addToCart(AddMultipleItemValues.Items(addItems))
            } else cartRepository.getCurrentCart(LastVisitDetails.Default)
        }
    }

    private fun requestBooking() {
        // Nothing happens before a cart is stored.
        cart?.run {
            // Checking out with nothing paid books the appointment; the location takes payment later.
            cartRepository.runCheckout(CheckoutRequestType.Checkout(""))
        }
    }

    /**
     * Items lacking a serviceId or a matching service reference are dropped from the summary.
     * Add-ons are shown with a leading "+ ".
     */
    private fun buildSummaryItems(
        cartResponse: CartResponseType.Cart,
        itemType: String
    ): List<SummaryLineItem> {
        val items = getItemsByType(cartResponse.cart, itemType)
        return items.mapNotNull { item ->
            val serviceId = item.serviceId ?: return@mapNotNull null
            val service = findServiceReferenceById(cartResponse.cart, serviceId) ?: return@mapNotNull null

            val cartItemId = item.cartItemId
            val selectedOption = cartItemId?.let { selectedOptions[it] }
            val serviceName = if (itemType == CartItem.APPOINTMENT_ADDON.value) {
                "+ ${service.name.orEmpty()}"
            } else {
                service.name.orEmpty()
            }

            SummaryLineItem(
                name = serviceName,
                cartItemId = cartItemId ?: "",
                selectedOptionName = selectedOption?.name,
                selectedOptionsCount = cartItemId?.let { 
                    (pricingOptionsByItem[it]?.size ?: 0) + (passesByItem[it]?.size ?: 0) 
                } ?: 0,
                selectedOptionPrice = selectedOption?.price?.let { currencyFormat.format(it) } ?: "",
                selectedOptionIsPass = selectedOption?.isPass ?: false
            )
        }
    }

    /**
     * Formats a date that is less than a month away; returns null for any other date.
     */
    private fun formatNearDate(dateText: String): String? {
        // A text that does not parse leaves date null, so the function returns null.
        val date = StringUtils.parseLocalDate(
            date = dateText,
            formatter = TimeFormatters.dateFormatter()
        )
        // This is the calendar period from today to the date, as years, months and days.
        val difference = date?.let { LocalDate.now().until(it) }
        return date
            ?.takeIf {
                difference?.run {
                    // A date 20 days ahead (P20D) passes, while one month and two days ahead
                    // (P1M2D) fails on months. A past date within a month also passes, since its
                    // negative days are below 31.
                    days < 31 && months == 0 && years == 0
                } == true
            }
            ?.let {
                DateFormatting.formatLocalDate(it, TimeFormatters.localDateFormatter())
            }
    }

    /**
     * Handle cart state changes
     */
    private fun onCartChanged(cartAndStatus: Pair<CartResponseType?, Boolean>) {
        // A pair flagged true is skipped without touching the stored cart or the state.
        if (cartAndStatus.second) { return }

        // Responses that are not a cart leave the previous cart and summary as they were.
        val newCart = cartAndStatus.first as? CartResponseType.Cart ?: return
        // While the CTA work runs, the cart responses it causes are not turned into a summary. The
        // stored cart and caches also stay as they were.
        if (mutableSummaryState.value is AppointmentSummaryViewState.ContinueLoading) return

        // The order matters: the cart field must be set first, and the caches filled before the
        // summary, because updateSummaryState and buildCancellationPolicy read both.
        this.cart = newCart
        cacheItemOptions(newCart, CartItem.APPOINTMENT_SERVICE.value)
        cacheItemOptions(newCart, CartItem.APPOINTMENT_ADDON.value)
        updateSummaryState(newCart)
    }

    fun setLoading(isLoading: Boolean) {
        mutableSummaryState.update {
            // Only a shown summary starts loading and only a loading one ends; any other state is
            // kept (the screen clears loading on every navigation event).
            if (isLoading) {
                (it as? AppointmentSummaryViewState.Ready)?.let { ready -> AppointmentSummaryViewState.ContinueLoading(ready.content) } ?: it
            } else {
                (it as? AppointmentSummaryViewState.ContinueLoading)?.let { loading -> AppointmentSummaryViewState.Ready(loading.content) } ?: it
            }
        }
    }

    /**
     * The note is saved on the first appointment service item only, using the cart held by the
     * repository's LiveData rather than the stored field. Nothing is sent when no such item
     * exists. Missing item fields are sent as empty strings.
     */
    fun saveNote(note: String) {
        mutableSummaryState.update {
            // Clears the note shown in the summary until the cart answers with the saved note; a
            // summary not shown yet is left as it is.
            (it as? AppointmentSummaryViewState.Ready)?.let { ready -> AppointmentSummaryViewState.Ready(ready.content.copy(noteText = NoteText.Empty)) } ?: it
        }

        // Get cart item ID for saving note
        val cartAppointmentItem = (cartRepository.cartLiveData().value?.first as? CartResponseType.Cart?)
            ?.run { cart.let { getItemsByType(it, CartItem.APPOINTMENT_SERVICE.value) } }
            ?.firstOrNull()
        val cartAddonItems = (cartRepository.cartLiveData().value?.first as? CartResponseType.Cart?)
            ?.run { cart.let { getItemsByType(it, CartItem.APPOINTMENT_ADDON.value) } }
            ?.mapNotNull(Items::serviceId) ?: emptyList()

        cartAppointmentItem?.let {
            cartRepository.updateCartItem(
                UpdateItemRequestType.Update(
                    AppointmentItemDetails(
                        cartItemId = it.cartItemId.orEmpty(),
                        serviceId = it.serviceId.orEmpty(),
                        staffId = it.staffId.orEmpty(),
                        startDateTime = it.startDateTime.orEmpty(),
                        notes = note,
                    )
                )
            )
        }
    }

    /**
     * Replaces the checkout summary with one built from the appointment's session type name. That
     * appointment is derived from the given cart and duration.
     */
    fun updateCheckoutState(cart: CartV2, duration: Int?, context: Context) {
        mutableCheckoutState.update {
            checkoutStateMapper.getSummaryDetails(
                CheckoutCartItem(
                    checkoutType = CheckoutType.APPOINTMENT,
                    itemType = AnalyticsEvents.ScreenNames.Appointment,
                    appointment = CheckoutAppointment(
                        CheckoutNamed(CartPassUtils.buildAppointment(cart, true, true, duration)?.sessionType?.name)
                    )
                ),
                context
            )
        }
    }

    /**
     * Returns null before any cart is stored.
     */
    fun findItemId(cartItemId: String): String? {
        return cart?.cart?.let { 
            findItemNameByCartItemId(it, cartItemId)
        }
    }

    override fun onCleared() {
        // Without this call the repository's LiveData would keep the observer, and with it this
        // ViewModel, after the screen is gone.
        cartRepository.cartLiveData().removeObserver(cartObserver)
        super.onCleared()
    }

    /**
     * Returns an empty list for unknown ids. Each pass is priced at zero, and its expiry is shown
     * only when it is within a month, as formatNearDate decides.
     */
    fun getPassOptions(cartItemId: String): List<PricingOptionItem> {
        val passes = passesByItem[cartItemId] ?: return emptyList()
        return passes.map { pass ->
            PricingOptionItem(
                id = pass.id ?: "",
                name = pass.name ?: "",
                price = currencyFormat.format(0.0),
                priceComment = pass.expirationDate?.let { formatNearDate(it) },
                creditsUsed = pass.creditsUsed ?: 0,
                creditsRemaining = pass.creditsRemaining,
                isSelected = selectedOptions[cartItemId]?.id == pass.id
            )
        }
    }

    /**
     * An option without a price shows an empty price string, and an unknown id yields an empty
     * list.
     */
    fun getPricingOptions(cartItemId: String): List<PricingOptionItem> {
        val options = pricingOptionsByItem[cartItemId] ?: return emptyList()
        return options.map { option ->
            PricingOptionItem(
                id = option.id ?: "",
                name = option.name ?: "",
                price = option.price?.let { currencyFormat.format(it.toDouble()) } ?: "",
                durationType = fromValue(option.durationType),
                expires = option.expires,
                creditsUsed = option.creditsUsed ?: 0,
                isSelected = selectedOptions[cartItemId]?.id == option.id
            )
        }
    }

    /**
     * The check reads the stored cart's location booking configuration.
     */
    fun isBookNowPayLater(): Boolean {
        val bookingConfigurationType = cart?.cart?.referenceDetails?.location?.appointmentBookingConfiguration
        return bookingConfigurationType == AppointmentBookingConfigurationType.BOOK_NOW_PAY_LATER.value
    }

    /**
     * The breadcrumb is logged only once a cart is stored. Loading is switched on here and not
     * switched off in this method. Eligibility results are checked in order: failure shows an
     * error, then not-allowed blocks, then missing fields report as not eligible. So a blocked
     * client never reaches the missing-fields event.
     */
    fun onCtaClick() {
        sendBreadcrumb(
            name = AnalyticsEvents.ActionNames.Cta.value,
            type = BreadcrumbType.INTERACTION,
            action = if(isBookNowPayLater()) AnalyticsEvents.EventNames.PayLater else AnalyticsEvents.EventNames.Book
        )
        viewModelScope.launch {
                setLoading(true)
                val interactorResult = SuspendComposeResult.of {
                    getSubscriberClientHasRequiredInfo.eligibility()
                }
                when(interactorResult) {
                    is Result2.Failure -> mutableNavigationEvent.postValue(AppointmentSummaryEvent.ShowError(interactorResult.error))
                    is Result2.Success -> {
                        val subscriberResult = interactorResult.value
                        if(!subscriberResult.isAllowed) {
                            mutableNavigationEvent.postValue(AppointmentSummaryEvent.Blocked(subscriberResult.message))
                            return@launch
                        }
                        if(!subscriberResult.isEligible) {
                            mutableNavigationEvent.postValue(AppointmentSummaryEvent.NotEligible(subscriberResult.missingFields))
                            return@launch
                        }

                        // Book-now-pay-later checks out with nothing paid. Otherwise the chosen
                        // passes and options go to the cart.
                        if(isBookNowPayLater()) requestBooking() else addPricingOptionsToCart()
                    }
                }
            }
    }

    /**
     * Acts only when the repository's current cart holds pricing option items. It sets Loading
     * rather than ContinueLoading, so onCartChanged accepts the next cart. With the selections
     * cleared, that cart triggers a fresh preselection. The cached option and pass lists are kept.
     */
    fun resetPricingSelection() {
        val getCartResponse = { cartRepository.cartLiveData().value?.first as? CartResponseType.Cart? }

        val cartAppointmentItem = getCartResponse()
            ?.run { cart.let { getItemsByType(it, CartItem.PRICING_OPTION.value) } }

        if(cartAppointmentItem.isNullOrEmpty()) return
        mutableSummaryState.update { AppointmentSummaryViewState.Loading }
        // The choices made for the cancelled checkout go too, so the cart's next answer preselects again.
        selectedOptions.clear()
        cartRepository.removeAllItemsFromCart(RemoveAllItemsRequestType.Confirmed)
    }

    /**
     * The id's prefix decides which cache is searched. An unknown id or prefix leaves the
     * selection unchanged, but the summary is still rebuilt when a cart is stored.
     */
    fun selectPricingOption(cartItemId: String, pricingOptionId: String) {
        if (pricingOptionId.startsWith(StandardIdPrefix.PURCHASE_OPTION.prefix)) {
            pricingOptionsByItem[cartItemId]?.firstOrNull { it.id == pricingOptionId }?.let {
                selectedOptions[cartItemId] = fromPricingOption(it)
            }
        } else if (pricingOptionId.startsWith(StandardIdPrefix.PASS.prefix)) {
            passesByItem[cartItemId]?.firstOrNull { it.id == pricingOptionId }?.let {
                selectedOptions[cartItemId] = fromPassDetails(it)
            }
        }
        cart?.let { updateSummaryState(it) }
    }

    /**
     * Sends a breadcrumb to New Relic
     * @param name Name of the breadcrumb
     * @param type Type of the breadcrumb
     * @param action The action that triggered the breadcrumb
     * @param status Optional status of the operation
     * @param errorMessage Optional error message
     */
    fun sendBreadcrumb(
        name: String,
        type: BreadcrumbType,
        action: String? = null,
        status: String? = null,
        errorMessage: String? = null
    ) {
        // No breadcrumb is logged while no cart is stored.
        val cartResponse = this.cart?.cart ?: return
        val getCartAppointmentItem = {
            getItemsByType(cartResponse, CartItem.APPOINTMENT_SERVICE.value).firstOrNull()
        }

        val cartAppointmentItem = getCartAppointmentItem()

        // The appointment's UTC start is converted to a date in the location's zone. The result is
        // null when the start or the zone is missing.
        val getAppointmentDate: () -> LocalDate? = {
            val dateTime = cartAppointmentItem?.run { startDateTime }
            val userTimeZone = cart?.run { cart.referenceDetails?.location?.localeDetails?.timeZone }
            if (dateTime != null && userTimeZone != null) {
                utcToZoneDate(dateTime, userTimeZone)
            } else {
                null
            }
        }

        AnalyticsLogger.logBreadcrumb(
            name = name,
            type = type,
            action = action,
            status = status,
            errorMessage = errorMessage,
            bookingChannel = cartAppointmentItem?.run {
                // The booking channel is the name of the service group of the appointment's
                // service.
                serviceId?.run {
                    findServiceReferenceById(cartResponse, this)?.serviceGroup?.name
                }
            },
            appointmentDay = getAppointmentDate.invoke()?.run {
                // The weekday is lowercased, for example "monday".
                dayOfWeek.name.lowercase()
            },
            isBringingFriends = false,
            waivedConsent = cartAppointmentItem?.run {
                // This is true exactly when the appointment has non-empty notes.
                notes
            }?.run { isNotEmpty() } ?: false,
            addOnsCount = getItemsByType(cartResponse, CartItem.APPOINTMENT_ADDON.value).size,
            daysAppointmentIsAway = getAppointmentDate.invoke()?.run {
                // Whole days from today, also across the year's end.
                java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), this).toInt()
            }
        )
    }
}
