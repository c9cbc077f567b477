/*
 * Loads gym and site settings when the view model is created, then fetches appointment services
 * and exposes them as Loading, Success or Error states through LiveData. Choosing a service clears
 * the previous choice, shows the item with a loading price, and then resolves a standard id and
 * pricing options on the IO dispatcher. A volatile selection token lets each coroutine drop its
 * result once a newer selection has started. Cart data and cart or view events go through the
 * shared cart repository.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import booking.PricingResult
import booking.ServicesResult
import V0.PriceState
import V0.ServiceItem
import V0.ServiceItem2
import V0.ServiceMapper
import V0.ServicesUiState
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentPricingOptions
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentServices
import com.weldaza.fma.feature.book.appointment.domain.model.PendingServiceData
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentCartRepository
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.mindbodyonline.connect.utils.POSPaymentUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import cart.CartResult
import kotlinx.coroutines.flow.first
import n1.CartEvent
import n1.ViewEvent

class BookAppointmentViewModel(
    private val getAppointmentServices: GetAppointmentServices,
    private val getAppointmentPricingOptions: GetAppointmentPricingOptions,
    private val getStandardId: GetStandardId,
    private val getGymSettings: GetGymSettings,
    private val getSiteSettings: GetSiteSettings,
    private val cartRepository: AppointmentCartRepository,
) : ViewModel() {
    /**
     * Exposed exactly as the repository returns it; clearCartEvent sends its Refresh(false) event
     * through the same repository.
     */
    val cartEvents: LiveData<Pair<CartResult, Boolean>> = cartRepository.cartResponses()
    private val _servicesState = MutableLiveData<ServicesUiState>()
    val servicesState: LiveData<ServicesUiState> = _servicesState
    private val _pendingServiceItem = MutableLiveData<ServiceItem2>()
    val pendingServiceItem: LiveData<ServiceItem2> = _pendingServiceItem

    /**
     * Non-null only after the current selection's standard id has resolved; each new selection and
     * clearSelection reset it to null.
     */
    var pendingService: PendingServiceData? = null
    /**
     * Each setPendingService call raises this by one, and its coroutine keeps a copy. For example,
     * choosing A gives token 1 and then choosing B gives token 2; when A's lookup returns, 1 no
     * longer matches 2, so A posts nothing.
     */
    @Volatile
    private var selectionToken = 0
    /**
     * Passed unchanged to getAppointmentServices on every fetch, so a change applies only from the
     * next fetchServices or refresh call.
     */
    var serviceIds: List<Int>? = null

    var cartCount: Int = 0
    var siteSettingEnabled: Boolean = false
    /**
     * These defaults stay in effect until the init coroutine overwrites them, so a selection made
     * earlier uses showQuantity = true.
     */
    var pricingEnabled = true
    var showQuantity = true
    var priceRequired = true


    init {
        // load the settings first, then the services
        viewModelScope.launch(Dispatchers.IO) {
            // Each field comes from its own getGymSettings call; the plain vars are written from
            // the IO thread.
            cartCount = getGymSettings.getGymSettings().itemCount
            pricingEnabled = getGymSettings.getGymSettings().pricingEnabled
            showQuantity = getGymSettings.getGymSettings().showQuantity
            priceRequired = getGymSettings.getGymSettings().priceRequired
            bookingLocked = !getGymSettings.getGymSettings().isOnlineBookingEnabled
            // Becomes true only when bookingWindowDays is above zero; first() suspends until the
            // settings flow emits once.
            siteSettingEnabled = getSiteSettings(Unit).first().bookingWindowDays > 0
            // Called last, so the first services load starts only after every setting above has
            // been read.
            fetchServices()
        }
    }

    /**
     * Holds the inverse of isOnlineBookingEnabled once the settings coroutine has run, and false
     * before that.
     */
    private var bookingLocked = false

    /** Services reload, as on pull to refresh. */
    fun refresh() = fetchServices()

    /**
     * postValue delivers on the main thread later, so this can still read the old state right
     * after fetchServices is called.
     */
    fun isLoading() = _servicesState.value is ServicesUiState.Loading

    /** Whether the cart's appointment names its staff member. */
    fun isStaffSelected() = cartRepository.cart?.items?.any { it.staffId != null } == true

    /** Whether the cart names its location. */
    fun isLocationSelected() = cartRepository.cart?.referenceDetails?.businessLocation != null

    /** The gym takes no online bookings. */
    fun isBookingLocked() = bookingLocked

    /** Forgets the chosen service and the cart's last answer. */
    fun clearSelection() {
        pendingService = null
        clearCartEvent()
    }

    fun clearCartEvent() {
        cartRepository.sendCartEvent(CartEvent.Refresh(false))
    }

    fun fetchServices() {
        // If Success is posted before the main thread handles Loading, observers may get only the
        // later value.
        _servicesState.postValue(ServicesUiState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = getAppointmentServices(serviceIds)) {
                is ServicesResult.Success -> {
                    _servicesState.postValue(ServicesUiState.Success(ServiceMapper.map(result.items)))
                }
                else -> {
                    // Every non-Success result maps to the same Error state and keeps no details
                    // about the failure.
                    _servicesState.postValue(ServicesUiState.Error)
                }
            }
        }
    }

    fun setPendingService(item: ServiceItem) {
        // The event is sent before any lookup, so it fires even for a selection that is later
        // superseded.
        cartRepository.sendViewEvent(ViewEvent.ServiceSelected)
        val token = ++selectionToken
        pendingService = null
        // The shown item with [priceState]; quantity is hidden (null) whenever showQuantity is off, matching pendingService.
        fun postItem(priceState: PriceState) = _pendingServiceItem.postValue(
            ServiceItem2(
                name = item.name,
                quantityVisible = showQuantity,
                quantity = if (showQuantity) item.quantity else null,
                description = item.subtitle,
                priceState = priceState,
            )
        )
        postItem(PriceState.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            // If no standard id is found, the coroutine stops here. The item then shows
            // PriceState.Unavailable and pendingService stays cleared.
            val standardID = getStandardId.fetchStandardId(
                Pair(item.id.toString(), StandardIdSourceKeys.APPOINTMENT_TYPE)
            )
            // The lookup suspends, so the token is checked again before any state is written.
            if (token != selectionToken) return@launch
            if (standardID == null) {
                postItem(PriceState.Unavailable)
                return@launch
            }
            pendingService = PendingServiceData(
                serviceName = item.name,
                serviceId = item.id,
                serviceDescription = item.subtitle,
                quantity = if (showQuantity) item.quantity else null,
                standardId = standardID
            )
            // fetch pricing
            val pricingState = when (val pricingResult = getAppointmentPricingOptions(standardID.getStandardId())) {
                is PricingResult.Success -> {
                    // A null result gives Unavailable, and a total of exactly 0.0 gives None. A
                    // non-null, non-zero total, for example 25.0 with three pricing items, gives
                    // Amount with optionsCount 3, as long as POSPaymentUtils.Y() returns a
                    // non-null string.
                    val pricing = calculatePricing(pricingResult.items)
                    if (pricing == null) {
                        PriceState.Unavailable
                    } else if (pricing.total == 0.0) {
                        PriceState.None
                    } else if (pricing.total != null) {
                        val formattedPrice = POSPaymentUtils.Y().format(pricing.total.toDouble())
                        if (formattedPrice != null) {
                            PriceState.Amount(
                                formattedAmount = formattedPrice,
                                optionsCount = pricingResult.items.size
                            )
                        } else {
                            PriceState.Unavailable
                        }
                    } else {
                        // This branch covers a pricing result whose total is null.
                        PriceState.Unavailable
                    }
                }
                else -> PriceState.Unavailable
            }
            // The second post replaces the Loading placeholder with the same fields plus the
            // resolved price.
            if (token != selectionToken) return@launch
            postItem(pricingState)
        }
    }
}
