package com.weldaza.fma.feature.book.presentation.viewmodel

import android.annotation.SuppressLint
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import booking.ClassBookingState
import bookingoptions.BookingOptionsState
import cart.CartRepository
import cartsummary.CartResponseType
import classaction.DeepLinkBuilder
import classdetails.ClassDetailRequest
import classdetails.ClassDetailsQuery
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.domain.resolveClassEntity
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.ClassPricingInteractor
import com.weldaza.fma.feature.book.domain.interactor.ClassUrlInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetClassSettings
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.LocationInteractor
import com.weldaza.fma.feature.navigation.domain.interactor.GetLocationMode
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetProfileSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClassPreferences
import com.weldaza.fma.util.Site
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.ReservationAvailabilityUseCase
import com.mindbodyonline.pickaspot.domain.usecase.ReserveSpotInteractor
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Screen-level view model for one class: owns the booking, pick-a-spot, livestream and cart state
 * and feeds the child section view models created below.
 */
class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val classDetailsMapper: FlowUseCase<ClassDetailRequest, ClassDetailsState>,
    private val userLoginStatus: GetUserLoginStatus,
    private val checkInIdUseCase: GetSubscriberClientCheckInId,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val requiredInfoUseCase: GetSubscriberClientHasRequiredInfo,
    private val classLocationUseCase: ReserveSpotInteractor,
    private val pickASpotAvailabilityUseCase: ReservationAvailabilityUseCase,
    private val confirmReservation: ConfirmReservation,
    locationMode: GetLocationMode,
    classSettings: GetClassSettings,
    gymSettings: GetGymSettings,
    locationInteractor: LocationInteractor,
    private val signInClient: SignInClient,
    classPricingInteractor: ClassPricingInteractor,
    addClassesToCalendar: AddClassesToCalendar,
    hasRelatedUsers: HasRelatedUsers,
    profileSettings: GetProfileSettings,
    private val addClientToClass: AddClientToClass,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsRepository: FamilyAccountsRepository,
    private val familyAccountSelector: FamilyAccountSelector,
    private val cartRepository: CartRepository,
    private val checkoutInterface: CheckoutCartActions,
    private val selectedIdentityUserId: GetSelectedIdentityUserId,
    private val addClassesToCalendarUseCase: ClassUrlInteractor,
    selectedLocation: GetSelectedLocation,
    private val locationRepository: LocationCache,
    private val analyticsTracker: ClassPreferences,
    private val featureFlags: Site,
    private val guestBookingCoreSetting: GetGuestBookingCoreSetting,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    private var savedLocation: WapLocationEntity? = null
    private var selectedPassInfo: WapGlobalSettingsEntity? = null

    private val classData = MutableLiveData<ClassEntity?>()
    private val bookingStateLiveData = MutableLiveData<ClassBookingState?>()
    private val spotReservationLiveData = MutableLiveData<SpotReservation?>()
    private val enrollmentFlag = MutableLiveData<Boolean?>()
    private val isErrorLiveData = MutableLiveData<Boolean>()

    private val bookingSucceeded = MutableLiveData<Boolean?>()

    // One-shot events for navigation and livestream results, exposed read-only.
    private val navigationEvents = NavigationEventLiveData<ClassActionEvent>()
    val actionEvents: LiveData<ClassActionEvent> = navigationEvents

    private val dialogState = NavigationEventLiveData<ClassPricing>()
    val dialogStateLiveData: LiveData<ClassPricing> = dialogState

    private val classEntityFlow = NavigationEventLiveData<ClassEntity>()
    val classDataLiveData: LiveData<ClassEntity> = classEntityFlow

    private var currentClassId: String? = null
    private var inProgress = false
    private var bookingConfirmed: Boolean = false
    private var dialogVisible = MutableLiveData<Boolean?>()

    private val cartResponseLiveData = cartRepository.getCartStatus().asLiveData()
    // Only the cart item status is passed on; the Boolean half of the pair is ignored here.
    private val cartStatusObserver = Observer<Pair<CartResponseType, Boolean>> { status ->
        status?.let { (cartItemStatus, _) ->
            onCartResponse(cartItemStatus)
        }
    }
    val isBookEnabled = MediatorLiveData<Boolean>()
    private val pickASpotStateMediator = MediatorLiveData<ReservationState>()
    val canBook = MediatorLiveData<Boolean>()

    private var className: String? = null
    private var pendingClassName: String? = null
    private var subscriberClientId: SubscriberClientId? = null

    // ViewModels
    val headerViewModel: ClassHeaderViewModel = ClassHeaderViewModel()
    val userViewModel: ClassUserViewModel = ClassUserViewModel(
        featureFlags.isClassDetailTimeFeatureEnabled
    )
    val staffViewModel: ClassStaffViewModel = ClassStaffViewModel()
    // The same bookClass reference is handed in for both booking callbacks.
    val locationViewModel: ClassLocationViewModel = ClassLocationViewModel(
        this::bookClass,
        this::bookClass,
        this::getMFALocation,
        locationMode,
        classSettings,
        gymSettings,
        selectedLocation,
        hasRelatedUsers
    )
    val footerViewModel: ClassFooterViewModel = ClassFooterViewModel(
        addClassesToCalendar,
        hasRelatedUsers,
        profileSettings
    )
    val descriptionViewModel: ClassDescriptionViewModel = ClassDescriptionViewModel()
    private val emptyScreenViewModel = EmptyScreenViewModel()

    private val classMessageLiveData = MutableLiveData<ClassMessage>()
    val availableSpots = MediatorLiveData<Int>()
    private val waitlistCount = MediatorLiveData<Int>()

    @SuppressLint("NullSafeMutableLiveData")
    private val capacity = MediatorLiveData<Int>()
    private val cartItemCount = MediatorLiveData<Int>()
    private val bookingInProgressLiveData = MutableLiveData<Boolean>()
    private val bookingEnabledMediator = MediatorLiveData<Boolean>()
    private val isLoadingSpots = MutableLiveData<Boolean>()

    private val hasRequiredInfoLiveData = MediatorLiveData<Boolean?>()
    // Checked in means a check-in id exists; a null id maps to false.
    private val isCheckedInLiveData = checkInIdUseCase().map { id ->
        id != null
    }

    private val isBookButtonEnabled = MediatorLiveData<Boolean>()
    private val enabledFlag = MediatorLiveData<Boolean?>()
    private val checkedFlag = MediatorLiveData<Boolean?>()
    private val bookingEnabledLiveData = MediatorLiveData<Boolean>()

    private val headerLoadingLiveData = MutableLiveData<Boolean>()
    // True while either a booking runs or the header loads; combine waits until both sources have
    // emitted once before producing any value.
    private val isLoading = combine(
        bookingInProgressLiveData.asFlow(),
        headerLoadingLiveData.asFlow()
    ) { bookingInProgress, headerLoading ->
        bookingInProgress || headerLoading
    }.asLiveData()
    // Counter shared across coroutines, so increments and decrements need to be atomic.
    private val pendingRequests = AtomicInteger(0)

    val buttonEnabled = MediatorLiveData<Boolean>()
    private val messageLiveData: LiveData<String> = MutableLiveData()
    private val uiStateFlow = MutableStateFlow<BookingOptionsState.UiState?>(null)
    private val livestreamStateFlow = MutableStateFlow<BookingOptionsState.Livestream?>(null)
    private val availableClassesState =
        MutableStateFlow<BookingOptionsState.AvailableClasses?>(null)
    private val actionClassFlow = MutableStateFlow<Class<out BookingOptionsState>?>(null)
    // Picks the state object matching the requested class. It reads the other flows' current
    // values only when actionClassFlow changes, so later updates to those flows alone do not
    // re-emit. Lazily starts on the first collector and begins at null.
    private val actionStateFlow: StateFlow<BookingOptionsState?> =
        actionClassFlow.map {
            when (it) {
                BookingOptionsState.Livestream::class.java -> livestreamStateFlow.value
                BookingOptionsState.AvailableClasses::class.java -> availableClassesState.value
                BookingOptionsState.UiState::class.java -> uiStateFlow.value
                else -> null
            }
        }.stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            null
        )
    private val actionMediator = MediatorLiveData<() -> Unit>()
    val actionLiveData: LiveData<() -> Unit> = actionMediator

    private fun executeLivestreamAction() {
        // Does nothing until a class has been loaded.
        val safeClassEntity = classData.value ?: return
        // Refresh, launch decision and booking-state refresh run in this order inside one
        // coroutine, so the event is built after the post-booking refresh has finished.
        viewModelScope.launch {

            refreshAfterBooking()

            // Only Launch opens the stream; Unavailable and Pending are shown to the user as
            // events, and any other result is ignored.
            when (val event = DeepLinkBuilder.buildActionEvent(safeClassEntity)) {
                is ClassActionEvent.Livestream.Launch -> launchLivestream(event.uri)
                ClassActionEvent.Livestream.Unavailable,
                ClassActionEvent.Livestream.Pending -> navigationEvents.postValue(event)
                else -> Unit
            }

            refreshBookingState()
        }
    }

    // Family-account flows depend on a subscriber client id having been set.
    private fun hasSubscriberClientId(): Boolean = subscriberClientId != null

    private suspend fun finishClassBooking(classEntity: ClassEntity? = null) {
        // State is reset before loading so the result is not mixed with flags left over from an
        // earlier attempt.
        resetState()
        // An explicitly passed entity wins; otherwise the current class is fetched again by entity
        // and location id. A failed fetch, or no class loaded yet, both end up as null here.
        val loadedClass = classEntity ?: when (val classResult = SuspendComposeResult.of {
            classData.value?.let { current ->
                getClassDetails(
                    ClassDetailsQuery(
                        current.entityId,
                        current.location.locationId
                    )
                )
            }
        }) {
            is Result2.Success -> classResult.value
            is Result2.Failure -> null
        }
        // Only a resolved entity counts as found; a null from loading or resolving posts
        // ClassNotFound instead of touching the booking flow.
        val resolvedClass = loadedClass?.resolveClassEntity()
        if (resolvedClass != null) {
            // A non-null className means the class was already shown, so the fresh entity only
            // refreshes the screen; otherwise the booking is carried on with it.
            if (className != null) {
                onClassEntityLoaded(resolvedClass)
            } else {
                bookClassEntity(resolvedClass)
            }
        } else {
            classMessageLiveData.postValue(ClassMessage.ClassNotFound)
        }
        // Reached on every branch, so the loading state is cleared whether the class was found or
        // not.
        onLoadingFinished()
    }

    private fun joinLivestreamClicked(livestreamUri: Uri) {
        viewModelScope.launch {
            refreshAfterBooking()

            // The stream address gets a nonce added before it is parsed back into a Uri, so the
            // launched link is never the raw livestream address.
            val uri = Uri.parse(buildUriWithNonce.buildUri(livestreamUri.toString()))

            val action = ClassActionEvent.Livestream.Launch(uri)
            navigationEvents.postValue(action)

            refreshBookingState()
        }
    }

}
