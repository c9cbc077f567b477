/*
 * Runs the class-detail screen. It loads one class, combines it with class settings, gym settings
 * and a pick-a-spot lookup, and turns the result into LiveData flags and string-resource labels
 * that the screen shows. It then runs the booking, waitlist, check-in, cancellation, livestream,
 * pick-a-spot confirmation and cart-based booking flows for that class. Class data enters through
 * loadClass and loadClassState, which set classData; settings arrive from flows started in init
 * and fill bookingStateLiveData. MediatorLiveData fields recompute whenever either source changes,
 * and onPrimaryAction and onSecondaryAction choose their work from the label currently shown.
 * Results leave as one-off ClassActionEvent values on navigationEvents and ClassMessage values on
 * messageEvents, while the pendingRequests counter (resetState and onLoadingFinished) and the
 * _isInProgress flag (refreshAfterBooking and refreshBookingState) track work in flight.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import app.data.VisitRepository2
import analytics.AnalyticsLogger
import analytics.breadcrumb.EventContext
import analytics.breadcrumb.EventRegion
import analytics.constants.ActionNames
import analytics.constants.AnalyticsContext
import analytics.constants.AnalyticsUser
import analytics.constants.BreadcrumbNames
import analytics.logEvent
import analytics.logScreenView
import analytics.screens.ScreenCategories
import analytics.screens.Screens
import android.annotation.SuppressLint
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.data.LocationCache
import booking.AddClientToClassRequest
import booking.ClassBookingState
import bookingoptions.BookingOptionsState
import breadcrumbs.BreadcrumbConstants
import cancellation.CancelClassRequest
import cart.CartAction
import cart.CartItemRequest
import cart.CartRepository
import cart.CartResponseExtractor
import cart.BookingFailure
import cart.CartResponseType
import cart.ViewEvent
import cart.findLowestPricedOption
import cart.getPassDetailsForCartItem
import cart.getPricingOptionsForCartItem
import com.weldaza.fma.feature.buy.findEarliestPass
import checkin.CheckInIdParams
import classaction.DeepLinkBuilder
import classaction.createClassActionEvent
import classaction.getActionButtonTextRes
import classaction.getBookButtonTextRes
import classbooking.ClassBookingStatus
import classdetails.ClassDetailRequest
import booking.ClassSettings
import client.ClientId
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import com.mindbodyonline.pickaspot.domain.ReservationId
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.SpotId
import com.mindbodyonline.pickaspot.domain.SpotNumbers
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.VisitId
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.GetReservation
import com.mindbodyonline.pickaspot.domain.usecase.invoke
import com.mindbodyonline.pickaspot.domain.PromoResult
import visit.VisitState
import kotlinx.coroutines.flow.first
import com.mindbodyonline.pickaspot.domain.usecase.IsPickASpotClass
import com.mindbodyonline.pickaspot.domain.usecase.ReserveSpotInteractor
import com.mindbodyonline.pickaspot.domain.usecase.SpotReservationUseCase
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration
import com.mindbodyonline.pickaspot.ui.result.ReservationResult
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.ClientProfile
import com.weldaza.fma.core.domain.FlowUseCase
import com.weldaza.fma.core.domain.SuspendUseCase
import params.VisitCancellationParams
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.UserSettings
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.domain.resolveClassEntity
import com.weldaza.fma.core.domain.remainingSpacesOf
import com.weldaza.fma.core.feature.analytics.launchdarkly.EventsToSendForExperiments
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.core.flags.isFlagEnabled
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.asResult
import com.weldaza.fma.core.functional.composeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.core.functional.toComposeResult
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.CheckInClass
import com.weldaza.fma.feature.book.domain.interactor.ClassUrlInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetClassSettings
import com.weldaza.fma.feature.book.domain.interactor.GetUserCalendars
import com.weldaza.fma.feature.book.domain.interactor.error.CheckLocationException
import com.weldaza.fma.feature.book.domain.interactor.error.LocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.domain.interactor.error.OutsideCheckInRadiusException
import com.weldaza.fma.feature.book.domain.interactor.error.PreciseLocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassDetailsState
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.book.presentation.ClassShareData
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyMemberItem
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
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
import com.weldaza.fma.util.EventTracker
import com.weldaza.fma.util.TrackingEvent
import confirmation.ConfirmationDialogState
import dateformat.DateFormats
import deeplink.DeepLinkRepository
import format.toScreenOrigin
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import location.isSameLocation
import logging.AppLogger
import mapping.ClassConfigurationMapper
import navigation.NavigationTypes
import params.ClassUrlRequest
import pricing.ClassPricing
import pricing.PricingOptionItem
import requiredinfo.RequiredInfoStatus
import share.toShareData
import state.FamilyAccountUsersState
import support.PlatformInfo
import support.format
import tracking.BreadcrumbStatus
import tracking.CartInitValues
import tracking.EventSource
import tracking.EventStatusMessages
import tracking.ExperimentEvent
import visit.fromReservation

/**
 * Constructor parameters declared without val (getLocationMode, getClassSettings, getGymSettings,
 * getWapGlobalSettings, getUserCalendars, addClassesToCalendar, hasRelatedUsers,
 * getIdentityUserFirstName) are only used while the object is built, in init and when
 * headerViewModel is created. When setSelectedGymId or homeModules is null, the calls made on it
 * are skipped. ioDispatcher defaults to Dispatchers.IO, and handleClassResponse uses it to reload
 * class state off the main thread.
 */
class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val getClassDetailsState: FlowUseCase<ClassDetailRequest, ClassDetailsState>,
    private val userLoginStatus: GetUserLoginStatus,
    private val checkInIdUseCase: GetSubscriberClientCheckInId,
    private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val subscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val isPickASpotClass: IsPickASpotClass,
    private val getReservation: GetReservation,
    private val classLocationUseCase: ReserveSpotInteractor,
    private val spotReservationUseCase: SpotReservationUseCase,
    private val confirmReservation: ConfirmReservation,
    getLocationMode: GetLocationMode,
    getClassSettings: GetClassSettings,
    getGymSettings: GetGymSettings,
    getWapGlobalSettings: GetWapGlobalSettings,
    getUserCalendars: GetUserCalendars,
    addClassesToCalendar: AddClassesToCalendar,
    hasRelatedUsers: HasRelatedUsers,
    getIdentityUserFirstName: GetIdentityUserFirstName,
    private val addClientToClass: AddClientToClass,
    private val checkInClass: CheckInClass,
    private val visitCancellationState: SuspendUseCase<VisitCancellationParams, VisitCancellationState>?,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsRepository: FamilyAccountsRepository,
    private val familyAccountSelector: FamilyAccountSelector,
    private val deepLinkRepository: DeepLinkRepository,
    private val cartRepository: CartRepository,
    private val selectedIdentityUserId: GetSelectedIdentityUserId,
    private val addClassesToCalendarUseCase: ClassUrlInteractor,
    private val getSelectedLocation: GetSelectedLocation,
    private val locationCache: LocationCache,
    private val analyticsTracker: ClassPreferences,
    private val guestBookingCoreSetting: SuspendUseCase<Unit, Boolean>?,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val setSelectedGymId: SetSelectedGymId? = null,
    private val homeModules: VisitRepository2? = null,
) : ViewModel() {


    // The loaded class and the main source for nearly every mediator below. loadClass,
    // onClassEntityChanged, updateClassState and markClassBooked set it with setValue, so those
    // callers must be on the main thread. onClassEntityLoaded uses postValue. The companion hands
    // this same instance to helper classes.
    private val classData = MutableLiveData<ClassEntity>()
    // Starts with the default settings, not empty. Any mediator that adds this as a source
    // therefore receives a value, and marks settings as loaded, as soon as it is observed. That
    // happens before the getClassSettings result from init replaces the defaults.
    private val bookingStateLiveData = MutableLiveData(ClassSettings.defaultSettings())
    // When the reservation lookup in loadSpotReservation throws, null is posted here, and
    // shouldShowSpotReservation reads null as having no reservation.
    private val spotReservationLiveData = MutableLiveData<SpotReservation>()
    val spotReservation: LiveData<SpotReservation> get() = spotReservationLiveData

    // Set from isEnrollment on every loadClass call. Reloads pass its current value back in, and
    // breadcrumbs and the screen view report it.
    private val enrollmentFlag = MutableLiveData(false)

    // Whether a member is signed in, read when the screen opens and again after sign-in.
    private val signedIn = MutableLiveData(userLoginStatus.isLoggedIn())

    private val isErrorLiveData = MutableLiveData<Boolean>()

    // Despite its name, init posts the gym setting allowsCheckIn into this field, and canCheckIn
    // reads it as whether check-in is allowed. It starts false, so check-in stays off until the
    // gym settings load successfully.
    val bookingSucceeded = MutableLiveData(false)

    // The single channel for one-off screen events such as confirmations, prompts and launches.
    // Every write uses postValue, so the event can be sent from any coroutine context.
    private val navigationEvents = NavigationEventLiveData<ClassActionEvent>()
    val actionEvents: LiveData<ClassActionEvent> = navigationEvents

    private val dialogState = NavigationEventLiveData<ClassPricing>()
    val dialogStateLiveData: LiveData<ClassPricing> = dialogState

    // Filled by onClassEntityLoaded. Through the companion's getDialogState, helper classes
    // receive it as a MutableLiveData.
    private val classEntityFlow = NavigationEventLiveData<ClassEntity>()
    val classDataLiveData: LiveData<ClassEntity> = classEntityFlow

    // The class id as text. loadClassState sets it, and the breadcrumbs and the screen view read
    // it. Until the first loadClassState call it is the empty initial value.
    private var currentClassId = ""

    private var inProgress = true

    internal var dialogVisible = MutableLiveData(false)

    // The cart status comes straight from cartRepository. cartAndStatusObserver forwards each pair to
    // onPairReceived and has to be attached by the owner of a lifecycle.
    val cartAndStatus: LiveData<Pair<CartResponseType, Boolean>> = cartRepository.getCartAndStatus()

    val cartAndStatusObserver: Observer<Pair<CartResponseType, Boolean>> =
        Observer { authResultPair -> onPairReceived(authResultPair) }

    val calendarEnabled: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        // These locals live inside the apply block and keep the latest value from each source, so
        // either source alone can recompute the result. For example, settings that allow calendars
        // plus a class that is not booked give false.
        var settingsAllowCalendar = false
        var calendarAvailable = false
        addSource(bookingStateLiveData) { classSettings ->
            settingsAllowCalendar = classSettings.addToCalendarEnabled
            value = settingsAllowCalendar && calendarAvailable
        }
        addSource(classData) {
            // Only a booked class can be put in a calendar.
            calendarAvailable = it.bookabilityState is BookingStatus.Booked
            value = settingsAllowCalendar && calendarAvailable
        }
    }

    // Resolves the pick-a-spot reservation state whenever new class data arrives.
    val isPickASpot: MediatorLiveData<ReservationState> = MediatorLiveData<ReservationState>().apply {
        addSource(classData) { classEntity ->
            val configuration = ClassConfigurationMapper.toClassConfiguration(classEntity, false, false)
            // The pick-a-spot lookup is suspending, so it runs in viewModelScope. Classes without
            // pick-a-spot get Unknown, so the labels and actions that wait for this lookup still
            // appear for them.
            viewModelScope.launch {
                // viewModelScope dispatches on the main thread, so assigning value with setValue
                // from inside the coroutine is allowed.
                value = if (isPickASpotClass(configuration)) {
                    getReservation(configuration, classEntity)
                } else {
                    ReservationState.Unknown
                }
            }
        }
    }

    val canCheckIn: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var checkInEnabled = false
        var isBooked = false
        var minutesUntilStart = 0
        var checkInWindow = -1
        var hasCheckedIn = false
        var checkInAllowed = false
        var hasEnded = false

        fun update() {
            // Check-in needs every flag true, a non-negative window and a start close enough. For
            // example, a window of 15 with 10 minutes to start gives true; with 20 minutes to
            // start it gives false. The initial window of -1 keeps this false until settings
            // arrive; a class that has ended can no longer be checked in to.
            value = checkInEnabled && checkInAllowed && isBooked && !hasCheckedIn &&
                checkInWindow >= 0 && minutesUntilStart <= checkInWindow && !hasEnded
        }

        addSource(bookingStateLiveData) { classSettings ->
            checkInEnabled = classSettings.checkInEnabled
            checkInWindow = classSettings.checkInWindowMinutes
            update()
        }
        // minutesUntilStart may be negative once the class has started. For example, with a window
        // of 15, a value of -5 still passes the window test, and only hasEnded turns check-in off
        // after the class ends.
        addSource(classData) { classEntity ->
            isBooked = classEntity.isBooked
            hasCheckedIn = classEntity.isCheckedIn
            minutesUntilStart = classEntity.minutesUntilStart
            hasEnded = classEntity.isEnded
            update()
        }
        // The gym's allowsCheckIn setting, relayed through bookingSucceeded, decides
        // checkInAllowed.
        addSource(bookingSucceeded) {
            checkInAllowed = it
            update()
        }
    }

    // The header receives the calendarEnabled mediator along with the constructor use cases that
    // this class does not keep as fields.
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
    // Public and mutable, and posted from coroutines. It carries snackbars, dialogs and error
    // messages for the screen.
    val messageEvents = MutableLiveData<ClassMessage>()

    // Produces no value until both a class and the first settings have arrived. Sign-in counts as
    // false until signedIn emits, and since signedIn starts with a value, that happens as soon as
    // this mediator is observed.
    val message: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var isSignedIn = false
        var settingsLoaded = false
        var classEntity: ClassEntity? = null
        var showMessages = false

        fun update() {
            val entity = classEntity ?: return
            if (!settingsLoaded) return
            value = messageRes(entity, isSignedIn, showMessages)
        }

        addSource(signedIn) {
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

    // The label chosen here is also what onPrimaryAction switches on. A button tap therefore does
    // nothing until the class, the pick-a-spot lookup and the settings have all arrived and
    // replaced the default label.
    val primaryActionText: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var classEntity: ClassEntity? = null
        var reservationLoaded = false
        var checkInAvailable = false
        var settingsLoaded = false
        // Default label resource until the class is loaded
        value = R.string.home_cancel

        // Any missing input leaves the previous label in place instead of computing a partial one.
        fun update() {
            val entity = classEntity ?: return
            if (!reservationLoaded || !settingsLoaded) return
            value = primaryActionTextRes(entity, checkInAvailable)
        }

        addSource(classData) {
            classEntity = it
            update()
        }
        // Only the arrival of an isPickASpot value counts here, not its content; the lookup ends
        // with Unknown for classes without pick-a-spot.
        addSource(isPickASpot) {
            reservationLoaded = true
            update()
        }
        // A change in check-in availability, for example as the start time nears, can switch a
        // booked in-person class from the reserved label to the check-in label.
        addSource(canCheckIn) {
            checkInAvailable = it
            update()
        }
        addSource(bookingStateLiveData) {
            settingsLoaded = true
            update()
        }
    }

    // Null is a valid value and means no icon. The lint suppression allows writing null into a
    // LiveData of Int.
    @SuppressLint("NullSafeMutableLiveData")
    val primaryActionIcon: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        value = null
        addSource(primaryActionText) { textRes ->
            value = primaryActionIconFor(textRes)
        }
    }

    // Unlike the primary label, this one waits only for the class and the pick-a-spot lookup, not
    // for the settings.
    val secondaryActionText: MediatorLiveData<Int> = MediatorLiveData<Int>().apply {
        var classEntity: ClassEntity? = null
        var reservationLoaded = false
        // Default label resource until the class is loaded
        value = R.string.home_cancel

        fun update() {
            val entity = classEntity ?: return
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

    // Every loadClass call posts false. Only setProgress with status STARTED and visible true
    // posts true.
    val bookingInProgressLiveData = MutableLiveData<Boolean>(false)

    // Staff are shown only when the class has staff and the settings enable the staff section;
    // each source recomputes the result with the other's last value.
    val shouldShowStaff: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var hasStaff = false
        var staffEnabled = false
        addSource(classData) {
            hasStaff = it.hasStaff
            value = hasStaff && staffEnabled
        }
        addSource(bookingStateLiveData) {
            staffEnabled = it.showStaff
            value = hasStaff && staffEnabled
        }
    }

    private val spotReservationLoading = MutableLiveData<Boolean>(false)

    // hasReservation stays null until spotReservationLiveData first emits, which is why the
    // comparison is with true: an unknown reservation hides the section just as a missing one
    // does.
    val shouldShowSpotReservation: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var isBooked = false
        var pickASpotEnabled = false
        var hasReservation: Boolean? = null

        fun update() {
            value = isBooked && pickASpotEnabled && hasReservation == true
        }

        addSource(classData) {
            isBooked = it.isBooked
            update()
        }
        addSource(isPickASpot) {
            // Any lookup result counts as enabled, including Unknown for classes without
            // pick-a-spot, so the reservation value is what actually decides visibility.
            pickASpotEnabled = it != null
            update()
        }
        addSource(spotReservationLiveData) {
            hasReservation = it != null
            update()
        }
    }

    // A null, empty or whitespace-only description hides the description section.
    val shouldShowDescription: LiveData<Boolean> = classData.map { !it.description.isNullOrBlank() }

    // A signed-out user sees actions only for a bookable class, and a cancelled class hides them
    // for everyone. For example, signed out with isBookable false gives false, and signed in with
    // isBookable false gives true.
    val shouldShowActions: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var isSignedIn = false
        var hasClass = false
        var isBookable = false
        var settingsLoaded = false
        var reservationLoaded = false
        var isCancelled = false

        fun update() {
            value = settingsLoaded && hasClass && reservationLoaded && !isCancelled &&
                (isBookable || isSignedIn)
        }

        addSource(signedIn) {
            isSignedIn = it
            update()
        }
        addSource(classData) {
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

    // primaryActionText holds a resource id from the start, so this becomes true as soon as it is
    // observed and stays true.
    val shouldShowPrimaryAction: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        addSource(primaryActionText) {
            value = it != null
        }
    }

    // The secondary action (cancel or leave waitlist) needs a signed-in user, a booked or
    // waitlisted class, and settings that allow cancellation, besides the settings and the lookup
    // having arrived.
    val shouldShowSecondaryAction: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var settingsLoaded = false
        var isBooked = false
        var isWaitlisted = false
        var isSignedIn = false
        var reservationLoaded = false
        var cancellationAllowed = false

        fun update() {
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
        addSource(signedIn) {
            isSignedIn = it
            update()
        }
        addSource(isPickASpot) {
            reservationLoaded = true
            update()
        }
    }

    // Stays false until the first class arrives.
    val isInitialized: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        value = false
        addSource(classData) {
            value = it != null
        }
    }

    // The header loading indicator. resetState and onLoadingFinished drive it through the counter,
    // while showLoading and hideLoading write it directly without touching the counter.
    val headerLoadingLiveData = MutableLiveData<Boolean>(false)

    val isLoading: LiveData<Boolean> = headerLoadingLiveData

    // Counts loads in flight: each resetState adds one, and each onLoadingFinished subtracts one.
    // Two overlapping loads go 0, 1, 2; the first to finish leaves 1 and the indicator stays on,
    // and the second leaves 0 and clears it.
    private val pendingRequests = AtomicInteger(0)

    // True only when the settings enable the fitmetrix feature and the loaded class supports it.
    val fitmetrixEnabled: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        var settingsEnabled = false
        var classSupported = false
        addSource(bookingStateLiveData) {
            settingsEnabled = it.fitmetrixEnabled
            value = settingsEnabled && classSupported
        }
        addSource(classData) {
            classSupported = it.hasFitmetrix
            value = settingsEnabled && classSupported
        }
    }

    // Until real settings load, this shows the label from the default settings.
    val fitmetrixButtonLabel: LiveData<String> = bookingStateLiveData.map { it.fitmetrixButtonLabel }

    private val _uiState = MutableStateFlow<BookingOptionsState.Selection?>(null)

    private val _livestreamState =
        MutableStateFlow<BookingOptionsState.Livestream?>(null)

    private val _availableClasses =
        MutableStateFlow<BookingOptionsState.AvailableClasses?>(null)
    // Selects which of the three flows above bookingOptionsViewState presents.
    private val _componentState =
        MutableStateFlow<Class<out BookingOptionsState>>(BookingOptionsState.Ready::class.java)
    // The when compares Class objects. Ready is the result when the selected flow is still null or
    // the selected class matches none of the three. For example, UiState selected while _uiState
    // is null gives Ready. Eager sharing keeps it running for the life of viewModelScope.
    private val bookingOptionsViewState: StateFlow<BookingOptionsState> = combine(
        _uiState,
        _livestreamState,
        _availableClasses,
        _componentState
    ) { uiState, livestream, availableClasses, componentState ->
        when (componentState) {
            BookingOptionsState.UiState::class.java -> uiState
            BookingOptionsState.Livestream::class.java -> livestream
            BookingOptionsState.AvailableClasses::class.java -> availableClasses
            else -> null
        } ?: BookingOptionsState.Ready
    }.stateIn(viewModelScope, SharingStarted.Eagerly, BookingOptionsState.Ready)

    // Holds a click handler instead of a label, and starts as null.
    private val actionButtonText = MediatorLiveData<(() -> Unit)?>(null)
    val actionButtonClick: LiveData<(() -> Unit)?> = actionButtonText


    // The member's selected location. init fills it and switchToClassLocation refreshes it, and
    // hasLocationChanged compares the class's location against it.
    private var savedLocation: WapLocationEntity? = null
    private var selectedPassInfo: WapGlobalSettingsEntity? = null
    private var bookingConfirmed: Boolean = false

    // The cart status flow converted to LiveData. cartResponseObserver is attached to it in
    // beginBookingFlow and removed in onCleared.
    private val cartResponseLiveData = cartRepository.getCartStatus().asLiveData()
    // Each status forwarded through onCartResponse reaches onClassTypeUpdated, which clears the
    // cart and ends one pending load.
    private val cartStatusObserver = Observer<Pair<CartResponseType, Boolean>> { status ->
        status?.let { (cartItemStatus, _) ->
            onCartResponse(cartItemStatus)
        }
    }
    // Read with orFalse when confirmations are built, so a null value counts as false.
    val isBookEnabled = MediatorLiveData<Boolean>()
    private val pickASpotStateMediator = MediatorLiveData<ReservationState>()
    val canBook = MediatorLiveData<Boolean>()

    private var className: String? = null
    private var pendingClassName: String? = null
    // Set by loadClass from the selected subscriber, and again by bookForClient when a booking
    // action is worked out.
    private var subscriberClientId: SubscriberClientId? = null
    val availableSpots = MediatorLiveData<Int>()
    private val waitlistCount = MediatorLiveData<Int>()

    @SuppressLint("NullSafeMutableLiveData")
    private val capacity = MediatorLiveData<Int>()
    private val cartItemCount = MediatorLiveData<Int>()
    private val bookingEnabledMediator = MediatorLiveData<Boolean>()
    private val isLoadingSpots = MutableLiveData<Boolean>()

    private val hasRequiredInfoLiveData = MediatorLiveData<Boolean?>()
    private val isCheckedInLiveData = checkInIdUseCase().map { id ->
        id != null
    }

    private val isBookButtonEnabled = MediatorLiveData<Boolean>()
    private val enabledFlag = MediatorLiveData<Boolean?>()
    private val checkedFlag = MediatorLiveData<Boolean?>()
    private val bookingEnabledLiveData = MediatorLiveData<Boolean>()

    val buttonEnabled = MediatorLiveData<Boolean>()
    private val messageLiveData: LiveData<String> = MutableLiveData()
    private val livestreamStateFlow = MutableStateFlow<BookingOptionsState.Livestream?>(null)
    private val actionClassFlow = MutableStateFlow<Class<out BookingOptionsState>?>(null)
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


    private var location: WapLocationEntity? = null
    // pendingReservationId and pendingSpotId come from handlePickASpotResult.
    // finishPickASpotBooking reads both and clears them; after a failed confirmation it restores
    // only the reservation id.
    private var pendingReservationId: String? = null
    private var pendingSpotId: String? = null
    private var globalSettings: WapGlobalSettingsEntity? = null

    // bookForClient sets this before getBookingAction reads it. While it is null, getBookingAction
    // returns no action.
    private val classBookingStateLiveData = MutableLiveData<ClassBookingState>()
    private val loadingFlag = MutableLiveData<Boolean>()
    private val errorFlag = MutableLiveData<Boolean>()
    private val classActionEventLiveData: LiveData<ClassActionEvent> = navigationEvents
    private var pendingText: String? = null

    private val bookingOptionsStateClass =
        MutableStateFlow<Class<out BookingOptionsState>>(BookingOptionsState::class.java)


    // True between refreshAfterBooking and refreshBookingState, and reported in booking and cancel
    // breadcrumbs. The three-argument refreshBookingState posts whatever value its caller passes.
    private val _isInProgress = MutableLiveData(false)

    private val _bookingSucceeded = MutableLiveData(false)
    private var isClassLoaded: Boolean = false
    // Booking and cancel breadcrumbs read this to report whether a spot was selected.
    private val _pickASpotState = MediatorLiveData<ReservationState>()
    private var bookingState: WapLocationEntity? = null
    private var bookingState3: WapGlobalSettingsEntity? = null

    private val cartStatusLiveData: LiveData<Pair<NavigationTypes, Boolean>> = MutableLiveData()

    // The pair holds a navigation type and a success flag. Results for any other navigation type
    // are ignored, so only logins started to continue an action resume booking here.
    private val authResultObserver = Observer<Pair<NavigationTypes, Boolean>> { result ->
        val navigationType = result.first
        // Only handle auth result for actions that continue into booking flow
        if (navigationType != NavigationTypes.LOGIN_FOR_ACTION) return@Observer
        if (result.second) {
            // Auth succeeded, update login status and book now
            userLoginStatus.isLoggedIn()
            // Books the class that is loaded at that moment; nothing happens if no class is
            // loaded.
            currentClass?.let { handleBooking(it) }
        } else {
            // Auth failed, prompt user to retry with options
            val options = listOf(
                PopupInfo.Options(
                    text = Resource.string(R.string.ua_trylogin_cta_text),
                    listener = {
                        navigationEvents.postValue(NavigationEvent.NavigateToLoginForAction)
                    }
                ),
                PopupInfo.Options(
                    text = Resource.string(R.string.learn_more_cta),
                    listener = { handleLearnMore(navigationEvents, analyticsTracker) }
                )
            )
            // The snackbar's action opens the sign-in dialog only if a class is still loaded when
            // it is tapped. The dialog's two options either return to login for the action or open
            // the learn-more flow.
            messageEvents.postValue(
                ClassMessage.Snackbar(
                    message = Resource.string(R.string.no_thanks)
                ) {
                    currentClass?.let { data ->
                        messageEvents.postValue(
                            ClassMessage.Dialog(
                                title = Resource.string(R.string.book_class_with_account_title),
                                subtitle = Resource.string(R.string.book_class_with_account_details),
                                popUpInfo = PopupInfo(
                                    options = options
                                )
                            )
                        )
                    }
                }
            )
        }
    }

    private var isFirstClassOfTheDayLivestreamPurchase = MutableLiveData(false)
    private var pendingVisitId: String? = null
    // The initial pick-a-spot state has no user and an empty subscriber id. showCartOptions copies
    // the user, the subscriber id and canPurchase from whatever this holds.
    private val uiStateFlow =
        MutableStateFlow<BookingOptionsState.PickASpotState>(
            BookingOptionsState.PickASpotState(
                null,
                ""
            )
        )
    private val availableClassesState =
        MutableStateFlow<BookingOptionsState.PassesAndPricing>(BookingOptionsState.PassesAndPricing())
    private val buildingConfirmationState = MutableLiveData<Boolean>()
    // Receives the RequiredInfoStatus when a booking stops for missing requirements;
    // requiredInfoEvents exposes it read-only.
    private val pushMessageEvent = NavigationEventLiveData<RequiredInfoStatus>()
    private val requiredInfoEvents: LiveData<RequiredInfoStatus> = pushMessageEvent
    private val classEntityEvent = NavigationEventLiveData<ClassEntity>()
    private var pendingMessage: String? = null
    private val pickASpotConfig = MediatorLiveData<ReservationState>()
    private val actionTextRes = MediatorLiveData<Int>()
    private val spotReservationVisible = MediatorLiveData<Boolean>()
    private val confirmClassCancellationButtonEnabled = MediatorLiveData<Boolean>()

    private var isRegistered = false
    // Attached with observeForever in beginBookingFlow. LiveData ignores a repeated observeForever
    // of the same observer, so a second booking flow does not add a second registration.
    private val cartResponseObserver: Observer<Pair<CartResponseType, Boolean>> = Observer { handleCartStatus(it) }

    private var clientProfile: ClientProfile? = null

    var shouldTrackScreenView: Boolean = false

    // PickASpotStateLoader fills this during loadClassState. The screen-view log reports a
    // Reserved state as pick-a-spot.
    private val reservationState = MediatorLiveData<ReservationState>()

    @SuppressLint("NullSafeMutableLiveData")
    val actionMessageText = MediatorLiveData<Int>()
    val statusText = MediatorLiveData<Int>()
    val primaryActionEnabled = MediatorLiveData<Boolean>()
    val showProgress = MutableLiveData<Boolean>()
    val primaryActionVisible = MediatorLiveData<Boolean>()
    val secondaryActionVisible: LiveData<Boolean> = shouldShowSecondaryAction
    val addToCalendarVisible = MediatorLiveData<Boolean>()
    val cancelVisible = MediatorLiveData<Boolean>()
    val spotSelectionVisible = MediatorLiveData<Boolean>()
    private val isRefreshing = MutableLiveData<Boolean>()
    val livestreamVisible = MediatorLiveData<Boolean>()
    val headerTitle: LiveData<String> = classData.map { it.name }
    private val defaultUsersState = MutableStateFlow(FamilyAccountUsersState.Default)
    private val usersState = MutableStateFlow(FamilyAccountUsersState.UserList(emptyList()))
    private val currentUsersStateType: MutableStateFlow<Class<out FamilyAccountUsersState>> =
        MutableStateFlow(FamilyAccountUsersState.Default::class.java)
    // Shows the user list only while the type says UserList. closeUserSelection resets only the
    // type, so the last list is kept and reappears when the type switches back.
    val familyAccountUsersState: StateFlow<FamilyAccountUsersState> =
        combine(defaultUsersState, usersState, currentUsersStateType) { default, users, type ->
            if (type == FamilyAccountUsersState.UserList::class.java) users else default
        }.stateIn(viewModelScope, SharingStarted.Eagerly, FamilyAccountUsersState.Default)
    // Holds an action deferred because the class is at a location other than the selected one. The
    // screen reads it as dialogAction, and clearDialogAction posts null to remove it.
    private val navigationActions = MediatorLiveData<(() -> Unit)?>()
    val dialogAction: LiveData<(() -> Unit)?> = navigationActions

    private var userSettings: UserSettings? = null

    private var bookingFlowStarted: Boolean = false

    var headerLoading: MutableLiveData<Boolean> = MutableLiveData()
        private set

    // The latest cart response. onPricingOptionChanged and the CartUpdate request read its current
    // value directly instead of observing it.
    private val _cartResponse: LiveData<Pair<CartResponseType?, Boolean>> = cartRepository.cartResponse

    private val _cartItemCount = MediatorLiveData<Int>(0)

    private val _dialogVisible = MutableLiveData<Boolean>(false)

    private val _isBookingInProgress = MediatorLiveData<Boolean>()

    private val _inProgress = MutableLiveData(false)

    private val _isBookingEnabled = MediatorLiveData<Boolean>()

    private val _isLoading = MutableLiveData<Boolean>()
    // The passes and pricing options of the cart sheet; an OptionId request looks up the chosen id
    // here.
    private val _classListUiState = MutableStateFlow<BookingOptionsState.Options?>(null)
    // Which sheet content cartBookingOptions shows: the option lists or the selection.
    private val _actionFlow: MutableStateFlow<Class<out BookingOptionsState>?> = MutableStateFlow(null)

    /** The booking-options sheet of a cart booking: the passes and prices to pick from, or who books with the chosen one. */
    val cartBookingOptions: StateFlow<BookingOptionsState?> = combine(uiStateFlow, _uiState, _actionFlow, availableClassesState) { spot, selection, shown, lists ->
        when {
            // With no selection the sheet is hidden. With Options shown, the lists are presented.
            // Otherwise the pick-a-spot state is shown carrying the selected option and the
            // submitting flag, which is what follows setBookingOptions.
            selection == null -> null
            shown == BookingOptionsState.Options::class.java -> lists
            else -> spot.copy(pricingOption = selection.selectedOption, isLoading = selection.isSubmitting)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The sheet closed without booking: the cart started for the class is dropped. */
    fun closeBookingOptions() {
        // Setting the selection to null hides the sheet through cartBookingOptions before the cart
        // is cleared.
        _uiState.value = null
        cartRepository.clearCart()
    }

    /**
     * Selects which of the booking option states is presented.
     */

    /**
     * The booking options state selected by [_componentState], falling back to
     * [BookingOptionsState.Ready] while the selected state is not available.
     */
    // Only the cart item status is passed on; the Boolean half of the pair is ignored here.
    // The same bookClass reference is handed in for both booking callbacks.
    // Checked in means a check-in id exists; a null id maps to false.
    // True while either a booking runs or the header loads; combine waits until both sources have
    // emitted once before producing any value.
    // Counter shared across coroutines, so increments and decrements need to be atomic.
    // Picks the state object matching the requested class. It reads the other flows' current
    // values only when actionClassFlow changes, so later updates to those flows alone do not
    // re-emit. Lazily starts on the first collector and begins at null.

    private fun executeLivestreamAction() {
        // Nothing happens without a loaded class. DeepLinkBuilder decides the event. A Launch
        // event goes through joinLivestreamClicked, which starts its own coroutine with its own
        // busy bracket, while Unavailable and Pending are posted to the screen directly.
        val safeClassEntity = classData.value ?: return
        viewModelScope.launch {

            refreshAfterBooking()

            when (val event = DeepLinkBuilder.buildActionEvent(safeClassEntity)) {
                is ClassActionEvent.Livestream.Launch -> launchLivestream(event.uri)
                ClassActionEvent.Livestream.Unavailable,
                ClassActionEvent.Livestream.Pending -> navigationEvents.postValue(event)
                else -> Unit
            }

            refreshBookingState()
        }
    }

    private fun hasSubscriberClientId(): Boolean = subscriberClientId != null

    // Uses the class passed in or, when none is given, the first emission of the details flow for
    // the loaded class. A thrown error or no loaded class leads to ClassNotFound. resetState here
    // is balanced by the onLoadingFinished at the end.
    private suspend fun finishClassBooking(classEntity: ClassEntity? = null) {
        resetState()
        val loadedClass = classEntity ?: when (val classResult = SuspendComposeResult.of {
            currentClass?.let { current ->
                getClassDetails(
                    ClassDetailRequest(
                        current.id,
                        current.location.locationId.toLong()
                    )
                ).first()
            }
        }) {
            is Result2.Success -> classResult.value
            is Result2.Failure -> null
        }
        // Null from either the lookup or resolveClassEntity leads to the ClassNotFound branch.
        val resolvedClass = loadedClass?.resolveClassEntity()
        if (resolvedClass != null) {
            // When className is set, the class is only published; otherwise it is booked right
            // away through handleBooking.
            if (className != null) {
                onClassEntityLoaded(resolvedClass)
            } else {
                bookClassEntity(resolvedClass)
            }
        } else {
            messageEvents.postValue(ClassMessage.ClassNotFound)
        }
        onLoadingFinished()
    }

    private fun joinLivestreamClicked(livestreamUri: Uri) {
        viewModelScope.launch {
            refreshAfterBooking()

            // The URI is turned into text for buildUriWithNonce and the returned text is parsed
            // back into a Uri for the launch event.
            val uri = Uri.parse(buildUriWithNonce.buildUri(livestreamUri.toString()))

            val action = ClassActionEvent.Livestream.Launch(uri)
            navigationEvents.postValue(action)

            refreshBookingState()
        }
    }

    // Needs a Booked class and a pending reservation id; without either it stops after hiding the
    // indicator. showLoading and hideLoading bypass the pendingRequests counter.
    private suspend fun finishPickASpotBooking(classEntity: ClassEntity) {
        showLoading()
        if (classEntity.bookabilityState !is BookingStatus.Booked) {
            hideLoading()
            return
        }
        val classConfiguration = ClassConfigurationMapper.toClassConfiguration(classEntity, false, false)
        // A null required-info value counts as false, so the booking confirmation is posted unless
        // that value is true.
        val shouldPostBooked = !hasRequiredInfoLiveData.value.orFalse()
        val id = pendingReservationId
        val currentSpotId = pendingSpotId
        // Both pending ids are cleared before confirming, so a second call cannot confirm the same
        // reservation again.
        pendingReservationId = null
        pendingSpotId = null
        if (id == null) {
            hideLoading()
            return
        }
        // The Booked check above guarantees this cast holds.
        val visitId = VisitId((classEntity.bookabilityState as BookingStatus.Booked).visitId.toString())
        val confirmResult = SuspendComposeResult.of {
            // When no subscriber is selected, the client id is built from an empty string.
            val clientId = ClientId(getSelectedSubscriberClientId()?.value.orEmpty())
            // Without a held spot, or when the held spot is not confirmed, reserve without a spot.
            currentSpotId?.let { spotId ->
                confirmReservation.confirmWithSpot(
                    id,
                    spotId,
                    classConfiguration.classInstanceId,
                    classConfiguration.classLocation,
                    clientId,
                    visitId
                )
            } ?: confirmReservation.confirm(id, classConfiguration.classLocation, visitId)
        }
        if (confirmResult is Result2.Success) {
            onPickASpotConfirmed(visitId, classConfiguration)
            if (shouldPostBooked) {
                postBookingConfirmed(classEntity, currentSpotId)
            }
        } else if (confirmResult is Result2.Failure) {
            // Only the reservation id is put back. The spot id stays cleared, so a retry confirms
            // without a spot.
            pendingReservationId = id
            postSpotNotAvailable(classEntity, classConfiguration)
        }
        hideLoading()
    }

    private fun isAllLoaded(first: Ref.BooleanRef, second: Ref.BooleanRef): Boolean =
        first.element && second.element

    // Three results: the loading label while not loaded, the fallback label when loaded without a
    // class, and otherwise a label based on sign-in, required info and whether a family member is
    // selected.
    @StringRes
    private fun getBookButtonText(
        isLoaded: Ref.BooleanRef,
        classEntity: Ref.ObjectRef<ClassEntity?>,
        hasRequiredInfo: Ref.BooleanRef,
    ): Int {
        return if (isLoaded.element) {
            val entity = classEntity.element
            if (entity != null) {
                getBookButtonTextRes(
                    entity,
                    userLoginStatus.isLoggedIn(),
                    hasRequiredInfo.element,
                    familyAccountSelector() != null
                )
            } else {
                R.string.home_cancel
            }
        } else {
            R.string.loading
        }
    }

    // A status other than check-in maps straight to an event. Check-in also needs a check-in id
    // for the client, and without one the result is null, which the caller treats as nothing to
    // do.
    private suspend fun getBookingAction(
        clientId: SubscriberClientId,
        classEntity: ClassEntity,
    ): ClassActionEvent? {
        val bookingState = classBookingStateLiveData.value ?: return null
        if (bookingState.status !is ClassBookingStatus.CheckIn) {
            return createClassActionEvent(classEntity, bookingState.status)
        }
        val checkInId = checkInIdUseCase(CheckInIdParams(clientId))
        return if (checkInId != null) {
            createClassActionEvent(classEntity, bookingState.status, checkInId)
        } else {
            null
        }
    }

    // The spot number text is parsed only when given. Afterwards the booking options state
    // switches to Booked.
    private fun postBookingConfirmed(classEntity: ClassEntity, spotNumber: String? = null) {
        navigationEvents.postValue(
            ClassActionEvent.Booking.Confirmed(
                classEntity,
                isBookEnabled.value.orFalse(),
                if (spotNumber != null) SpotNumbers.parse(spotNumber) else null
            )
        )
        bookingOptionsStateClass.update { BookingOptionsState.Booked::class.java }
    }

    private suspend fun postSpotNotAvailable(
        classEntity: ClassEntity,
        classConfiguration: ClassConfiguration,
    ) {
        navigationEvents.postValue(
            ClassActionEvent.PickASpot.SpotNotAvailable(
                createSpotNotAvailableDetails(classEntity.name, classConfiguration),
                classEntity,
                isBookEnabled.value.orFalse()
            )
        )
    }

    // Same fallback as getBookButtonText when no class is set. The label also depends on whether
    // the class can be cancelled and whether check-in is available.
    private fun updateBookButtonText(
        buttonText: MediatorLiveData<Int>,
        classEntity: Ref.ObjectRef<ClassEntity?>,
        hasRequiredInfo: Ref.BooleanRef,
        isCancellable: Ref.BooleanRef,
        isCheckInAvailable: Ref.BooleanRef,
    ) {
        val entity = classEntity.element
        buttonText.value = if (entity != null) {
            getActionButtonTextRes(
                entity,
                userLoginStatus.isLoggedIn(),
                hasRequiredInfo.element,
                isCancellable.element,
                isCheckInAvailable.element,
                familyAccountSelector() != null
            )
        } else {
            R.string.home_cancel
        }
    }


    // Success logs a breadcrumb and events and then opens the waitlist confirmation. Failure logs
    // the error, shows BookingFailed, and reloads the class while keeping the current in-progress
    // value. onLoadingFinished at the end lowers the shared counter.
    private suspend fun requestWaitList(data: ClassEntity, siteId: Long) {
        showLoading()
        val result = SuspendComposeResult.invoke {
            addClientToClass.invoke(
                AddClientToClassRequest(
                    data.id,
                    true
                )
            )
        }
        when (result) {
            is Result2.Success -> {
                sendBookClassBreadcrumb(BreadcrumbStatus.success)
                EventTracker.getInstance().trackEvent(
                    "CrossRegionalWaitlistClientsToClasses",
                    mapOf("classID" to data.id.toString())
                )
                trackReferralInstall()
                navigationEvents.postValue(ClassActionEvent.Navigation.WaitlistConfirmation(data))
            }

            is Result2.Failure -> {
                // isWaitList in the failure event is true only when the class state is Full.
                sendBookClassBreadcrumb(BreadcrumbStatus.failure, "Book waitlist error - ${result.error.message}")
                EventTracker.getInstance().trackEvent(
                    "CrossRegionalAddClientsToClasses",
                    mapOf(
                        "classID" to data.id.toString(),
                        "errorMessage" to result.error.message.toString(),
                        "isWaitList" to (data.bookabilityState is BookingStatus.Full).toString(),
                    )
                )
                messageEvents.postValue(ClassMessage.BookingFailed)
                refreshBookingState(data.id, siteId, _isInProgress.value.orFalse())
            }
        }
        onLoadingFinished()
    }


    // Runs in a coroutine so the location count can be read from the cache. A class whose state is
    // Expired is logged under the waitlist context and any other class under booking; a signed-out
    // user is counted as having one location.
    private fun sendBookClassBreadcrumb(status: CartInitValues, errorMessage: String? = null) {
        viewModelScope.launch {
            // Locations are only counted for signed-in users
            val numberOfLocations =
                if (!userLoginStatus.isLoggedIn()) 1 else locationCache.getLocations().size
            AnalyticsLogger.logBreadcrumb(
                BreadcrumbNames.bookClass,
                BreadcrumbType.FEATURE,
                if (classData.value?.bookabilityState == BookingStatus.Expired)
                    AnalyticsContext.waitlist else AnalyticsContext.booking,
                EventSource(getCurrentClassId()),
                ActionNames.classDetails,
                AnalyticsUser.book,
                status,
                errorMessage,
                classData.value?.programId,
                classData.value?.name,
                familyAccountSelector.invoke() != null,
                classData.value?.contentFormat is ContentFormat.LorrenorLivestream,
                _pickASpotState.value is ReservationState.SpotSelected,
                _isInProgress.value.orFalse(),
                classData.value?.classDescriptionId,
                numberOfLocations,
                !getSubscriberName().isNullOrEmpty(),
                if (!getSubscriberName().isNullOrEmpty()) getSubscriberName() else null
            )

            // The experiment event is sent for successes only, again choosing waitlist for Expired
            // and booked for any other state.
            if (status == BreadcrumbStatus.success) {
                val cartType =
                    if (classData.value?.bookabilityState == BookingStatus.Expired) ExperimentEvent(
                        EventsToSendForExperiments.CLASS_WAITLISTED_SUCCESS.eventName
                    ) else ExperimentEvent(
                        EventsToSendForExperiments.CLASS_BOOKED_SUCCESS.eventName
                    )
                AnalyticsLogger.logExperimentEvent(
                    cartType,
                    if (classData.value?.bookabilityState == BookingStatus.Expired) AnalyticsContext.waitlist else AnalyticsContext.booking,
                    EventSource(getCurrentClassId()),
                    ActionNames.classDetails.value
                )
            }
        }
    }

    // The context follows isWaitlist and the user action follows isLate. Its only caller,
    // trackCancelClassEvent, always passes isWaitlist as false.
    private fun sendCancelClassBreadcrumb(
        status: CartInitValues,
        isLate: Boolean = false,
        isWaitlist: Boolean = false,
        errorMessage: String? = null
    ) {
        AnalyticsLogger.logBreadcrumb(
            BreadcrumbNames.cancelClass,
            BreadcrumbType.FEATURE,
            if (isWaitlist) AnalyticsContext.waitlist else AnalyticsContext.booking,
            EventSource(currentClassId),
            ActionNames.classDetails,
            if (isLate) AnalyticsUser.lateCancel else AnalyticsUser.cancel,
            status,
            errorMessage,
            classData.value?.programId,
            classData.value?.name,
            familyAccountSelector.invoke() != null,
            classData.value?.contentFormat is ContentFormat.LorrenorLivestream,
            _pickASpotState.value is ReservationState.SpotSelected,
            _isInProgress.value.orFalse(),
            classData.value?.classDescriptionId
        )
    }


    @SuppressLint("NullSafeMutableLiveData")

    /**
     * Logs a feature breadcrumb with the current class details.
     *
     * @param status is the outcome being logged.
     *
     * @param errorMessage holds the error message, if any.
     *
     */
    private fun recordBookingEvent(status: String, errorMessage: String? = null) {
        // Every call arrives through setActionStatus, setCheckInStatus, recordBookingEventFor or
        // setProgress. The reservation field carries the enrollment flag.
        logEvent(
            region = EventRegion.currentRegion(),
            breadcrumbType = BreadcrumbType.FEATURE,
            featureName = EventContext.currentContext(),
            className = format(currentClassId),
            interactionName = ActionNames.currentUser(),
            appName = PlatformInfo.platform(),
            actionStatus = status,
            error = errorMessage,
            errorType = classData.value?.originalBookabilityStatusId,
            startTime = classData.value?.dateTime?.displayText(),
            is_family_booking = familyAccountSelector.selectedRelatedUser() != null,
            is_livestream = classData.value?.contentFormat is ContentFormat.LorrenorLivestream,
            is_pick_a_spot = pickASpotStateMediator.value is ReservationState.Available,
            reservation = enrollmentFlag.value.orFalse(),
            duration = classData.value?.dateTime?.durationMinutes()
        )
    }

    // The subscriber id is the selected one, or an empty string when none is selected.
    private suspend fun buildPickASpotAction(
        className: String,
        classConfiguration: ClassConfiguration
    ): ClassActionEvent.PickASpot.Action {
        val clientId = getSelectedSubscriberClientId()
        return ClassActionEvent.PickASpot.Action(
            classConfiguration, clientId?.value.orEmpty(), className
        )
    }

    /**
     * Publishes a new pick-a-spot state and marks it as the current booking options state.
     */

    private fun setPickASpotState(
        state: FamilyAccountUser?,
        subscriberId: String,
        canPurchase: Boolean,
        pricingOption: PricingOptionItem?,
        isLoading: Boolean
    ) {
        // Also replaces the selection with one holding this option, which makes cartBookingOptions
        // non-null so the sheet can show.
        uiStateFlow.value = BookingOptionsState.PickASpotState(
            state, subscriberId, canPurchase, pricingOption, isLoading
        )
        _uiState.value = BookingOptionsState.Selection(pricingOption)
        actionClassFlow.value = BookingOptionsState.PickASpotState::class.java
    }

    private fun getReferralCampaign(): String? {
        return analyticsTracker("installedFromReferralCampaign")
    }

    // Null lists become empty in the Options copy that OptionId lookups search.
    private fun setPassesAndPricing(
        passesList: List<PricingOptionItem>?,
        pricingOptionsList: List<PricingOptionItem>?,
        isLoading: Boolean
    ) {
        availableClassesState.value = BookingOptionsState.PassesAndPricing(
            passesList, pricingOptionsList
        )
        _classListUiState.value = BookingOptionsState.Options(passesList.orEmpty(), pricingOptionsList.orEmpty())
    }

    // False when no class is loaded; otherwise isSameLocation compares the class's location with
    // savedLocation.
    private fun hasLocationChanged(): Boolean {
        return classData.value?.location?.let {
            !isSameLocation(it, savedLocation)
        } ?: false
    }

    // Raises the counter and shows the indicator; every call needs a matching onLoadingFinished
    // for the indicator to clear.
    private fun resetState() {
        pendingRequests.incrementAndGet()
        headerLoadingLiveData.postValue(true)
    }

    /**
     * Adds the pass's pricing option to the cart when it has one.
     * @param passDetails holds the pricing option to add.
     * @param cartItemId identifies the cart item.
     */
    private fun addPassToCart(passDetails: PassDetails, cartItemId: String) {
        // A pass without a pricing option key adds nothing to the cart.
        val pricingOptionKey = passDetails.pricingOptionKey ?: return
        cartRepository.addItem(CartItemRequest(cartItemId, pricingOptionKey))
    }

    /**
     * Loads the current spot reservation for the given shift config, posts it to
     * [spotReservationLiveData], and updates the footer view model.
     *
     * Also posts [ClassActionEvent.PickASpot.ReservationChanged] to the action state
     * when the fetched reservation contains a different spot ID than the current LiveData value.
     */
    private fun loadSpotReservation(visitId: String, classConfiguration: ClassConfiguration) {
        // Any exception from the lookup becomes a null reservation, which is still posted so the
        // spot section hides. Old and new spot ids are compared before posting, because postValue
        // updates the value later.
        viewModelScope.launch {
            val reservation = try {
                spotReservationUseCase.getSpotReservation(visitId, classConfiguration.classLocation)
            } catch (e: Exception) {
                null
            }

            val newSpotId = reservation?.spotId
            val currentSpotId = spotReservationLiveData.value?.spotId

            // ReservationChanged is sent only when both ids are known and differ, for example when
            // the held spot moves from 4 to 7; a first load with no earlier reservation sends
            // nothing.
            if (newSpotId != null && currentSpotId != null && currentSpotId != newSpotId) {
                navigationEvents.postValue(ClassActionEvent.PickASpot.ReservationChanged(newSpotId))
            }

            spotReservationLiveData.postValue(reservation)
            // The footer receives the visit derived from the reservation. It gets a pick-a-spot
            // selector only while a class is loaded.
            footerViewModel.updateFooter(
                myVisit = fromReservation(reservation),
                pickASpotSelector = currentClass?.let {
                    buildPickASpotAction(it.name, classConfiguration)
                }
            )
        }
    }

    // Needs a cart response, a class-instance line in it and an option id; if any one is missing,
    // nothing is added.
    private fun onPricingOptionChanged(pricingOption: PricingOption) {
        // The class line is booked with the chosen price: the cart adds the option and books with it.
        val cart = _cartResponse.value?.first?.let { CartResponseExtractor.extractCart(it) } ?: return
        val classLine = cart.items.firstOrNull { it.itemType == StandardIdSourceKeys.CLASS_INSTANCE.key }?.cartItemId ?: return
        cartRepository.addItem(CartItemRequest(classLine, pricingOption.id ?: return))
    }

    // The booking runs between refreshAfterBooking and refreshBookingState, so the in-progress
    // flag covers it.
    private fun handleBooking(classEntity: ClassEntity) {
        viewModelScope.launch {
            refreshAfterBooking()
            handleBookingAction(classEntity)
            refreshBookingState()
        }
    }

    /**
     * Handle the booking request.
     *
     * @param classEntity The class we would like to book.
     */
    private suspend fun handleBookingAction(classEntity: ClassEntity) {
        // resetState raises the counter once. Each early return below calls onLoadingFinished just
        // before returning, and the normal path reaches it at the end of the method.
        resetState()
        when (val state = SuspendComposeResult { subscriberClientHasRequiredInfo.execute() }) {
            is Result2.Success -> {
                val subscriberHasRequiredInfo = state.value
                val clientId: SubscriberClientId? = getSelectedSubscriberClientId()
                // The spot picker opens instead of booking only when no className is set, the
                // lookup shows pick-a-spot enabled with at least one spot, and the class is
                // bookable with or without payment.
                val action =
                    if (className == null && shouldShowSpotReservation(isPickASpot.value) &&
                        (classEntity.bookabilityState is BookingStatus.Bookable || classEntity.bookabilityState is BookingStatus.BookablePaymentRequired)
                    ) {
                        // If the client id is null or required info is missing, report the missing requirements
                        if (!subscriberHasRequiredInfo.hasRequiredInfo() || clientId == null) {
                            sendBookClassBreadcrumb(
                                status = BreadcrumbConstants.BREADCRUMB_TYPE_FAIL,
                                errorMessage = "Book class error - Missing requirements"
                            )
                            pushMessageEvent.postValue(subscriberHasRequiredInfo)
                            onLoadingFinished()
                            return
                        }
                        val className = classEntity.name
                        val classConfiguration = ClassConfigurationMapper.toClassConfiguration(classEntity, false, false)
                        navigationEvents.postValue(buildPickASpotAction(className, classConfiguration))
                        onLoadingFinished()
                        return
                    } else if (subscriberHasRequiredInfo.meetsBookingRequirements() && subscriberHasRequiredInfo.hasRequiredInfo() && clientId != null) {
                        bookForClient(clientId, classEntity)
                    } else {
                        sendBookClassBreadcrumb(
                            status = BreadcrumbConstants.BREADCRUMB_TYPE_FAIL,
                            errorMessage = "Book class error - Missing requirements"
                        )
                        pushMessageEvent.postValue(subscriberHasRequiredInfo)
                        onLoadingFinished()
                        return
                    }

                // A null action, from missing booking state or a missing check-in id, ends here
                // with nothing posted.
                if (action != null) {
                    // The location id is what bookClass and requestWaitList receive as their
                    // siteId argument.
                    val locationId = classEntity.location.id
                    // For Book, the carting flag takes precedence over quick-book from the cart
                    // repository, and the direct add is the fallback. Waitlist looks only at the
                    // quick-book flag, Prompt looks only at the carting flag, and Message is
                    // always posted to the screen as is.
                    when (action) {
                        is ClassActionEvent.Action.Book -> {
                            when {
                                DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() -> {
                                    beginBookingFlow(classEntity)
                                }

                                DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.isEnabled() -> {
                                    bookClassFromCartRepository(
                                        siteId = classEntity.location.siteId.toLong(),
                                        classId = classEntity.id,
                                        isWaitlisting = false
                                    )
                                }

                                else -> {
                                    bookClass(classEntity, locationId)
                                }
                            }
                        }

                        is ClassActionEvent.Action.Waitlist -> {
                            when {
                                DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.isEnabled() -> {
                                    bookClassFromCartRepository(
                                        siteId = classEntity.location.siteId.toLong(),
                                        classId = classEntity.id,
                                        isWaitlisting = true
                                    )
                                }

                                else -> {
                                    requestWaitList(classEntity, locationId)
                                }
                            }
                        }

                        is ClassActionEvent.Action.Prompt -> {
                            when {
                                DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled() -> {
                                    beginBookingFlow(classEntity)
                                }

                                else -> {
                                    navigationEvents.postValue(action)
                                }
                            }
                        }

                        is ClassActionEvent.Action.Message -> {
                            navigationEvents.postValue(action)
                        }

                        else -> {
                            AppLogger.info("Primary action triggered with nothing to do")
                        }
                    }
                }
            }

            is Result2.Failure -> {
                // When the required-info lookup itself fails, a failure breadcrumb is logged and
                // Unavailable is shown.
                sendBookClassBreadcrumb(
                    status = BreadcrumbConstants.BREADCRUMB_TYPE_FAIL,
                    errorMessage = "Book class error - Get subscriber client has required info error"
                )
                messageEvents.postValue(ClassMessage.Unavailable)
            }

            else -> {
                // No-op
            }
        }

        onLoadingFinished()
    }

    /**
     * Reloads the current class and continues according to its booking status.
     *
     * @param fromPickASpot whether the refresh was triggered from the pick a spot flow
     */
    private fun updateAndBook(fromPickASpot: Boolean) {
        // Reloads the loaded class and branches on its new state. onLoaded runs on every
        // successful emission of the details flow, so each re-emission repeats the branch.
        val classEntity = classData.value ?: return
        val siteId = classEntity.location.id
        loadClass(
            id = classEntity.id,
            siteId = siteId,
            isEnrollment = buildingConfirmationState.value.orFalse(),
            onLoaded = { loadedClass ->
                when {
                    // Expired and Cancelled classes show Unavailable. NotBookable and Full go to
                    // the booking result, with the waitlist dialog for Full. Booked and Waitlisted
                    // need nothing more, because loadClass has already stored the class. Any other
                    // state sets the class and books it.
                    loadedClass.bookabilityState is BookingStatus.Expired ||
                        loadedClass.bookabilityState is BookingStatus.Cancelled -> {
                        updateClassState(loadedClass, isExpired = true, fromPickASpot = fromPickASpot)
                    }

                    loadedClass.bookabilityState is BookingStatus.NotBookable ||
                        loadedClass.bookabilityState is BookingStatus.Full -> {
                        updateClassState(loadedClass, isExpired = false, fromPickASpot = fromPickASpot)
                    }

                    loadedClass.bookabilityState is BookingStatus.Booked ||
                        loadedClass.bookabilityState is BookingStatus.Waitlisted -> {
                    }
                    else -> onClassEntityChanged(loadedClass)
                }
            }
        )
    }

    /**
     * Whether the reservation state has spots available.
     */
    private fun shouldShowSpotReservation(spotReservationState: ReservationState?): Boolean {
        // For example, Enabled with 0 spots gives false, and every other reservation state gives
        // false as well.
        return spotReservationState is ReservationState.Enabled &&
            spotReservationState.spotCount > 0
    }

    // Success confirms the booking and reloads the class. Failure shows Unknown and reloads the
    // class, passing on the enrollment flag. Both paths log a breadcrumb and a tracking event
    // first.
    private suspend fun bookClass(currentClassEntity: ClassEntity, siteId: Long) {
        resetState()
        val result = SuspendComposeResult.of(
            execution = { addClientToClass(AddClientToClassRequest(currentClassEntity.id)) }
        )
        if (result is Result2.Success) {
            sendBookClassBreadcrumb(BreadcrumbStatus.success)
            trackReferralInstall()
            EventTracker.getInstance().trackEvent(
                "CrossRegionalAddClientsToClasses",
                mapOf(
                    "classID" to currentClassEntity.id
                        .toString()
                )
            )
            // The booking is confirmed to the user, then passing null asks for the whole class
            // list to reload so the new booking shows.
            showClassConfirmation(currentClassEntity)
            refreshClassList(null)
        } else if (result is Result2.Failure) {
            sendBookClassBreadcrumb(
                BreadcrumbStatus.failure,
                "Book class error - ${result.error.message}"
            )
            EventTracker.getInstance().trackEvent(
                "CrossRegionalAddClientsToClasses",
                mapOf(
                    "classID" to currentClassEntity.id
                        .toString(),
                    "errorMessage" to result.error.message.toString(),
                    "isWaitList" to (currentClassEntity.bookabilityState is BookingStatus.Full).toString()
                )
            )
            messageEvents.postValue(ClassMessage.Unknown)
            handleEnrollmentResult(
                currentClassEntity.id,
                siteId,
                enrollmentFlag.value ?: false
            )
        }

        onLoadingFinished()
    }

    // Handles cart status and updates the UI accordingly
    private fun handleCartStatus(cartAndStatus: Pair<CartResponseType?, Boolean>) {
        // A pair flagged as a duplicate is dropped before anything else runs.
        val (updatedClassType, isDuplicateRequest) = cartAndStatus
        if (isDuplicateRequest) return

        when (updatedClassType) {
            is CartResponseType.Cart -> {
                // A plain cart response refreshes the class already held; with no class loaded yet
                // it does nothing. No choice is pending then, so the options sheet closes.
                _uiState.value = null
                currentClass?.let { refreshSelectedClass(it) }
            }

            is CartResponseType.ClassResponse -> {
                _uiState.value = null
                handleClassResponse(updatedClassType)
            }

            else -> {
                // Other types, null included, lead to the options sheet only when a cart can be
                // extracted and it has a class-instance line; without that line the whole method
                // returns.
                updatedClassType?.let { CartResponseExtractor.extractCart(it) }?.let { cart ->
                    val cartItemId = cart.items
                        .firstOrNull { it.itemType == StandardIdSourceKeys.CLASS_INSTANCE.key }
                        ?.cartItemId ?: return
                    showCartOptions(cart, cartItemId)
                }
            }
        }
    }

    // resetState raises the counter here, but no result is read: the cart repository reports the
    // outcome later through the cart responses. The customer id is empty when no identity user is
    // selected.
    private suspend fun bookClassFromCartRepository(
        siteId: Long,
        classId: Long,
        isWaitlisting: Boolean
    ) {
        resetState()
        val customerId = selectedIdentityUserId()?.value.orEmpty()
        cartRepository.addClassToCart(siteId.toString(), customerId, classId, isWaitlisting)
    }

    // Handles successful response from the cart repository
    private fun handleClassResponse(updatedClassType: CartResponseType.ClassResponse) {
        // A class response counts as a successful booking in the breadcrumb before the class is
        // shown or reloaded.
        sendBookClassBreadcrumb(BreadcrumbStatus.success)
        trackReferralInstall()
        // Navigation carries the updated class; otherwise the class state is reloaded on the io
        // ioDispatcher so the caller is not blocked.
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
        // The start test groups as (minutesUntilStart from 0 up to the window) or hasStarted. With
        // a window of 15, 10 minutes gives true; -3 minutes gives true only when hasStarted is
        // true.
        if (DevelopmentFlags.LOCATION_GATED_CONSUMER_CHECK_IN.isEnabled() && isBooked && !isCheckedIn && isNearLocation) {
            if (minutesUntilStart >= 0 && minutesUntilStart <= checkInWindowMinutes || hasStarted) {
                return true
            }
        }
        return false
    }

    // Conflict shows Unknown. Capacity shows Full and reloads the loaded class, doing nothing more
    // when none is loaded. Any other failure is only logged.
    private fun handleBookingError(updatedClassType: CartResponseType.Error) {
        sendBookClassBreadcrumb(BreadcrumbStatus.failure, "Booking error - ${updatedClassType.failure}")
        when (updatedClassType.failure) {
            is BookingFailure.Conflict -> messageEvents.postValue(ClassMessage.Unknown)
            is BookingFailure.Capacity -> {
                messageEvents.postValue(ClassMessage.Full)
                (classData.value ?: return).apply {
                    handleEnrollmentResult(
                        classId = id,
                        siteId = location.siteId.toLong(),
                        isPickASpotAvailable = enrollmentFlag.value ?: false
                    )
                }
            }

            else -> return
        }
    }

    // Displays available passes and pricing options based on the cart response
    private fun showCartOptions(cart: CartV2, cartItemId: String) {
        // Pass lines become option items, with no credits remaining shown as 0. When the cart has
        // no passes, the list is null and is later published as empty.
        val passDetails = cart.getPassDetailsForCartItem(cartItemId)
        val passes =
            if (passDetails.isNotEmpty()) {
                passDetails.map { passDetailItem ->
                    PricingOptionItem(
                        id = passDetailItem.id ?: "",
                        name = passDetailItem.name ?: "",
                        total = passDetailItem.total,
                        totalClassesLeft = passDetailItem.creditsRemaining ?: 0,
                        cartItemMetadataId = passDetailItem.cartItemMetadataId,
                        isSelected = false
                    )
                }
            } else {
                null
            }

        val currencyFormat = POSPaymentUtils.getCurrencyFormat()
        val pricingOptions = cart.getPricingOptionsForCartItem(cartItemId)
        // A price appears only when it is above zero, formatted as currency, so a free option has
        // a null rate.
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

        // The default choice is the earliest pass when passes exist, otherwise the lowest-priced
        // option. If the helper's result matches no item, there is no default.
        val initSelected = if (passDetails.isNotEmpty()) {
            val earliest = passDetails.findEarliestPass()
            passes?.firstOrNull {
                it.id == earliest?.id
            }
        } else if (pricingOptions.isNotEmpty()) {
            val lowest = pricingOptions.findLowestPricedOption()
            pricingOptionItems?.firstOrNull {
                it.id == lowest?.id
            }
        } else {
            null
        }
        // The pick-a-spot state is replaced only when a default was found. It keeps the current
        // user, subscriber id and purchase flag and adds the default option.
        uiStateFlow.value.takeIf { initSelected != null }?.let {
            setPickASpotState(
                state = it.state,
                subscriberId = it.subscriberId,
                canPurchase = it.canPurchase,
                initSelected,
                false
            )
        }
        // The lists are always published, as empty lists when the cart offers nothing.
        setPassesAndPricing(
            passes ?: emptyList(),
            pricingOptionItems ?: emptyList(),
            false
        )
    }

    // From pick-a-spot, the waitlist dialog is shown when waitlistable and the booking dialog
    // otherwise, both using className as it stands. Any other caller gets the plain confirmation.
    private fun handleBookingResult(classEntity: ClassEntity, waitlistable: Boolean, fromPickASpot: Boolean) {
        if (fromPickASpot) {
            if (waitlistable) {
                navigationEvents.postValue(ClassActionEvent.Dialog.Waitlist(className, null))
            } else {
                navigationEvents.postValue(ClassActionEvent.Dialog.Booking(className, null))
            }
        } else {
            showClassConfirmation(classEntity)
        }
    }

    private fun trackReferralInstall() {
        EventTracker.getInstance().track(TrackingEvent("installedFromReferralCampaign", ""))
    }

    // For example, a counter of 2 drops to 1 and the indicator stays on; from 1 it drops to 0 and
    // the indicator clears. Any value below 1 clears it.
    private fun onLoadingFinished() {
        if (pendingRequests.decrementAndGet() < 1) {
            headerLoadingLiveData.postValue(false)
        }
    }

    // Order matters here. The view event and the booking action go to the cart repository first,
    // then responses are observed, and only then does the screen learn that booking started. The
    // booking action carries an empty url.
    private fun beginBookingFlow(classEntity: ClassEntity) {
        cartRepository.sendViewEvent(
            ViewEvent.ClassDetails(
                classEntity.location.siteId,
                classEntity.location.id.toString()
            )
        )
        cartRepository.sendCartAction(
            CartAction.Booking(
                url = "",
                classEntity = classEntity
            )
        )
        cartResponseLiveData.observeForever(cartResponseObserver)
        navigationEvents.postValue(ClassActionEvent.Action.BookingStarted)
    }

    // The start is logged before the loading indicator appears; refreshBookingState runs once the
    // booking has been handled.
    private fun executeBookingAction(classEntity: ClassEntity? = null) {
        // Falls back to the currently loaded class when none is given
        val safeClassEntity = classEntity ?: classData.value ?: return
        setActionStatus(EventStatusMessages.STARTED)
        viewModelScope.launch {
            showLoading()
            performBooking(safeClassEntity)
            refreshBookingState()
        }
    }

    // The site id is passed to checkIn as the class location's siteId. A class that is not booked
    // sends visit id 0.
    private fun executeCheckingInAction() {
        val data = classData.value ?: return
        val siteId = data.location.siteId
        // Only a booked visit carries a visit id; 0 otherwise
        val visitId = (classData.value?.bookabilityState as? BookingStatus.Booked)?.visitId ?: 0L
        setCheckInStatus(EventStatusMessages.STARTED)
        viewModelScope.launch {
            showLoading()
            // Failures from checkIn are captured as Result2.Failure instead of propagating, so
            // refreshBookingState below always runs before the outcome is reported.
            val result = SuspendComposeResult.of { checkIn(siteId, visitId) }
            refreshBookingState()
            when (result) {
                is Result2.Success -> {
                    setCheckInStatus(EventStatusMessages.COMPLETE)
                    // Success reloads the class through the three-argument refreshBookingState,
                    // passing the in-progress value read at this point.
                    notifyCheckInSuccess(data.id, siteId.toLong(), isInProgress.value.orFalse())
                }
                is Result2.Failure -> {
                    val error = result.error
                    // The known location exceptions supply their own analytics text; any other
                    // error is logged with its message.
                    val message = when (error) {
                        is LocationPermissionsNotEnabledException -> error.analyticsMessage
                        is PreciseLocationPermissionsNotEnabledException -> error.analyticsMessage
                        is OutsideCheckInRadiusException -> error.analyticsMessage
                        is CheckLocationException -> error.analyticsMessage
                        else -> "Class checkin error - ${result.error.message}"
                    }
                    recordBookingEventFor(EventStatusMessages.FAILED, message)
                    messageEvents.postValue(ClassMessage.CheckInFailed(result.error))
                }
                else -> Unit
            }
        }
    }

    // Only a waitlisted class is acted on. The cancel request carries the waitlist id, and each
    // result the flow emits refreshes the busy flag and lowers the counter once. STARTED shows
    // bookingInProgressLiveData, while COMPLETE and FAILED clear it.
    fun leaveWaitlist() {
        val classEntity = classData.value ?: return
        val siteId = classEntity.location.siteId.toLong()
        if ((classEntity.bookabilityState as? BookingStatus.Waitlisted) != null) {
            setProgress(EventStatusMessages.STARTED, visible = true)
            resetState()
            cancelClass(
                CancelClassRequest(
                    siteId.toString(),
                    (classEntity.bookabilityState as BookingStatus.Waitlisted).waitlistId,
                    true
                )
            ).toComposeResult().onEach { result: Result2<Boolean> ->
                when (result) {
                    is Result2.Success -> {
                        setProgress(EventStatusMessages.COMPLETE, visible = true)

                        EventTracker.getInstance().trackEvent(
                                "RemoveWaitlist",
                                mapOf(
                                    "classID" to classEntity.id.toString(),
                                    "waitlistEntryID" to (classEntity.bookabilityState as BookingStatus.Waitlisted).waitlistId.toString()
                                )
                            )
                        navigationEvents.postValue(ClassActionEvent.Action.WaitlistCancelled)
                    }
                    is Result2.Failure -> {
                        setProgress(
                            EventStatusMessages.FAILED,
                            visible = true,
                            detail = "Cancel waitlist error - ${result.error.message}"
                        )

                        EventTracker.getInstance().trackEvent(
                                "RemoveWaitlist",
                                mapOf(
                                    "classID" to classEntity.id.toString(),
                                    "waitlistEntryID" to (classEntity.bookabilityState as BookingStatus.Waitlisted).waitlistId.toString(),
                                    "errorMessage" to result.error.message.toString()
                                )
                            )
                        messageEvents.postValue(ClassMessage.WaitlistCancelFailed)
                    }
                    else -> Unit
                }
                refreshBookingState()
                onLoadingFinished()
            }.launchIn(viewModelScope)
        }
    }

    // Does not touch the loading counter. The details flow is collected in the launched coroutine
    // until viewModelScope ends, failed results are skipped, and each success replaces classData
    // and calls onLoaded again.
    fun loadClass(id: Long, siteId: Long, isEnrollment: Boolean, onLoaded: (ClassEntity) -> Unit) {
        enrollmentFlag.value = isEnrollment
        headerViewModel.setEnrollment(isEnrollment)
        viewModelScope.launch {
            refreshAfterBooking()
            bookingInProgressLiveData.postValue(false)
            setSelectedClientId(getSelectedSubscriberClientId())
            getClassDetails(ClassDetailRequest(id, siteId)).asResult()
                .onEach { result ->
                    if (result is Result2.Success) {
                        // setValue is used rather than postValue, so onLoaded reads classData
                        // already updated. viewModelScope runs on the main ioDispatcher, which
                        // setValue requires.
                        classData.value = result.value
                        onLoaded(result.value)
                    }
                }
                .launchIn(this)
        }
    }

    // The sign-in state is read again, then the class is reloaded and onPrimaryAction runs after
    // each successful emission, so the action the user wanted continues.
    fun onPostSignIn() {
        signedIn.value = userLoginStatus.isLoggedIn()
        currentClass?.let {
            loadClass(it.id, it.location.siteId.toLong(), enrollmentFlag.value.orFalse()) { onPrimaryAction() }
        }
    }

    /** The class was refreshed after a custom tab opened from this screen closed. */
    fun onTabNavigation(siteId: Long, classId: Long, locationId: Long) {
        // The location id is only logged; the reload uses the class and site ids.
        AppLogger.info("Custom tab closed: reloading class $classId of location $locationId")
        loadClass(classId, siteId, enrollmentFlag.value.orFalse()) { loadClassState(it) }
    }

    /** The offer to switch to the class's location and continue was shown. */
    fun onSwitchAndBookShown() {
        AnalyticsLogger.logEvent(Screens.classDetails.name, "switch_and_book_shown")
    }

    /** Makes the class's location the selected one, then runs [action] (the stored primary or secondary action). */
    fun switchToClassLocation(action: () -> Unit) {
        val classLocation = classData.value?.location ?: return
        viewModelScope.launch {
            setSelectedGymId?.invoke(classLocation.id)
            savedLocation = getSelectedLocation.asSuspending()
            action()
        }
    }

    /** Whether the business takes guest bookings (no, when the setting can't be read). */
    suspend fun isGuestBookingEnabled(): Boolean =
        runCatching { guestBookingCoreSetting?.invoke(Unit) }.getOrNull() == true

    /** Who is coming, while the select-user sheet is open. */
    val userSelection: StateFlow<BookingOptionsState.UserSelection?> = familyAccountUsersState.map { state ->
        (state as? FamilyAccountUsersState.UserList)?.let { list ->
            BookingOptionsState.UserSelection(list.users.map { it.user.copy(isSelected = it.isSelected) })
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun closeUserSelection() {
        currentUsersStateType.value = FamilyAccountUsersState.Default::class.java
    }

    /** Books the class for a guest the signed-in client names; the names go with the booking. */
    fun bookForGuest(firstName: String, lastName: String) {
        val data = classData.value ?: return
        closeUserSelection()
        viewModelScope.launch {
            resetState()
            val result = SuspendComposeResult.of {
                addClientToClass(AddClientToClassRequest(data.id, guest = booking.GuestName(firstName, lastName)))
            }
            when (result) {
                is Result2.Success -> {
                    sendBookClassBreadcrumb(BreadcrumbStatus.success)
                    showClassConfirmation(data)
                }
                is Result2.Failure -> messageEvents.postValue(ClassMessage.BookingFailed)
            }
            onLoadingFinished()
        }
    }

    fun clearDialogAction() {
        navigationActions.postValue(null)
    }

    // Signed out, the screen is asked to sign in. When the class is at another location, a
    // retrying action is handed to the screen instead. Any other label, such as reserved, waitlist
    // confirmed or the fallback, does nothing.
    fun onPrimaryAction() {
        if (userLoginStatus.isLoggedIn()) {
            if (hasLocationChanged()) {
                navigationActions.postValue {
                    onPrimaryAction()
                    clearDialogAction()
                }
            } else {
                // string resource ids of the current primary action label
                when (primaryActionText.value) {
                    R.string.class_action_book, R.string.make_payment_and_book, R.string.class_action_book_waitlist -> executeBookingAction()
                    R.string.class_action_check_in -> executeCheckingInAction()
                    R.string.join_livestream -> executeLivestreamAction()
                }
            }
        } else {
            navigationEvents.postValue(ClassActionEvent.Action.NotSignedIn)
        }
    }

    // Bookable classes ask the screen to book; waitlisted ones open the waitlist action. Booked
    // classes ask the cancellation use case first: early and late lead to the matching prompt, any
    // other answer shows CancelFailed with the location name, and a failed call shows Unknown.
    fun onSecondaryAction() {
        val data = classData.value ?: return
        if (userLoginStatus.isLoggedIn()) {
            if (hasLocationChanged()) {
                navigationActions.postValue {
                    onSecondaryAction()
                    clearDialogAction()
                }
            } else {
                when (data.bookabilityState) {
                    is BookingStatus.Bookable, is BookingStatus.BookablePaymentRequired -> {
                        navigationEvents.postValue(ClassActionEvent.Action.Book(data))
                    }
                    is BookingStatus.Booked -> {
                        viewModelScope.launch {
                            refreshAfterBooking()
                            val cancellationStateResult = SuspendComposeResult.of { visitCancellationState!!(VisitCancellationParams((data.bookabilityState as BookingStatus.Booked).visitId)) }
                            when (cancellationStateResult) {
                                is Result2.Success -> when (cancellationStateResult.value) {
                                    VisitCancellationState.EARLY_CANCELLABLE ->
                                        navigationEvents.postValue(ClassActionEvent.Action.CancelEarly)

                                    VisitCancellationState.LATE_CANCELLABLE ->
                                        navigationEvents.postValue(ClassActionEvent.Action.CancelLate)

                                    else -> messageEvents.postValue(ClassMessage.CancelFailed(data.location.name))
                                }
                                is Result2.Failure -> messageEvents.postValue(ClassMessage.Unknown)
                                else -> Unit
                            }
                            refreshBookingState()
                        }
                    }
                    is BookingStatus.Waitlisted -> navigationEvents.postValue(ClassActionEvent.Action.Waitlist)
                    else -> {
                        AppLogger.info("Secondary Action triggered with nothing to do")
                    }
                }
            }
        } else {
            navigationEvents.postValue(ClassActionEvent.Action.NotSignedIn)
        }
    }

    // logs the class detail screen view once after it was requested
    fun trackScreenView() {
        if (shouldTrackScreenView) {
            logScreenView(
                Screens.classDetails.name,
                NewRelicLog.BreadcrumbType.SCREEN_VIEW,
                ScreenCategories.book,
                currentClassId.toScreenOrigin(),
                Screens.classDetails,
                programId = classData.value?.programId,
                isFamilyMember = familyAccountSelector() != null,
                isLivestream = classData.value?.contentFormat is ContentFormat.LorrenorLivestream,
                isPickASpot = reservationState.value is ReservationState.Reserved,
                isEnrollment = enrollmentFlag.value.orFalse()
            )
            shouldTrackScreenView = false
        }
    }

    // Changes only the local copy and does not reload. For example, 5 remaining spaces become a
    // Booked state with 4 and visit id 0.
    fun markClassBooked() {
        currentClass?.let {
            classData.value = it.copy(
                bookabilityState = BookingStatus.Booked(0L, false, it.bookabilityState.remainingSpacesOf() - 1)
            )
        }
    }

    fun setIsError(value: Boolean) {
        isErrorLiveData.postValue(value)
    }

    // Stores the list and switches the shown type, so familyAccountUsersState and userSelection
    // both show the list.
    fun showFamilyAccountUsers(users: List<FamilyMemberItem>) {
        usersState.value = FamilyAccountUsersState.UserList(users)
        currentUsersStateType.value = FamilyAccountUsersState.UserList::class.java
    }

    fun getShareData(deepLink: String?): ClassShareData? = classData.value?.toShareData(deepLink)

    // The calendar request takes the same booking deep link that buildBookingDeepLink builds.
    fun getClassUrl(userFirstName: String, primaryColor: String, secondaryColor: String): Flow<String> =
        addClassesToCalendarUseCase(ClassUrlRequest(createClassUrlParams(userFirstName, primaryColor, secondaryColor)))



    fun getBookingEnabledLiveData(): MediatorLiveData<Boolean> = _isBookingEnabled

    fun isClassDetailHeaderUpdateEnabled(): Boolean =
        DevelopmentFlags.CLASS_DETAIL_HEADER_UPDATE.isEnabled()

    // Selection and Options only switch the sheet content. OptionId searches pricing options first
    // and then passes, and an id not found changes nothing.
    fun onDataRequested(dataRequested: StandardIdRequest) {
        when (dataRequested) {
            is StandardIdRequest.Selection -> {
                _actionFlow.value = BookingOptionsState.Selection::class.java
            }
            is StandardIdRequest.Options -> {
                _actionFlow.value = BookingOptionsState.Options::class.java
            }
            is StandardIdRequest.OptionId -> {
                val selectedOption = _classListUiState.value?.pricingOptions?.firstOrNull { it.id == dataRequested.id }
                    ?: _classListUiState.value?.passOptions?.firstOrNull { it.id == dataRequested.id }
                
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
                // The submitting flag is set first; the cart must then have a class-instance line
                // and a selected option id to go on.
                if (cartResponse?.first != null) {
                    val cartResponseType = cartResponse.first!!
                    val cart = CartResponseExtractor.extractCart(cartResponseType) ?: return

                    // Find the class instance item to get the class ID
                    val classInstanceItem = cart.items.find {
                        it.itemType == StandardIdSourceKeys.CLASS_INSTANCE.key
                    }

                    if (classInstanceItem != null) {
                        val classId = classInstanceItem.cartItemId ?: return
                        val pricingOptionId = _uiState.value?.selectedOption?.id ?: return

                        // Look up the selected option among the cart's passes first
                        val cartOption = cart.getPassDetailsForCartItem(classId).find {
                            it.id == pricingOptionId
                        }

                        if (cartOption != null) {
                            // Add the selected pass to cart with the class ID
                            addPassToCart(cartOption, classId)
                        } else {
                            // Otherwise apply the matching pricing option
                            cart.getPricingOptionsForCartItem(classId).find {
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

    // The cart is cleared only when the carting flag is on. Removing the observer always runs, and
    // does nothing if beginBookingFlow never attached it.
    override fun onCleared() {
        if (DevelopmentFlags.CONSPLAT_CARTING_CLASSES.isEnabled()) {
            cartRepository.clearCart()
        }
        cartResponseLiveData.removeObserver(cartResponseObserver)
        super.onCleared()
    }

    // Stores the selection and shows it, which makes cartBookingOptions present the pick-a-spot
    // state with this choice.
    fun setBookingOptions(bookingOptions: BookingOptionsState.Selection) {
        _uiState.value = bookingOptions
        _actionFlow.value = BookingOptionsState.Selection::class.java
    }

    // The cart is cleared before any handling. Multi and Cart are treated as not duplicated, and
    // exactly one pending load is ended for every type.
    fun onClassTypeUpdated(updatedClassType: CartResponseType) {
        cartRepository.clearCart()

        when (updatedClassType) {
            is CartResponseType.ClassResponse -> handleClassResponse(updatedClassType)
            is CartResponseType.Multi -> handleUpdatedClassType(updatedClassType)
            is CartResponseType.Error -> handleBookingError(updatedClassType)
            is CartResponseType.Cart -> handleCartStatus(updatedClassType to false)
        }
        onLoadingFinished()
    }

    // The counter is raised first. Only a booked class sends a cancel request, using the location
    // id as text and the visit id. Each emitted result logs, refreshes the busy flag and lowers
    // the counter once.
    fun cancelClass(isLate: Boolean) {
        val currentClass = classData.value ?: return
        val locationId = currentClass.location.id
        resetState()

        // Only a booked class has a visit id to cancel; any other bookability state makes this
        // call do nothing beyond the reset and ending the loading state.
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
                            is Result2.Success -> {
                                trackCancelClassEvent(ConfirmationDialogState.succeeded(), isLate)
                                EventTracker.getInstance().trackEvent(
                                    "RemoveClientsFromClasses", mapOf(
                                        "classID" to currentClass.id.toString(),
                                        "isLateCancel" to isLate.toString()
                                    )
                                )
                                navigationEvents.postValue(ClassActionEvent.Navigation.CancelSuccess)
                            }
                            is Result2.Failure -> {
                                trackCancelClassEvent(
                                    ConfirmationDialogState.failed(),
                                    isLate,
                                    errorMessage = "Cancel class error - ${result.error.message}"
                                )
                                EventTracker.getInstance().trackEvent(
                                    "RemoveClientsFromClasses", mapOf(
                                        "classID" to currentClass.id.toString(),
                                        "isLateCancel" to isLate.toString(),
                                        "errorMessage" to result.error.message.toString()
                                    )
                                )
                                messageEvents.postValue(ClassMessage.CancelError)
                            }
                            else -> {}
                        }
                        refreshBookingState()
                        onLoadingFinished()
                    }.launchIn(viewModelScope)
            }

            else -> onLoadingFinished()
        }
    }

    fun buildBookingDeepLink(
        userFirstName: String,
        primaryColor: String,
        secondaryColor: String,
    ): String {
        // The branded link needs both flags and also carries the class date, the two colours and
        // the user's first name; otherwise the plain web link with the ids and the book action is
        // built.
        return if (
            DevelopmentFlags.BRANDED_WEB_DEEP_LINK_PARAMETERS.isEnabled() &&
            ProductFlags.INVITE_A_FRIEND_BW_WEB_LINK.isEnabled()
        ) {
            // If branded web links are enabled, we need to use additional params
            deepLinkRepository.buildBrandedWebLink(
                classData.value?.location?.id.toString(),
                classData.value?.location?.siteId.toString(),
                classData.value?.id.toString(),
                "book",
                classData.value?.dateTime?.date?.format(DateFormats.deepLinkDateFormatter()),
                primaryColor,
                secondaryColor,
                userFirstName
            ).toString()
        } else {
            // Fallback to the standard deep link
            deepLinkRepository.buildWebLink(
                classData.value?.location?.id.toString(),
                classData.value?.location?.siteId.toString(),
                classData.value?.id.toString(),
                "book"
            ).toString()
        }
    }

    // Reserved clears homeModules when present and stores the reservation and spot ids. Full
    // clears both, and either case reloads the class through the pick-a-spot path. Other results
    // only toggle the busy flag.
    fun handlePickASpotResult(result: ReservationResult) {
        viewModelScope.launch {
            refreshAfterBooking()

            if (result is ReservationResult.Reserved || result is ReservationResult.Full) {
                if (result is ReservationResult.Reserved) {
                    homeModules?.clear()
                    setPendingVisitId(ReservationId(result.reservationId))
                    setPendingClassName(SpotId(result.spotId))
                } else {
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
            refreshAfterBooking()
            // With no argument, the loaded class is reloaded; nothing happens when no class is
            // loaded.
            refreshClassList()
            refreshBookingState()
        }
    }

    // Members the parts call that none of them declared.

    val busyLiveData = MutableLiveData<Boolean>()
    // passInfo and enrollmentPending are set from two separate init flows. Each arrival recomputes
    // enrollmentPending with the other's last known value, null until it loads.
    private var passInfo: WapGlobalSettingsEntity? = null
    private var enrollmentPending = false
    private val isInProgress: LiveData<Boolean> = _isInProgress

    private val currentClass: ClassEntity? get() = classData.value

    private fun getCurrentClassId(): String = currentClassId

    private fun getSubscriberName(): String? = clientProfile?.name

    // showLoading and hideLoading write the indicator directly and leave the pendingRequests
    // counter unchanged.
    private fun showLoading() = headerLoadingLiveData.postValue(true)

    private fun hideLoading() = headerLoadingLiveData.postValue(false)

    /** A booking-state refresh has started: actions wait until [refreshBookingState]. */
    private fun refreshAfterBooking() = _isInProgress.postValue(true)

    private fun refreshBookingState() = _isInProgress.postValue(false)

    /** Reloads the class after a booking change, keeping [inProgress] as the caller's state. */
    private fun refreshBookingState(classId: Long, siteId: Long, inProgress: Boolean) {
        _isInProgress.postValue(inProgress)
        loadClass(classId, siteId, enrollmentFlag.value.orFalse()) { loadClassState(it) }
    }

    private fun refreshSelectedClass(classEntity: ClassEntity) =
        refreshBookingState(classEntity.id, classEntity.location.siteId.toLong(), false)

    private fun refreshClassList(classEntity: ClassEntity? = null) {
        (classEntity ?: classData.value)?.let { refreshSelectedClass(it) }
    }

    /** Loads the class with its payment status and binds every section to it. */
    fun loadClassState(classEntity: ClassEntity, onLoaded: ((ClassEntity) -> Unit)? = null) {
        currentClassId = classEntity.id.toString()
        shouldTrackScreenView = true
        viewModelScope.launch {
            getClassDetailsState(ClassDetailRequest(classEntity.id, classEntity.location.id))
                .composeResult()
                .collect { LoadClassResultCollector(this@ClassDetailViewModel, onLoaded).handle(it) }
        }
        viewModelScope.launch {
            PickASpotStateLoader(
                reservationState,
                this@ClassDetailViewModel,
                ClassConfigurationMapper.toClassConfiguration(classEntity, false, false),
                classEntity,
            ).load()
        }
    }

    private fun onClassEntityLoaded(classEntity: ClassEntity) {
        // postValue lets this run off the main thread; classData and classEntityFlow receive the
        // same class.
        classData.postValue(classEntity)
        classEntityFlow.postValue(classEntity)
    }

    private fun bookClassEntity(classEntity: ClassEntity) = handleBooking(classEntity)

    private fun onClassEntityChanged(classEntity: ClassEntity) {
        // setValue updates the class at once, before booking reads it.
        classData.value = classEntity
        bookClassEntity(classEntity)
    }

    /** A reload after pick-a-spot found the class no longer bookable. */
    private fun updateClassState(classEntity: ClassEntity, isExpired: Boolean, fromPickASpot: Boolean) {
        classData.value = classEntity
        // Expired shows Unavailable; otherwise a Full class takes the waitlist path of
        // handleBookingResult.
        if (isExpired) {
            messageEvents.postValue(ClassMessage.Unavailable)
        } else {
            handleBookingResult(classEntity, classEntity.bookabilityState is BookingStatus.Full, fromPickASpot)
        }
    }

    private fun handleEnrollmentResult(classId: Long, siteId: Long, isPickASpotAvailable: Boolean) {
        // The flag is passed on as loadClass's isEnrollment argument.
        loadClass(classId, siteId, isPickASpotAvailable) { loadClassState(it) }
    }

    private fun showClassConfirmation(classEntity: ClassEntity) {
        navigationEvents.postValue(ClassActionEvent.Booking.Confirmed(classEntity, isBookEnabled.value.orFalse(), null))
    }

    private suspend fun performBooking(classEntity: ClassEntity) = handleBookingAction(classEntity)

    /** Works out what booking means for the client in the class's current state. */
    private suspend fun bookForClient(clientId: SubscriberClientId, classEntity: ClassEntity): ClassActionEvent? {
        subscriberClientId = clientId
        // setValue stores the state at once, so getBookingAction reads it in the next line;
        // callers run in viewModelScope on the main thread.
        classBookingStateLiveData.value = ClassBookingState(ClassBookingStatus.of(classEntity.bookabilityState))
        return getBookingAction(clientId, classEntity)
    }

    private suspend fun checkIn(siteId: Int, visitId: Long) = checkInClass(siteId, visitId)

    private fun notifyCheckInSuccess(classId: Long, siteId: Long, inProgress: Boolean) =
        refreshBookingState(classId, siteId, inProgress)

    private fun setActionStatus(status: String) = recordBookingEvent(status)

    private fun setCheckInStatus(status: String) = recordBookingEvent(status)

    private fun recordBookingEventFor(status: String, message: String?) = recordBookingEvent(status, message)

    // For example, STARTED with visible true posts true, while COMPLETE or FAILED posts false; the
    // event is logged with detail in every case.
    private fun setProgress(status: String, visible: Boolean, detail: String? = null) {
        bookingInProgressLiveData.postValue(visible && status == EventStatusMessages.STARTED)
        recordBookingEvent(status, detail)
    }

    // Always logged with the waitlist flag false.
    private fun trackCancelClassEvent(status: CartInitValues, isLate: Boolean, errorMessage: String? = null) =
        sendCancelClassBreadcrumb(status, isLate, false, errorMessage)

    private fun onPickASpotConfirmed(visitId: VisitId, classConfiguration: ClassConfiguration) =
        loadSpotReservation(visitId.value, classConfiguration)

    // For example, a class named Yoga with instance id 123 gives "Yoga (123)".
    private fun createSpotNotAvailableDetails(className: String, classConfiguration: ClassConfiguration): String =
        "$className (${classConfiguration.classInstanceId})"

    // The reservation id is stored here and the spot id in setPendingClassName, for
    // finishPickASpotBooking to consume.
    private fun setPendingVisitId(reservationId: ReservationId?) {
        pendingReservationId = reservationId?.value
    }

    private fun setPendingClassName(spotId: SpotId?) {
        pendingSpotId = spotId?.value
    }

    private fun updateFromPickASpot(fromPickASpot: Boolean) = updateAndBook(fromPickASpot)

    private fun setSelectedClientId(clientId: SubscriberClientId?) {
        subscriberClientId = clientId
    }

    private fun createClassUrlParams(userFirstName: String, primaryColor: String, secondaryColor: String): String =
        buildBookingDeepLink(userFirstName, primaryColor, secondaryColor)

    private fun onPairReceived(pair: Pair<CartResponseType, Boolean>) = handleCartStatus(pair)

    private fun onCartResponse(response: CartResponseType) = onClassTypeUpdated(response)

    private fun handleUpdatedClassType(response: CartResponseType.Multi) = handleCartStatus(response to false)

    private fun launchLivestream(uri: Uri) = joinLivestreamClicked(uri)

    /** The primary button's label for a class; the ids are the ones [onPrimaryAction] switches on. */
    @StringRes
    private fun primaryActionTextRes(classEntity: ClassEntity, canCheckIn: Boolean): Int =
        when (val state = classEntity.bookabilityState) {
            is BookingStatus.Booked -> when {
                classEntity.contentFormat !is ContentFormat.InPerson -> R.string.join_livestream
                canCheckIn && !state.checkedIn -> R.string.class_action_check_in
                else -> R.string.class_schedule_reserved
            }
            is BookingStatus.Bookable -> R.string.class_action_book
            is BookingStatus.BookablePaymentRequired -> R.string.make_payment_and_book
            is BookingStatus.Full -> R.string.class_action_book_waitlist
            is BookingStatus.Waitlisted -> R.string.waitlist_confirmed
            else -> R.string.not_available
        }

    @StringRes
    private fun secondaryActionTextRes(classEntity: ClassEntity): Int = when (classEntity.bookabilityState) {
        is BookingStatus.Booked -> R.string.class_action_cancel
        is BookingStatus.Waitlisted -> R.string.class_action_leave_waitlist
        else -> R.string.not_available
    }

    // Only the book label has an icon; null means no icon.
    private fun primaryActionIconFor(textRes: Int?): Int? = when (textRes) {
        R.string.class_action_book -> R.drawable.collect_spot_button_arrow_right
        else -> null
    }

    /** The line under the class: its booking state, or a sign-in hint. */
    @StringRes
    private fun messageRes(classEntity: ClassEntity, isSignedIn: Boolean, showMessages: Boolean): Int = when {
        !showMessages -> R.string.class_message_open
        classEntity.bookabilityState is BookingStatus.Booked -> R.string.class_message_booked
        classEntity.bookabilityState is BookingStatus.Waitlisted -> R.string.class_message_waitlisted
        classEntity.bookabilityState is BookingStatus.Cancelled -> R.string.class_message_cancelled
        classEntity.bookabilityState is BookingStatus.Full -> R.string.class_message_full
        !isSignedIn -> R.string.class_message_sign_in
        else -> R.string.class_message_open
    }

    init {
        // A location-mode failure is logged and treated as disabled, so busyLiveData becomes true.
        getLocationMode().composeResult().onEach { result ->
            val locationModeEnabled = when (result) {
                is Result2.Success -> result.value.enabled
                is Result2.Failure -> {
                    AppLogger.error(result.error, "Error fetching location mode.")
                    false
                }
            }
            busyLiveData.postValue(!locationModeEnabled)
        }.launchIn(viewModelScope)

        // A settings failure is logged and the defaults are used. The header, staff section and
        // bookingStateLiveData all receive the same settings.
        getClassSettings(Unit).composeResult().onEach { result ->
            val classSettings = when (result) {
                is Result2.Success -> result.value
                is Result2.Failure -> {
                    AppLogger.error(result.error, "Error fetching class settings. Emitting default values ")
                    ClassSettings.defaultSettings()
                }
            }
            headerViewModel.setClassSettings(classSettings)
            staffViewModel.setClassSettings(classSettings)
            bookingStateLiveData.postValue(classSettings)
        }.launchIn(viewModelScope)

        // Only a successful result changes bookingSucceeded, so a failure leaves check-in off.
        getGymSettings(Unit).composeResult().onEach { result ->
            if (result is Result2.Success) {
                bookingSucceeded.postValue(result.value.allowsCheckIn)
            }
        }.launchIn(viewModelScope)

        getSelectedLocation(Unit).composeResult().onEach { result ->
            if (result is Result2.Success) {
                savedLocation = result.value
                enrollmentPending = isFlagEnabled(passInfo, savedLocation)
            }
        }.launchIn(viewModelScope)

        getWapGlobalSettings(Unit).composeResult().onEach { result ->
            if (result is Result2.Success) {
                passInfo = result.value
                enrollmentPending = isFlagEnabled(passInfo, savedLocation)
            }
        }.launchIn(viewModelScope)
    }

    // loadVisitCancellation does nothing for a class that is not booked; for a booked class it
    // loads the spot reservation for its visit. handleVisitBooked does the same with a visit id
    // and configuration given directly.
    companion object {
        // Accessors the extracted helper classes call.
        internal fun getClassDetailLiveData(model: ClassDetailViewModel): MutableLiveData<ClassEntity> = model.classData
        internal fun getPendingSpotId(model: ClassDetailViewModel): String? = model.pendingSpotId
        internal fun getCartRepository(model: ClassDetailViewModel): CartRepository = model.cartRepository
        internal fun getDispatcher(model: ClassDetailViewModel): CoroutineDispatcher = model.ioDispatcher
        internal fun getGuestBookingCoreSetting(model: ClassDetailViewModel) = model.guestBookingCoreSetting
        internal fun getVisitStateLiveData(model: ClassDetailViewModel): StateFlow<VisitState?> = model.footerViewModel.currentVisit
        internal fun getDialogState(model: ClassDetailViewModel): MutableLiveData<ClassEntity> = model.classEntityFlow
        internal fun reserveSpotInteractor(model: ClassDetailViewModel): ReserveSpotInteractor = model.classLocationUseCase
        internal fun refreshBookingState(model: ClassDetailViewModel) = model.refreshBookingState()

        internal fun loadVisitCancellation(model: ClassDetailViewModel, classEntity: ClassEntity) {
            val booked = classEntity.bookabilityState as? BookingStatus.Booked ?: return
            model.loadSpotReservation(booked.visitId.toString(), ClassConfigurationMapper.toClassConfiguration(classEntity, false, false))
        }

        internal fun handleVisitBooked(model: ClassDetailViewModel, visit: PromoResult, configuration: ClassConfiguration) =
            model.loadSpotReservation(visit.visitId, configuration)

        /** The action label while mobile booking is on and the class is not a Fitmetrix one. */
        internal fun resolveSpotState(
            isMobileBookingEnabled: Ref.BooleanRef,
            classEntity: Ref.ObjectRef<ClassEntity?>,
            model: ClassDetailViewModel,
            isFitmetrix: Ref.BooleanRef,
        ): Int? = classEntity.element?.takeIf { isMobileBookingEnabled.element && !isFitmetrix.element }
            ?.let { model.primaryActionTextRes(it, model.canCheckIn.value.orFalse()) }

        internal fun observeBookingState(
            resultLiveData: MediatorLiveData<Int?>,
            data: Ref.ObjectRef<ClassEntity?>,
            model: ClassDetailViewModel,
            pickASpot: Ref.BooleanRef,
            allowedToCheckIn: Ref.BooleanRef,
            isFitmetrix: Ref.BooleanRef,
        ) {
            // Writes null when pick-a-spot or the fitmetrix flag is set or no class is loaded;
            // otherwise it writes the primary label computed with the given check-in flag.
            resultLiveData.value = data.element?.takeIf { !pickASpot.element && !isFitmetrix.element }
                ?.let { model.primaryActionTextRes(it, allowedToCheckIn.element) }
        }

    // from part 3
        private fun updateBookButtonText(
            buttonText: MediatorLiveData<Int>,
            classRef: Ref.ObjectRef<ClassEntity?>,
            model: ClassDetailViewModel,
            flagRef: Ref.BooleanRef
        ) {
            // Uses the same fallback label as the instance version when no class is set; the flag
            // is passed as the required-info argument.
            val element = classRef.element
            // Falls back to a fixed string resource while no class is loaded
            buttonText.value = if (element != null) getBookButtonTextRes(
                element,
                model.userLoginStatus.isLoggedIn(),
                flagRef.element,
                model.familyAccountSelector.invoke() != null
            ) else R.string.home_cancel
        }
    

    // from part 4
        private fun isReadyForSpotSelection(
            isReady: Ref.BooleanRef,
            useFirstCheck: Ref.BooleanRef,
            firstCheck: Ref.BooleanRef,
            secondCheck: Ref.BooleanRef,
            isBlocked: Ref.BooleanRef
        ): Boolean {
            // useFirstCheck picks which check decides: true uses firstCheck and false uses
            // secondCheck. isReady must be true and isBlocked false, so for example isReady,
            // useFirstCheck and firstCheck all true with isBlocked false gives true.
            if (isReady.element) {
                val element = useFirstCheck.element
                if ((element && firstCheck.element || !element && secondCheck.element) && !isBlocked.element) {
                    return true
                }
            }
            return false
        }

        private fun isSpotBlocked(
            isLoggedIn: Ref.BooleanRef,
            isEnabled: Ref.BooleanRef,
            isLoading: Ref.BooleanRef,
            hasError: Ref.BooleanRef,
            viewModel: ClassDetailViewModel,
            isForced: Ref.BooleanRef
        ): Boolean {
            // && binds tighter than ||, so isForced true gives true on its own. Otherwise all four
            // flags must line up and no related user may be selected.
            return isLoggedIn.element &&
                    isEnabled.element &&
                    !isLoading.element &&
                    !hasError.element &&
                    viewModel.familyAccountsRepository.selectedRelatedUser() == null ||
                    isForced.element
        }

        private fun isOrderReady(
            isReady: Ref.BooleanRef,
            isEnabled: Ref.BooleanRef,
            value: Ref.ObjectRef<Boolean?>
        ): Boolean {
            // A null value gives false even when both flags are true.
            return isReady.element && isEnabled.element && value.element != null
        }

        private fun isPendingWithoutError(
            isPending: Ref.BooleanRef,
            isSchedulingExpanded: Ref.BooleanRef
        ): Boolean {
            // True only while pending and the scheduling flag is false.
            return isPending.element && !isSchedulingExpanded.element
        }
    

    }
}
