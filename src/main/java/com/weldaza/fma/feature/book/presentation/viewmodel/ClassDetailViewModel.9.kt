package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.UserSettings
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.functional.Result
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.Analytics
import com.weldaza.fma.util.ClassPreferences
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.mindbodyonline.pickaspot.domain.ReservationId
import com.mindbodyonline.pickaspot.domain.SpotId
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.ui.result.ReservationResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import bookingoptions.BookingOptionsState
import cancelclass.CancelClassRequest
import cart.CartResponseExtractor
import cart.CartResponseType
import confirmation.ConfirmationDialogState
import dateformat.DateFormats
import deeplink.DeepLinkRepository

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val requiredInfoUseCase: GetSubscriberClientHasRequiredInfo,
    private val confirmReservation: ConfirmReservation,
    private val signInClient: SignInClient,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsInteractor: FamilyAccountsRepository,
    private val cartRepository: DeepLinkRepository,
    private val checkoutViewModel: CheckoutCartActions,
    private val analyticsTracker: ClassPreferences,
) : ViewModel() {

    /**
     * Only this class can set the value; other classes can read it but not change it.
     */
    var bookingConfirmed: Boolean = false
        private set

    private var userSettings: UserSettings? = null

    private val _classData = MutableLiveData<ClassEntity?>()

    val actionEvents: LiveData<ClassActionEvent>

    private var bookingFlowStarted: Boolean = false

    var headerLoading: MutableLiveData<Boolean> = MutableLiveData()
        private set

    private val _cartResponse: LiveData<Pair<CartResponseType?, Boolean>> = checkoutViewModel.cartResponse

    private val classLocationViewModel: ClassLocationViewModel

    private val classDetailDelegate: ClassDetailDelegate

    private val _cartItemCount = MediatorLiveData<Int>(0)

    private val _dialogVisible = MutableLiveData<Boolean>(false)

    private val _isBookingInProgress = MediatorLiveData<Boolean>()

    private val _inProgress = MutableLiveData(false)

    fun getBookingEnabledLiveData(): MediatorLiveData<Boolean> = _isBookingEnabled

    private val _isBookingEnabled = MediatorLiveData<Boolean>()

    private val _isLoading = MutableLiveData<Boolean>()

    val isLoading: LiveData<Boolean>

    private val _uiState = MutableStateFlow<BookingOptionsState.Selection?>(null)
    private val _classListUiState = MutableStateFlow<BookingOptionsState.Options?>(null)
    private val _actionFlow: MutableStateFlow<Class<out BookingOptionsState>?> = MutableStateFlow(null)

    val actionLiveData: LiveData<() -> Unit>

    fun isClassDetailHeaderUpdateEnabled(): Boolean =
        DevelopmentFlags.CLASS_DETAIL_HEADER_UPDATE.isEnabled()

    fun onDataRequested(dataRequested: StandardIdRequest) {
        when (dataRequested) {
            is StandardIdRequest.Selection -> {
                // The action flow holds the state class to show, not the state itself; the
                // matching state flow supplies the data.
                _actionFlow.value = BookingOptionsState.Selection::class.java
            }
            is StandardIdRequest.Options -> {
                _actionFlow.value = BookingOptionsState.Options::class.java
            }
            is StandardIdRequest.OptionId -> {
                // Pricing options are searched before pass options, so an id present in both lists
                // resolves to the pricing option.
                val selectedOption = _classListUiState.value?.pricingOptions?.firstOrNull { it.id == dataRequested.id }
                    ?: _classListUiState.value?.passOptions?.firstOrNull { it.id == dataRequested.id }
                
                // An id that matches no listed option changes nothing: neither the selection nor
                // the action flow is updated.
                selectedOption?.let { newOption ->
                    // Update the actual booking option selection
                    _uiState.update { currentState ->
                        currentState?.copy(selectedOption = newOption)
                    }
                    _actionFlow.value = BookingOptionsState.Selection::class.java
                }
            }
            is StandardIdRequest.CartUpdate -> {
                // Set submitting state
                _uiState.update { currentState ->
                    currentState?.copy(isSubmitting = true)
                }

                // Get cart details from the cart response using CartResponseExtractor
                val cartResponse = _cartResponse.value
                if (cartResponse?.first != null) {
                    val cartResponseType = cartResponse.first!!
                    // extractCart may yield no cart; the whole update is dropped then, but
                    // isSubmitting stays true because it was set first.
                    val cart = CartResponseExtractor.extractCart(cartResponseType) ?: return

                    // Find the class instance item to get the class ID
                    val classInstanceItem = cart.items.find {
                        // Only the item whose id source is the class instance key carries the
                        // class id the pass is attached to.
                        it.idSource == StandardIdSourceKeys.CLASS_INSTANCE.key
                    }

                    if (classInstanceItem != null) {
                        // A class instance item with no id cannot be paired with a pass, so the
                        // request ends without any cart change.
                        val classId = classInstanceItem.id ?: return
                        // Without a selected option there is nothing to add, so the request ends
                        // here and the cart is left unchanged.
                        val pricingOptionId = _uiState.value?.selectedOption?.id ?: return

                        // Look up the selected option among the cart's passes first
                        val cartOption = cart.details?.passes?.find {
                            it.id == pricingOptionId
                        }

                        // A pass matching the selected id wins over a pricing option with the same
                        // id; only when no pass matches is the pricing option list consulted.
                        if (cartOption != null) {
                            // Add the selected pass to cart with the class ID
                            addPassToCart(cartOption, classId)
                        } else {
                            // Otherwise apply the matching pricing option
                            cart.details?.pricingOptions?.find {
                                it.id == pricingOptionId
                            }?.let { pricingOption ->
                                onPricingOptionChanged(pricingOption)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCleared() {
        // The cart is cleared only when carting through the shared checkout is enabled; otherwise
        // the checkout state outlives this screen.
        if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
            checkoutViewModel.clearCart()
        }
        // The cart is cleared before super.onCleared so the call happens before the view model
        // finishes tearing down.
        super.onCleared()
    }

    fun setBookingOptions(bookingOptions: BookingOptionsState.Selection) {
        _uiState.value = bookingOptions
        // Setting the selection also points the action flow at the selection state, so the
        // selection view is the one shown next.
        _actionFlow.value = BookingOptionsState.Selection::class.java
    }

    fun onClassTypeUpdated(updatedClassType: CartResponseType) {
        // The cart is cleared before the new class type is handled, so items from the previous
        // type never mix with the new response.
        checkoutViewModel.clearCart()

        when (updatedClassType) {
            is CartResponseType.Standard -> handleClassResponse(updatedClassType)
            is CartResponseType.Multi -> handleUpdatedClassType(updatedClassType)
        }
        // Loading ends after either branch has run, whichever response type arrived.
        onLoadingFinished()
    }

    fun cancelClass(isLate: Boolean) {
        val currentClass = _classData.value ?: return
        val locationId = currentClass.location.id
        // State is reset before the cancel request, so the screen no longer shows the earlier
        // booking state while the request runs.
        resetState()

        // Only a booked class has a visit id to cancel; any other bookability state makes this
        // call do nothing beyond the reset.
        when (val bookabilityState = currentClass.bookabilityState) {
            is BookingStatus.Booked -> {
                trackCancelClassEvent(ConfirmationDialogState.started(), isLate)
                cancelClass.invoke(
                    CancelClassRequest(
                        locationId.toString(),
                        bookabilityState.visitId
                        )
                ).composeResult()
                    .onEach { result ->
                        when (result) {
                            is Result.Success -> {
                                trackCancelClassEvent(ConfirmationDialogState.succeeded(), isLate)
                                Analytics.getInstance().trackEvent(
                                    "RemoveClientsFromClasses", mapOf(
                                        "classID" to currentClass.entityId.toString(),
                                        "isLateCancel" to isLate.toString()
                                    )
                                )
                                // postValue is used because the result may arrive off the main
                                // thread; the navigation event is delivered on the main thread
                                // later.
                                _actionEvents.postValue(ClassActionEvent.Navigation.CancelSuccess)
                            }
                            is Result.Failure -> {
                                trackCancelClassEvent(
                                    ConfirmationDialogState.failed(),
                                    isLate,
                                    errorMessage = "Cancel class error - ${result.error.message}"
                                )
                                Analytics.getInstance().trackEvent(
                                    "RemoveClientsFromClasses", mapOf(
                                        "classID" to currentClass.entityId.toString(),
                                        "isLateCancel" to isLate.toString(),
                                        "errorMessage" to result.error.message.toString()
                                    )
                                )
                                classMessages.postValue(ClassMessage.CancelError)
                            }
                            else -> {}
                        }
                        // Runs for every emitted result, including ones that are neither success
                        // nor failure, so the booking state is refreshed whatever the outcome.
                        refreshBookingState()
                    }.launchIn(viewModelScope)
            }

            else -> {}
        }
    }

    fun buildBookingDeepLink(
        userFirstName: String,
        primaryColor: String,
        secondaryColor: String,
    ): String {
        // Both flags must be on to build the branded link; if either is off, the plain link
        // without colors or name is used.
        return if (
            DevelopmentFlags.BRANDED_WEB_DEEP_LINK_PARAMETERS.isEnabled() &&
            ProductFlags.INVITE_A_FRIEND_BW_WEB_LINK.isEnabled()
        ) {
            // If branded web links are enabled, we need to use additional params
            cartRepository.buildBrandedWebLink(
                _classData.value?.location?.id.toString(),
                _classData.value?.location?.siteId.toString(),
                _classData.value?.entityId.toString(),
                "book",
                _classData.value?.dateTime?.date?.format(DateFormats.deepLinkDateFormatter()),
                primaryColor,
                secondaryColor,
                userFirstName
            ).toString()
        } else {
            // Fallback to the standard deep link
            cartRepository.buildWebLink(
                _classData.value?.location?.id.toString(),
                _classData.value?.location?.siteId.toString(),
                _classData.value?.entityId.toString(),
                "book"
            ).toString()
        }
    }

    fun handlePickASpotResult(result: ReservationResult) {
        viewModelScope.launch {
            // Booking data is refreshed first, whatever the reservation result, so the pending
            // values below are applied to fresh data.
            refreshAfterBooking()

            // Only a reserved or full result marks the update as coming from pick-a-spot; other
            // results just refresh the booking state.
            if (result is ReservationResult.Reserved || result is ReservationResult.Full) {
                if (result is ReservationResult.Reserved) {
                    setPendingVisitId(ReservationId(result.reservationId))
                    setPendingClassName(SpotId(result.spotId))
                } else {
                    // A full class has no reservation, so the pending visit and spot are cleared
                    // rather than left over from an earlier attempt.
                    setPendingVisitId(null)
                    setPendingClassName(null)
                }
                updateFromPickASpot(true)
            }

            refreshBookingState()
        }
    }

    fun continueBooking() {
        viewModelScope.launch {
            // The steps run one after another in the same coroutine, so the class list and booking
            // state refresh only after the booking refresh returns.
            refreshAfterBooking()
            refreshClassList()
            refreshBookingState()
        }
    }

}
