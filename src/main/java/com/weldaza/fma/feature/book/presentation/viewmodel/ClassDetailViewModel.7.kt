package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cancellation.CancelClassRequest
import cart.CartAction
import cart.CartResponseType
import cart.ViewEvent
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.UserSettings
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.core.functional.toComposeResult
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetGuestBookingCoreSetting
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.error.CheckLocationException
import com.weldaza.fma.feature.book.domain.interactor.error.LocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.domain.interactor.error.OutsideCheckInRadiusException
import com.weldaza.fma.feature.book.domain.interactor.error.PreciseLocationPermissionsNotEnabledException
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.AnalyticsTracker
import com.weldaza.fma.util.ClassPreferences
import com.weldaza.fma.util.EventTracker
import com.weldaza.fma.util.TrackingEvent
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.data.LocationCache
import options.BookingOptionsState
import tracking.EventStatusMessages

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val selectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val subscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val confirmReservation: ConfirmReservation,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountSelector: FamilyAccountSelector,
    private val familyAccountsRepository: FamilyAccountsRepository,
    private val checkoutInterface: CheckoutCartActions,
    private val locationCache: LocationCache,
    private val classPreferences: ClassPreferences,
    private val analyticsTracker: EventTracker,
    private val guestBookingCoreSetting: GetGuestBookingCoreSetting,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {
    private var isRegistered = false
    private var className: String? = null
    private var bookingState: UserSettings? = null
    private val _classData = MutableLiveData<ClassEntity>()
    private val _actionState = NavigationEventLiveData<ClassActionEvent>()
    val actionState: LiveData<ClassActionEvent> = _actionState
    private val classEntityFlow = NavigationEventLiveData<ClassEntity>()
    private var bookingConfirmed = false
    private val cartResponseLiveData: LiveData<Pair<CartResponseType, Boolean>>
    private val cartResponseObserver: Observer<Pair<CartResponseType, Boolean>>
    private val profileViewModel: ClassUserViewModel
    val cartItemCount = MediatorLiveData<Int>()
    private val headerLoadingLiveData = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = headerLoadingLiveData
    private val pendingRequests = AtomicInteger(0)
    val buttonEnabled = MediatorLiveData<Boolean>()
    private val uiStateFlow = MutableStateFlow<BookingOptionsState.UiState>(BookingOptionsState.UiState.Loading)

    /**
     * Pick-a-spot bookings report through a dialog event, waitlist or booking, instead of the
     * confirmation screen; the dialog takes the cached className, which may still be null.
     */
    private fun handleBookingResult(classEntity: ClassEntity, waitlistable: Boolean, fromPickASpot: Boolean) {
        if (fromPickASpot) {
            if (waitlistable) {
                // Null is passed as the second dialog argument for both pick-a-spot outcomes.
                _actionState.postValue(ClassActionEvent.Dialog.Waitlist(className, null))
            } else {
                _actionState.postValue(ClassActionEvent.Dialog.Booking(className, null))
            }
        } else {
            showClassConfirmation(classEntity)
        }
    }

    private fun trackReferralInstall() {
        analyticsTracker.track(TrackingEvent("installedFromReferralCampaign", ""))
    }

    private fun onLoadingFinished() {
        // Counts in-flight requests so the header spinner stays on until the last one finishes; a
        // decrement below zero still hides it, since the check is "< 1" rather than "== 0".
        if (pendingRequests.decrementAndGet() < 1) {
            headerLoadingLiveData.postValue(false)
        }
    }

    private fun beginBookingFlow(classEntity: ClassEntity) {
        // The view event carries the site id and the location id, converted to a string.
        checkoutInterface.sendViewEvent(
            ViewEvent.ClassDetails(
                classEntity.location.siteId,
                classEntity.location.id.toString()
            )
        )
        checkoutInterface.sendCartAction(
            CartAction.Booking(
                url = "",
                classEntity = classEntity
            )
        )
        // The cart response observer is registered only after the view event and cart action are
        // sent, so replies to this booking reach it; observeForever is not tied to a lifecycle, so
        // the observer stays attached until removed.
        cartResponseLiveData.observeForever(cartResponseObserver)
        _actionState.postValue(ClassActionEvent.Action.BookingStarted)
    }

    private fun executeBookingAction(classEntity: ClassEntity? = null) {
        // Falls back to the currently loaded class when none is given
        val safeClassEntity = classEntity ?: _classData.value ?: return
        setActionStatus(EventStatusMessages.STARTED)
        viewModelScope.launch {
            showLoading()
            performBooking(safeClassEntity)
            // Runs after performBooking inside the same coroutine, so the refreshed state reflects
            // the booking attempt.
            refreshBookingState()
        }
    }

    private fun executeCheckingInAction() {
        val data = _classData.value ?: return
        val siteId = data.location.siteId
        // Only a booked visit carries a visit id; 0 otherwise
        val visitId = (_classData.value?.bookingStatus as? BookingStatus.Booked)?.visitId ?: 0L
        setCheckInStatus(EventStatusMessages.STARTED)
        viewModelScope.launch {
            showLoading()
            // Failures from checkIn are captured as Result.Failure instead of propagating, so
            // refreshBookingState below always runs before the outcome is reported.
            val result = SuspendComposeResult.of { checkIn(siteId, visitId) }
            refreshBookingState()
            when (result) {
                is Result.Success -> {
                    setCheckInStatus(EventStatusMessages.COMPLETE)
                    // isInProgress may hold null; orFalse treats that as not in progress.
                    notifyCheckInSuccess(data.entityId, siteId.toLong(), isInProgress.value.orFalse())
                }
                is Result.Failure -> {
                    val error = result.error
                    // The four location errors carry their own analytics text; any other error is
                    // reported with its message, which may read "null" when the throwable has
                    // none.
                    val message = when (error) {
                        is LocationPermissionsNotEnabledException -> error.analyticsMessage
                        is PreciseLocationPermissionsNotEnabledException -> error.analyticsMessage
                        is OutsideCheckInRadiusException -> error.analyticsMessage
                        is CheckLocationException -> error.analyticsMessage
                        else -> "Class checkin error - ${result.error.message}"
                    }
                    recordBookingEventFor(EventStatusMessages.FAILED, message)
                    messages.postValue(ClassMessage.CheckInFailed(result.error))
                }
                else -> Unit
            }
        }
    }

    fun leaveWaitlist() {
        val classEntity = _classData.value ?: return
        val siteId = classEntity.location.siteId.toLong()
        // Only a waitlisted class can leave the waitlist; for any other status this call does
        // nothing, with no progress, message or refresh.
        if ((classEntity.bookingStatus as? BookingStatus.Waitlisted) != null) {
            setProgress(EventStatusMessages.STARTED, visible = true)
            // State is reset before the cancel request starts, so the screen does not show stale
            // booking flags while the request is running.
            resetState()
            cancelClass(
                CancelClassRequest(
                    siteId.toString(),
                    (classEntity.bookingStatus as BookingStatus.Waitlisted).waitlistId,
                    true
                )
            ).toComposeResult().onEach { result: Result<Boolean> ->
                when (result) {
                    is Result.Success -> {
                        setProgress(EventStatusMessages.COMPLETE, visible = true)

                        // Success and failure log the same "RemoveWaitlist" event name; only the
                        // failure adds "errorMessage", which becomes the string "null" when the
                        // error has no message.
                        AnalyticsTracker.getInstance()
                            .logEvent(
                                "RemoveWaitlist",
                                mapOf(
                                    "classID" to classEntity.entityId.toString(),
                                    "waitlistEntryID" to (classEntity.bookingStatus as BookingStatus.Waitlisted).waitlistId.toString()
                                )
                            )
                        _actionState.postValue(ClassActionEvent.Action.WaitlistCancelled)
                    }
                    is Result.Failure -> {
                        setProgress(
                            EventStatusMessages.FAILED,
                            visible = true,
                            detail = "Cancel waitlist error - ${result.error.message}"
                        )

                        AnalyticsTracker.getInstance()
                            .logEvent(
                                "RemoveWaitlist",
                                mapOf(
                                    "classID" to classEntity.entityId.toString(),
                                    "waitlistEntryID" to (classEntity.bookingStatus as BookingStatus.Waitlisted).waitlistId.toString(),
                                    "errorMessage" to result.error.message.toString()
                                )
                            )
                        messages.postValue(ClassMessage.WaitlistCancelFailed)
                    }
                    else -> Unit
                }
                // Runs after every emitted result, success, failure or any other, so the booking
                // state is refreshed however the cancel ended.
                refreshBookingState()
            }.launchIn(viewModelScope)
        }
    }

}
