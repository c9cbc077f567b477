package com.weldaza.fma.feature.book.presentation.viewmodel

import analytics.breadcrumb.ActionNames
import analytics.breadcrumb.EventContext
import analytics.breadcrumb.EventRegion
import analytics.logEvent
import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import booking.BookingState
import bookingoptions.BookingOptionsState
import cart.CartItemRequest
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.UserSettings
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.domain.interactor.AddClientToClass
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.feature.book.domain.interactor.ClassUrlInteractor
import com.weldaza.fma.util.ClassPreferences
import com.lorrenor.consplat.data.PassDetails
import com.lorrenor.consplat.data.PricingOption
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.ReserveSpotInteractor
import com.mindbodyonline.pickaspot.domain.usecase.SpotReservationUseCase
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicInteger
import location.isSameLocation
import pricing.PricingOptionItem
import support.PlatformInfo
import support.format
import visit.fromReservation

@Suppress("LongMethod", "LongParameterList", "TooManyFunctions", "TooGenericExceptionCaught", "MagicNumber")
class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val selectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val subscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val classLocationUseCase: ReserveSpotInteractor,
    private val spotReservationUseCase: SpotReservationUseCase,
    private val confirmReservation: ConfirmReservation,
    private val signInClient: SignInClient,
    private val addClientToClass: AddClientToClass,
    private val cancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsRepository: FamilyAccountsRepository,
    private val familyAccountSelector: FamilyAccountSelector,
    private val cartRepository: CheckoutCartActions,
    private val addClassesToCalendarUseCase: ClassUrlInteractor,
    private val analyticsTracker: ClassPreferences
) : ViewModel() {

    private var subscriberClientId: SubscriberClientId? = null
    private var pendingVisitId: String? = null
    private var pendingClassName: String? = null
    private var selectedPassInfo: UserSettings? = null
    private var savedLocation: WapLocationEntity? = null

    private val classData = MutableLiveData<ClassEntity?>()
    private val bookingStateLiveData = MutableLiveData<BookingState>()

    private val spotReservationLiveData = MutableLiveData<SpotReservation?>()
    private val enrollmentFlag = MutableLiveData(false)
    private val actionState: LiveData<ClassActionEvent>

    /**
     * Used as the class name in breadcrumbs. It is passed through format even while null.
     */
    private var currentClassId: String? = null
    private val pickASpotStateMediator = MediatorLiveData<ReservationState?>()

    private val canBook = MediatorLiveData<Boolean>()
    private val headerViewModel = ClassHeaderViewModel()
    private val userViewModel = ClassUserViewModel()
    private val staffViewModel = ClassStaffViewModel()
    private val locationViewModel = ClassLocationViewModel()
    private val footerViewModel = ClassFooterViewModel()
    private val descriptionViewModel = ClassDescriptionViewModel()
    private val emptyScreenViewModel = EmptyScreenViewModel()
    private val mutableMessage = MutableLiveData<ClassMessage?>()
    /**
     * Spots and waitlist start at 0 before any class data arrives.
     */
    private val availableSpots = MediatorLiveData<Int?>(0)
    private val waitlistCount = MediatorLiveData<Int>(0)

    /**
     * Capacity and cart count start as null rather than 0, so "not yet set" stays distinct from a
     * real zero.
     */
    @SuppressLint("NullSafeMutableLiveData")
    private val capacity = MediatorLiveData<Int?>(null)
    private val cartItemCount = MediatorLiveData<Int?>(null)
    private val bookingInProgressLiveData = MutableLiveData<Boolean>(false)
    private val bookingEnabledMediator = MediatorLiveData<Boolean>()
    private val errorFlag = MutableLiveData<Boolean>(false)
    private val hasRequiredInfoLiveData = MediatorLiveData<Boolean>()
    private val isBookButtonEnabled = MediatorLiveData<Boolean>()
    private val enabledFlag = MediatorLiveData<Boolean>()
    private val checkedFlag = MediatorLiveData<Boolean>()
    private val headerLoadingLiveData = MutableLiveData<Boolean>()
    /**
     * Atomic because it may be changed from coroutines off the main thread.
     */
    private val pendingRequests = AtomicInteger(0)
    /**
     * Starts with a default user and an empty spot string until setPickASpotState publishes real
     * data.
     */
    private val uiStateFlow =
        MutableStateFlow<BookingOptionsState.PickASpotState>(
            BookingOptionsState.PickASpotState(
                FamilyAccountUser(),
                ""
            )
        )
    private val availableClassesState =
        MutableStateFlow<BookingOptionsState.PassesAndPricing>(BookingOptionsState.PassesAndPricing())
    /**
     * Null until a state is published, then names which BookingOptionsState subtype is current.
     */
    private val actionClassFlow = MutableStateFlow<Class<out BookingOptionsState>?>(null)
    private val actionStateFlow: StateFlow<BookingOptionsState?>

    /**
     * Logs a feature breadcrumb with the current class details.
     *
     * @param status is the outcome being logged.
     *
     * @param errorMessage holds the error message, if any.
     *
     */
    private fun recordBookingEvent(status: String, errorMessage: String? = null) {
        // Every class-related field is read from classData at call time. Before a class loads they
        // are null, and reservation falls back to false.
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

    private suspend fun buildPickASpotAction(
        className: String,
        classConfiguration: ClassConfiguration
    ): ClassActionEvent.PickASpot.Action {
        val clientId = selectedSubscriberClientId()
        // A missing subscriber client ID becomes an empty string in the action, not null.
        return ClassActionEvent.PickASpot.Action(
            classConfiguration, clientId?.toString().orEmpty(), className
        )
    }

    /**
     * Publishes a new pick-a-spot state and marks it as the current booking options state.
     */

    private fun setPickASpotState(
        user: FamilyAccountUser,
        pickASpot: String,
        hasRelatedUsers: Boolean,
        pricingOption: PricingOptionItem?,
        isLoading: Boolean
    ) {
        uiStateFlow.value = BookingOptionsState.PickASpotState(
            user, pickASpot, hasRelatedUsers, pricingOption, isLoading
        )
        // The state value is set before its class marker, so a collector reacting to
        // actionClassFlow already finds the new PickASpotState in uiStateFlow.
        actionClassFlow.value = BookingOptionsState.PickASpotState::class.java
    }

    private fun getReferralCampaign(): String? {
        return analyticsTracker("installedFromReferralCampaign")
    }

    private fun setPassesAndPricing(
        passesList: List<PricingOptionItem>?,
        pricingOptionsList: List<PricingOptionItem>?,
        isLoading: Boolean
    ) {
        // Only the two lists go into the new state. Each call replaces the whole PassesAndPricing
        // value.
        availableClassesState.value = BookingOptionsState.PassesAndPricing(
            passesList, pricingOptionsList
        )
    }

    private fun hasLocationChanged(): Boolean {
        // Returns false while no class or class location is loaded. savedLocation may still be
        // null when it is passed to isSameLocation.
        return classData.value?.location?.let {
            !isSameLocation(it, savedLocation)
        } ?: false
    }

    private fun resetState() {
        // Each call adds one to pendingRequests and flags the header as loading. postValue makes
        // this safe to call off the main thread.
        pendingRequests.incrementAndGet()
        headerLoadingLiveData.postValue(true)
    }

    /**
     * Adds the pass's pricing option to the cart when it has one.
     * @param passDetails holds the pricing option to add.
     * @param cartItemId identifies the cart item.
     */
    private fun addPassToCart(passDetails: PassDetails, cartItemId: String) {
        // A pass without a pricing option key adds nothing to the cart and gives no signal to the
        // caller.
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
        viewModelScope.launch {
            // Any exception from the lookup becomes a null reservation. That null is still posted,
            // and the footer is still updated from it, so a failed fetch clears the shown
            // reservation.
            val reservation = try {
                spotReservationUseCase.getSpotReservation(visitId, classConfiguration.classLocation)
            } catch (e: Exception) {
                null
            }

            val newSpotId = reservation?.spotId
            // The current spot is read before the postValue below. postValue applies later on the
            // main thread, so reading after it could still see either value.
            val currentSpotId = spotReservationLiveData.value?.spotId

            // A change event needs both a previous and a new spot ID, and they must differ. The
            // first load (no current spot) and a reservation that comes back null or without a
            // spot never raise ReservationChanged.
            if (newSpotId != null && currentSpotId != null && currentSpotId != newSpotId) {
                mutableActionState.postValue(ClassActionEvent.PickASpot.ReservationChanged(newSpotId))
            }

            spotReservationLiveData.postValue(reservation)
            getFooterViewModel().updateFooter(
                myVisit = fromReservation(reservation),
                pickASpotSelector = classData.value?.let {
                    buildPickASpotAction(it.className, classConfiguration)
                }
            )
        }
    }

    private fun onPricingOptionChanged(pricingOption: PricingOption) {
    }

    companion object {
        private fun isReadyForSpotSelection(
            isReady: Ref.BooleanRef,
            useFirstCheck: Ref.BooleanRef,
            firstCheck: Ref.BooleanRef,
            secondCheck: Ref.BooleanRef,
            isBlocked: Ref.BooleanRef
        ): Boolean {
            if (isReady.element) {
                val element = useFirstCheck.element
                // useFirstCheck picks which of firstCheck or secondCheck applies. For example,
                // useFirstCheck = true, firstCheck = true and secondCheck = false gives true, as
                // long as isBlocked is false. With isReady false, the result is always false.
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
            // Kotlin binds && tighter than ||, so this reads as (all five login, enabled, idle,
            // no-error, no-related-user checks) || isForced. A set isForced returns true no matter
            // what the other flags hold.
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
            // Only checks that value was set. A value of false still counts as ready.
            return isReady.element && isEnabled.element && value.element != null
        }

        private fun isPendingWithoutError(
            isPending: Ref.BooleanRef,
            isSchedulingExpanded: Ref.BooleanRef
        ): Boolean {
            // True only while pending and the scheduling section is not expanded.
            return isPending.element && !isSchedulingExpanded.element
        }
    }
}
