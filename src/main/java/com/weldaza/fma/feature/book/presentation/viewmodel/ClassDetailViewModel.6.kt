package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bookingoptions.BookingOptionsState
import bookingrequest.AddClientToClassParams
import bookingrequest.ClassDetailRequest
import breadcrumbs.BreadcrumbStatus
import cartoptions.findLowestPricedOption
import cartoptions.findPassDetailsForCartItem
import cartoptions.getPricingOptionsForCartItem
import cartresponse.BookingFailure
import cartresponse.CartResponseExtractor
import cartresponse.CartResponseType
import cartstore.CartRepository
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.ClassUrlInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.buy.CartPassUtils
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClassPreferences
import com.weldaza.fma.util.Analytics
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.ReservationUseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import purchaseoptions.PricingOptionItem

@Suppress("unused")
class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val classDetailsStateMapper: FlowUseCase<ClassDetailRequest, ClassDetailsState>,
    private val userLoginStatus: GetUserLoginStatus,
    private val addClientToClass: AddClientToClass,
    private val subscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val reservationUseCase: ReservationUseCase,
    private val confirmReservation: ConfirmReservation,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsRepository: FamilyAccountsRepository,
    private val cartRepository: CartRepository,
    private val checkoutInterface: CheckoutCartActions,
    private val selectedIdentityUserId: GetSelectedIdentityUserId,
    private val addClassesToCalendarUseCase: ClassUrlInteractor,
    private val analyticsTracker: ClassPreferences,
    private val guestBookingCoreSetting: GetGuestBookingCoreSetting,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    private val classData = MutableLiveData<ClassEntity>()
    private val enrollmentFlag = MutableLiveData<Boolean>()
    private val navigationEvents = NavigationEventLiveData<ClassActionEvent>()
    private val bookingState2 =
        MutableLiveData<ClassMessage>(null)
    private val isBookButtonEnabled: MediatorLiveData<Boolean> =
        MediatorLiveData<Boolean>()

    private val enabledFlag = MediatorLiveData<Boolean>()

    private val checkedFlag = MediatorLiveData<Boolean>()

    private val isLoading: LiveData<Boolean> = MutableLiveData(false)

    private val uiStateFlow =
        MutableStateFlow<BookingOptionsState.Loaded>(BookingOptionsState.Loaded())
    private val availableClassesState = MutableStateFlow<BookingOptionsState.Other>(
        BookingOptionsState.Other.Loading
    )

    private suspend fun bookClass(currentClassEntity: ClassEntity, siteId: Long) {
        // State is reset before the request so a message from an earlier attempt does not linger
        // if this one succeeds.
        resetState()
        val result = SuspendComposeResult.of(
            execution = { addClientToClass(AddClientToClassParams(currentClassEntity.classId)) }
        )
        if (result is Result2.Success) {
            sendBookClassBreadcrumb(BreadcrumbStatus.success())
            trackReferralInstall()
            Analytics.getInstance().logEvent(
                "CrossRegionalAddClientsToClasses",
                mapOf(
                    "classID" to currentClassEntity.classId
                        .toString()
                )
            )
            // Passing null asks for the whole class list to reload so the new booking shows.
            refreshClassList(null)
        } else if (result is Result2.Failure) {
            sendBookClassBreadcrumb(
                BreadcrumbStatus.failure(),
                "Book class error - ${result.error.message}"
            )
            Analytics.getInstance().logEvent(
                "CrossRegionalAddClientsToClasses",
                mapOf(
                    "classID" to currentClassEntity.classId
                        .toString(),
                    "errorMessage" to result.error.message.toString(),
                    "isWaitList" to (currentClassEntity.status is BookingStatus.Expired).toString()
                )
            )
            // The failure path posts a generic message first, then hands off to enrollment
            // handling, which may offer pick-a-spot when the flag is set; a missing flag counts as
            // false.
            bookingState2.postValue(ClassMessage.Unknown)
            handleEnrollmentResult(
                currentClassEntity.classId,
                siteId,
                enrollmentFlag.value ?: false
            )
        }

        // Loading is finished on both outcomes, including a result that is neither success nor
        // failure.
        onLoadingFinished()
    }

    // Handles cart status and updates the UI accordingly
    private fun handleCartStatus(cartAndStatus: Pair<CartResponseType?, Boolean>) {
        val (updatedClassType, isDuplicateRequest) = cartAndStatus
        // A duplicate request returns before any state change, so a repeated cart response neither
        // refreshes the class nor reopens the options.
        if (isDuplicateRequest) return

        when (updatedClassType) {
            is CartResponseType.Cart -> {
                // A plain cart response refreshes the class already held; with no class loaded yet
                // it does nothing.
                classData.value?.let { refreshSelectedClass(it) }
            }

            else -> {
                // Only the first item keyed as a class instance is used; if the cart has none, or
                // the response yields no cart, nothing is shown.
                updatedClassType?.let { CartResponseExtractor.extractCart(it) }?.let { cart ->
                    val cartItemId = cart.items
                        .firstOrNull { it.idSourceKey == StandardIdSourceKeys.CLASS_INSTANCE.key }
                        ?.id ?: return
                    showCartOptions(cart, cartItemId)
                }
            }
        }
    }

    private suspend fun bookClassFromCartRepository(
        siteId: Long,
        classId: Long,
        isWaitlisting: Boolean
    ) {
        resetState()
        // The booking goes to the selected identity, which may differ from the signed-in user when
        // family accounts are in use.
        val customerId = selectedIdentityUserId().toString()
        // The result arrives later as a cart response rather than from this call.
        checkoutInterface.addClassToCart(siteId.toString(), customerId, classId, isWaitlisting)
    }

    // Handles successful response from the cart repository
    private fun handleClassResponse(updatedClassType: CartResponseType.ClassResponse) {
        sendBookClassBreadcrumb(BreadcrumbStatus.success())
        trackReferralInstall()
        // Navigation carries the updated class; otherwise the class state is reloaded on the io
        // dispatcher so the caller is not blocked.
        if (updatedClassType.shouldNavigate) {
            navigationEvents.postValue(ClassActionEvent.Navigation.Loaded(updatedClassType.classEntity))
        } else {
            viewModelScope.launch(ioDispatcher) { loadClassState(updatedClassType.classEntity) }
        }
    }

    // Both captured conditions must hold
    private fun areBothSet(first: Boolean, second: Boolean): Boolean = first && second

    // Location-gated check-in: flag on, booked, not yet checked in, near the location,
    // and either inside the check-in window or already started
    private fun isCheckInAvailable(
        isBooked: Boolean,
        isCheckedIn: Boolean,
        isNearLocation: Boolean,
        minutesUntilStart: Int,
        checkInWindowMinutes: Int,
        hasStarted: Boolean
    ): Boolean {
        if (DevelopmentFlags.LOCATION_GATED_CONSUMER_CHECK_IN.isEnabled && isBooked && !isCheckedIn && isNearLocation) {
            // The && binds tighter than ||, so a started class passes the time check whatever
            // minutesUntilStart is; a negative minutesUntilStart alone never passes, and with a
            // window of 15, values 0 through 15 pass.
            if (minutesUntilStart >= 0 && minutesUntilStart <= checkInWindowMinutes || hasStarted) {
                return true
            }
        }
        return false
    }

    private fun handleBookingError(updatedClassType: CartResponseType.Error) {
        sendBookClassBreadcrumb(BreadcrumbStatus.failure(), "Booking error - ${updatedClassType.failure}")
        when (updatedClassType.failure) {
            is BookingFailure.Conflict -> bookingState2.postValue(ClassMessage.Unknown)
            is BookingFailure.Capacity -> {
                bookingState2.postValue(ClassMessage.Full)
                (classData.value ?: return).apply {
                    handleEnrollmentResult(
                        classId = classId,
                        siteId = location.siteId,
                        isPickASpotAvailable = enrollmentFlag.value ?: false
                    )
                }
            }

            else -> return
        }
    }

    // Displays available passes and pricing options based on the cart response
    private fun showCartOptions(cart: CartV2, cartItemId: String) {
        val passDetails = findPassDetailsForCartItem(cart, cartItemId)
        val passes =
            if (passDetails.isNotEmpty()) {
                passDetails.map { passDetailItem ->
                    PricingOptionItem(
                        id = passDetailItem.id ?: "",
                        name = passDetailItem.name ?: "",
                        total = passDetailItem.total,
                        totalClassesLeft = passDetailItem.remaining ?: 0,
                        cartItemMetadataId = passDetailItem.cartItemMetadataId,
                        isSelected = false
                    )
                }
            } else {
                null
            }

        val currencyFormat = POSPaymentUtils.getCurrencyFormat()
        val pricingOptions = getPricingOptionsForCartItem(cart, cartItemId)
        val pricingOptionItems =
            if (pricingOptions.isNotEmpty()) {
                pricingOptions.map { option ->
                    PricingOptionItem(
                        id = option.id ?: "",
                        name = option.name ?: "",
                        rate = option.price?.takeIf { it.toDouble() > 0.0 }
                            ?.let { currencyFormat.format(it.toDouble()) },
                        entitlement = option.entitlement,
                        totalClassesLeft = option.remaining ?: 0,
                        isSelected = false
                    )
                }
            } else {
                null
            }

        // Passes take priority over pricing options: when any pass exists the earliest pass is
        // preselected and pricing options are never considered for the default.
        val initSelected = if (passDetails.isNotEmpty()) {
            val earliest = CartPassUtils.findEarliestPass(passDetails)
            // The match is by id, so if the earliest pass is null or its id matches no mapped
            // item, initSelected stays null.
            passes?.firstOrNull {
                it.id == earliest?.id
            }
        } else if (pricingOptions.isNotEmpty()) {
            val lowest = findLowestPricedOption(pricingOptions)
            pricingOptionItems?.firstOrNull {
                it.id == lowest?.id
            }
        } else {
            null
        }
        // The pick-a-spot state is updated only when a default could be chosen; it keeps state,
        // subscriberId and canPurchase from the current loaded state and swaps in the selection.
        uiStateFlow.value.takeIf { initSelected != null }?.let {
            setPickASpotState(
                state = it.state,
                subscriberId = it.subscriberId,
                canPurchase = it.canPurchase,
                initSelected,
                false
            )
        }
        // This runs even when nothing was preselected, so empty lists replace any earlier options
        // rather than leaving stale ones.
        setPassesAndPricing(
            passes ?: emptyList(),
            pricingOptionItems ?: emptyList(),
            false
        )
    }
}
