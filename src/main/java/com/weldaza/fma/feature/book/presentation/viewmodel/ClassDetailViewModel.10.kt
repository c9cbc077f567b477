package com.weldaza.fma.feature.book.presentation.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.flags.isFlagEnabled
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.ClassUrlInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetClassSettings
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetUserCalendars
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
import com.weldaza.fma.feature.location.domain.interactor.GetWapGlobalSettings
import com.weldaza.fma.feature.navigation.domain.interactor.GetLocationMode
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetIdentityUserFirstName
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClassPreferences
import com.weldaza.fma.util.Site
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.GetReservation
import com.mindbodyonline.pickaspot.domain.usecase.IsPickASpotClass
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import bookingoptions.BookingOptionsState
import cart.CartResponseType
import classdetails.ClassDetailsParams
import classsettings.ClassSettings
import deeplink.DeepLinkRepository
import app.data.LocationCache
import logging.ErrorLogger
import mapping.ClassConfigurationMapper
import pricing.ClassPricing

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val getClassDetailsState: FlowUseCase<ClassDetailsParams, ClassDetailsState>,
    private val getUserLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientCheckInId: GetSubscriberClientCheckInId,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val isPickASpotClass: IsPickASpotClass,
    private val getReservation: GetReservation,
    private val confirmReservation: ConfirmReservation,
    getLocationMode: GetLocationMode,
    getClassSettings: GetClassSettings,
    getGymSettings: GetGymSettings,
    getWapGlobalSettings: GetWapGlobalSettings,
    private val signInClient: SignInClient,
    getUserCalendars: GetUserCalendars,
    addClassesToCalendar: AddClassesToCalendar,
    hasRelatedUsers: HasRelatedUsers,
    getIdentityUserFirstName: GetIdentityUserFirstName,
    private val addClientToClass: AddClientToClass,
    private val getVisitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val getSelectedRelatedIdentityUserId: FamilyAccountsRepository,
    private val getSelectedRelatedUserIdentityInfo: FamilyAccountSelector,
    private val deepLinkRepository: DeepLinkRepository,
    private val cartRepository: CheckoutCartActions,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val getShortenedLink: ClassUrlInteractor,
    getSelectedLocation: GetSelectedLocation,
    private val locationRepository: LocationCache,
    private val getGlobalStringValue: ClassPreferences,
    private val storeGlobalKeyValue: Site,
    private val getGuestBookingCoreSetting: GetGuestBookingCoreSetting,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    private val classData = MutableLiveData<ClassEntity>()
    // This starts with the default settings, so mediators that read settings fields have values
    // before the real settings load.
    private val bookingStateLiveData = MutableLiveData(ClassSettings.defaultSettings())
    private val spotReservationLiveData = MutableLiveData<SpotReservation>()

    private val enrollmentFlag = MutableLiveData(false)

    private val isErrorLiveData = MutableLiveData<Boolean>()

    val bookingSucceeded = MutableLiveData(false)

    // These are single-delivery events, kept separate from state LiveData so they are not replayed
    // as state.
    private val navigationEvents = NavigationEventLiveData<ClassActionEvent>()
    val actionEvents: LiveData<ClassActionEvent> = navigationEvents

    private val dialogState = NavigationEventLiveData<ClassPricing>()
    val dialogStateLiveData: LiveData<ClassPricing> = dialogState

    private val classEntityFlow = NavigationEventLiveData<ClassEntity>()
    val classDataLiveData: LiveData<ClassEntity> = classEntityFlow

    private var currentClassId = ""

    private var inProgress = true

    private var dialogVisible = MutableLiveData(false)

    // The cart status comes straight from cartRepository. authResultObserver forwards each pair to
    // onPairReceived and has to be attached by the owner of a lifecycle.
    val cartAndStatus: LiveData<Pair<CartResponseType, Boolean>> = cartRepository.getCartAndStatus()

    val authResultObserver: Observer<Pair<CartResponseType, Boolean>> =
        Observer { authResultPair -> onPairReceived(authResultPair) }

    val calendarEnabled: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var settingsAllowCalendar = false
        var calendarAvailable = false
        addSource(bookingStateLiveData) { classSettings ->
            settingsAllowCalendar = classSettings.addToCalendarEnabled
            // Both inputs are kept in local vars, so each source can recompute the result without
            // reading the other LiveData.
            value = settingsAllowCalendar && calendarAvailable
        }
        addSource(isErrorLiveData) {
            // A null value counts as false.
            calendarAvailable = it == true
            value = settingsAllowCalendar && calendarAvailable
        }
    }

    // Resolves the pick-a-spot reservation state whenever new class data arrives.
    val isPickASpot: MediatorLiveData<ReservationState> = MediatorLiveData<ReservationState>().apply {
        addSource(classData) { classEntity ->
            val configuration = ClassConfigurationMapper.toClassConfiguration(classEntity, false, false)
            // The pick-a-spot lookup is suspending, so it runs in viewModelScope. The value is set
            // only for pick-a-spot classes, so isPickASpot never emits for other classes.
            viewModelScope.launch {
                if (isPickASpotClass(configuration)) {
                    // Each class emission starts its own coroutine, so with several quick
                    // emissions the last one to finish sets the value, not the last one to start.
                    value = getReservation(configuration, classEntity)
                }
            }
        }
    }

    val canCheckIn: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var checkInEnabled = false
        var isBooked = false
        var minutesUntilStart = 0
        // A window of -1 means not yet known and fails the checkInWindow >= 0 test.
        var checkInWindow = -1
        var hasCheckedIn = false
        var checkInAllowed = false

        fun update() {
            // Check-in needs every flag true, a non-negative window and a start close enough. For
            // example, a window of 15 with 10 minutes to start gives true; with 20 minutes to
            // start it gives false. The initial window of -1 keeps this false until settings
            // arrive.
            value = checkInEnabled && checkInAllowed && isBooked && !hasCheckedIn &&
                checkInWindow >= 0 && minutesUntilStart <= checkInWindow
        }

        addSource(bookingStateLiveData) { classSettings ->
            checkInEnabled = classSettings.checkInEnabled
            checkInWindow = classSettings.checkInWindowMinutes
            update()
        }
        addSource(classData) { classEntity ->
            isBooked = classEntity.isBooked
            hasCheckedIn = classEntity.isCheckedIn
            minutesUntilStart = classEntity.minutesUntilStart
            update()
        }
        addSource(bookingSucceeded) {
            checkInAllowed = it
            update()
        }
    }

    val headerViewModel = ClassHeaderViewModel(
        calendarEnabled,
        getUserCalendars,
        addClassesToCalendar,
        hasRelatedUsers,
        getIdentityUserFirstName,
        getSelectedLocation,
        getWapGlobalSettings
    )
    val userViewModel = ClassUserViewModel()
    val staffViewModel = ClassStaffViewModel()
    val locationViewModel = ClassLocationViewModel()
    val footerViewModel = ClassFooterViewModel()
    val descriptionViewModel = ClassDescriptionViewModel()

    val emptyScreenViewModel = EmptyScreenViewModel()
    val bookingState2 = MutableLiveData<ClassMessage>()

    val message: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var isSignedIn = false
        var settingsLoaded = false
        var classEntity: ClassEntity? = null
        var showMessages = false

        fun update() {
            // No message is computed until both a class and the settings have been seen. Emissions
            // before that are dropped, not queued.
            val entity = classEntity ?: return
            if (!settingsLoaded) return
            value = messageRes(entity, isSignedIn, showMessages)
        }

        addSource(enrollmentFlag) {
            isSignedIn = it
            update()
        }
        addSource(bookingStateLiveData) { classSettings ->
            settingsLoaded = true
            showMessages = classSettings.showClassMessages
            update()
        }
        addSource(classData) {
            classEntity = it
            update()
        }
    }

    val primaryActionText: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var classEntity: ClassEntity? = null
        var reservationLoaded = false
        var checkInAvailable = false
        var settingsLoaded = false
        // Default label resource until the class is loaded
        value = 2132017615

        fun update() {
            val entity = classEntity ?: return
            // The label is not computed until the class, the reservation lookup and the settings
            // have all been seen. Before that the default label stays.
            if (!reservationLoaded || !settingsLoaded) return
            value = primaryActionTextRes(entity, checkInAvailable)
        }

        addSource(classData) {
            classEntity = it
            update()
        }
        // Only the arrival of an isPickASpot value counts here, not its content. For a class that
        // is not pick-a-spot this source never emits, so the label stays at its default.
        addSource(isPickASpot) {
            reservationLoaded = true
            update()
        }
        addSource(canCheckIn) {
            checkInAvailable = it
            update()
        }
        addSource(bookingStateLiveData) {
            settingsLoaded = true
            update()
        }
    }

    @SuppressLint("NullSafeMutableLiveData")
    val primaryActionIcon: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        // It starts with no icon until the first label arrives.
        value = null
        // The icon always follows the current label resource, so it changes only when
        // primaryActionText changes.
        addSource(primaryActionText) { textRes ->
            value = primaryActionIconFor(textRes)
        }
    }

    val secondaryActionText: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var classEntity: ClassEntity? = null
        var reservationLoaded = false
        // Default label resource until the class is loaded
        value = 2132017615

        fun update() {
            val entity = classEntity ?: return
            // The secondary label waits for the reservation lookup. Until then the default label
            // stays.
            if (reservationLoaded) {
                value = secondaryActionTextRes(entity)
            }
        }

        addSource(classData) {
            classEntity = it
            update()
        }
        addSource(isPickASpot) {
            reservationLoaded = true
            update()
        }
    }

    val bookingInProgressLiveData = MutableLiveData<Boolean>(false)

    val shouldShowStaff: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var hasStaff = false
        var staffEnabled = false
        addSource(classData) {
            hasStaff = it.hasStaff
            // Staff are shown only when the class has staff and the settings enable them. Either
            // source can update the result.
            value = hasStaff && staffEnabled
        }
        addSource(bookingStateLiveData) {
            staffEnabled = it.showStaff
            value = hasStaff && staffEnabled
        }
    }

    private val spotReservationLoading = MutableLiveData<Boolean>(false)

    val shouldShowSpotReservation: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var isBooked = false
        var pickASpotEnabled = false
        // The reservation is null until spotReservationLiveData emits. It is true only when a
        // non-null reservation arrives.
        var hasReservation: Boolean? = null

        fun update() {
            // The spot reservation is shown only for a booked pick-a-spot class that holds a
            // reservation.
            value = isBooked && pickASpotEnabled && hasReservation == true
        }

        addSource(classData) {
            isBooked = it.isBooked
            update()
        }
        addSource(isPickASpot) {
            pickASpotEnabled = it != null
            update()
        }
        addSource(spotReservationLiveData) {
            hasReservation = it != null
            update()
        }
    }

    // A null, empty or whitespace-only description hides the section.
    val shouldShowDescription: LiveData<Boolean> = classData.map { !it.description.isNullOrBlank() }

    val shouldShowActions: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var isSignedIn = false
        var hasClass = false
        var isBookable = false
        var settingsLoaded = false
        var reservationLoaded = false
        var isCancelled = false

        fun update() {
            // Actions are hidden until the settings, the class and the reservation lookup have all
            // been seen, and always for a cancelled class. After that they show if the class is
            // bookable or the user is signed in.
            value = settingsLoaded && hasClass && reservationLoaded && !isCancelled &&
                (isBookable || isSignedIn)
        }

        addSource(enrollmentFlag) {
            isSignedIn = it
            update()
        }
        addSource(classData) {
            // Any emitted class counts as present, so hasClass never goes back to false.
            hasClass = true
            isBookable = it.isBookable
            isCancelled = it.isCancelled
            update()
        }
        addSource(bookingStateLiveData) {
            settingsLoaded = true
            update()
        }
        addSource(isPickASpot) {
            reservationLoaded = true
            update()
        }
    }

    val shouldShowPrimaryAction: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(primaryActionText) {
            // This is true once a label is emitted. The initial default label already makes it
            // non-null.
            value = it != null
        }
    }

    val shouldShowSecondaryAction: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var settingsLoaded = false
        var isBooked = false
        var isWaitlisted = false
        var isSignedIn = false
        var reservationLoaded = false
        var cancellationAllowed = false

        fun update() {
            // The secondary action, cancel, needs a signed-in user who is booked or waitlisted,
            // settings that allow cancellation, and a finished reservation lookup.
            value = settingsLoaded && reservationLoaded && isSignedIn &&
                (isBooked || isWaitlisted) && cancellationAllowed
        }

        addSource(bookingStateLiveData) {
            settingsLoaded = true
            cancellationAllowed = it.allowCancellation
            update()
        }
        addSource(classData) {
            isBooked = it.isBooked
            isWaitlisted = it.isWaitlisted
            update()
        }
        addSource(enrollmentFlag) {
            isSignedIn = it
            update()
        }
        addSource(isPickASpot) {
            reservationLoaded = true
            update()
        }
    }

    val isInitialized: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        value = false
        addSource(classData) {
            // The class LiveData holds a non-nullable ClassEntity, so any emission flips this to
            // true.
            value = it != null
        }
    }

    val headerLoadingLiveData = MutableLiveData<Boolean>(false)

    val isLoading: LiveData<Boolean> = headerLoadingLiveData

    // This counts requests that are still running. AtomicInteger keeps increments and decrements
    // from different coroutines from being lost.
    private val pendingRequests = AtomicInteger(0)

    val fitmetrixEnabled: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var settingsEnabled = false
        var classSupported = false
        addSource(bookingStateLiveData) {
            settingsEnabled = it.fitmetrixEnabled
            // Fitmetrix needs both the settings flag and class support.
            value = settingsEnabled && classSupported
        }
        addSource(classData) {
            classSupported = it.hasFitmetrix
            value = settingsEnabled && classSupported
        }
    }

    val fitmetrixButtonLabel: LiveData<String> = bookingStateLiveData.map { it.fitmetrixButtonLabel }

    private val _uiState = MutableStateFlow<BookingOptionsState.UiState?>(null)

    private val _livestreamState =
        MutableStateFlow<BookingOptionsState.Livestream?>(null)

    private val _availableClasses =
        MutableStateFlow<BookingOptionsState.AvailableClasses?>(null)

    /**
     * Selects which of the booking option states is presented.
     */
    private val _componentState =
        MutableStateFlow<Class<out BookingOptionsState>>(BookingOptionsState.Ready::class.java)

    /**
     * The booking options state selected by [_componentState], falling back to
     * [BookingOptionsState.Ready] while the selected state is not available.
     */
    private val bookingOptionsViewState: StateFlow<BookingOptionsState> = combine(
        _uiState,
        _livestreamState,
        _availableClasses,
        _componentState
    ) { uiState, livestream, availableClasses, componentState ->
        when (componentState) {
            // The Class token in _componentState picks which nullable state is shown; a selected
            // state that is still null falls back to BookingOptionsState.Ready, so switching the
            // selector before its state arrives never shows an empty view.
            BookingOptionsState.UiState::class.java -> uiState
            BookingOptionsState.Livestream::class.java -> livestream
            BookingOptionsState.AvailableClasses::class.java -> availableClasses
            else -> null
        } ?: BookingOptionsState.Ready
    }.stateIn(viewModelScope, SharingStarted.Eagerly, BookingOptionsState.Ready)

    init {
        // When loading the location mode fails, the error is logged and the mode is treated as
        // disabled.
        getLocationMode().composeResult().onEach { result ->
            val locationModeEnabled = when (result) {
                is Result2.Success -> result.data.enabled
                is Result2.Failure -> {
                    ErrorLogger.log(result.error, "Error fetching location mode.")
                    false
                }
            }
            busyFlag.postValue(!locationModeEnabled)
        }.launchIn(viewModelScope)

        // When loading the class settings fails, the error is logged and the defaults are used, so
        // the screen still renders. The header and staff view models get the same settings before
        // bookingStateLiveData is posted.
        getClassSettings().composeResult().onEach { result ->
            val classSettings = when (result) {
                is Result2.Success -> result.data
                is Result2.Failure -> {
                    ErrorLogger.log(result.error, "Error fetching class settings. Emitting default values ")
                    ClassSettings.defaultSettings()
                }
            }
            headerViewModel.setClassSettings(classSettings)
            staffViewModel.setClassSettings(classSettings)
            // postValue is used because the flow may emit off the main thread. Mediators see the
            // value on a later main-thread pass.
            bookingStateLiveData.postValue(classSettings)
        }.launchIn(viewModelScope)

        // Failures are ignored here, so bookingSucceeded keeps its last value, false at start.
        getGymSettings().composeResult().onEach { result ->
            if (result is Result2.Success) {
                bookingSucceeded.postValue(result.data.allowsCheckIn)
            }
        }.launchIn(viewModelScope)

        // The location and the global settings arrive separately. Each handler recomputes
        // enrollmentPending from the latest pair, so the result does not depend on which arrives
        // first.
        getSelectedLocation().composeResult().onEach { result ->
            if (result is Result2.Success) {
                savedLocation = result.data
                enrollmentPending = isFlagEnabled(passInfo, savedLocation)
            }
        }.launchIn(viewModelScope)

        getWapGlobalSettings().composeResult().onEach { result ->
            if (result is Result2.Success) {
                passInfo = result.data
                enrollmentPending = isFlagEnabled(passInfo, savedLocation)
            }
        }.launchIn(viewModelScope)
    }

    private val actionButtonText = MediatorLiveData<(() -> Unit)?>(null)
    val actionButtonClick: LiveData<(() -> Unit)?> = actionButtonText
}
