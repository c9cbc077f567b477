package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsLogger
import analytics.constants.ActionNames
import analytics.constants.AnalyticsContext
import analytics.constants.AnalyticsUser
import analytics.constants.BreadcrumbNames
import bookbutton.getBookButtonTextRes
import booking.AddClientToClassRequest
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ContentType
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.feature.analytics.launchdarkly.EventsToSendForExperiments
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.authentication.domain.interactor.IsUserLoggedIn
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetFamilyAccount
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedFamilyMember
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClassPreferences
import com.weldaza.fma.util.EventTracker
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.GetClassLocation
import com.mindbodyonline.pickaspot.domain.usecase.GetPickASpotAvailability
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import app.data.LocationCache
import navigation.NavigationTypes
import tracking.BreadcrumbStatus
import tracking.CartInitValues
import tracking.EventSource
import tracking.ExperimentEvent

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val selectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val requiredInfoUseCase: GetSubscriberClientHasRequiredInfo,
    private val classLocationUseCase: GetClassLocation,
    private val pickASpotAvailabilityUseCase: GetPickASpotAvailability,
    private val confirmReservation: ConfirmReservation,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsInteractor: GetFamilyAccount,
    private val selectedFamilyMember: GetSelectedFamilyMember,
    private val clientListProvider: LocationCache,
    private val analyticsTracker: ClassPreferences
) : ViewModel() {

    private val _isInProgress = MutableLiveData(false)

    private val _bookingSucceeded = MutableLiveData(false)
    private val _navigationEvents = NavigationEventLiveData<ClassActionEvent>()
    private val isLoading: LiveData<Boolean>
    /**
     * Empty until a class is loaded, so breadcrumbs sent earlier carry an empty class id.
     */
    private var currentClassId: String = ""
    private var isClassLoaded: Boolean = false

    /**
     * Spot state is read by the breadcrumbs, which log whether a spot is selected at the moment of
     * logging.
     */
    private val _pickASpotState = MediatorLiveData<ReservationState>()
    private val isBookEnabled = MediatorLiveData<Boolean>()

    private val _bookingState = MutableLiveData<ClassMessage>()

    private suspend fun requestWaitList(data: ClassEntity, siteId: Long) {
        // Shown before the request so the screen reflects work in progress while the suspend call
        // runs.
        showLoading()
        val result = SuspendComposeResult.invoke {
            addClientToClass.invoke(
                AddClientToClassRequest(
                    data.entityId,
                    true
                )
            )
        }
        // Result2 has only Success and Failure here, so every outcome either navigates to the
        // confirmation or posts BookingFailed.
        when (result) {
            is Result2.Success -> {
                sendBookClassBreadcrumb(BreadcrumbStatus.success)
                EventTracker.getInstance().trackEvent(
                    "CrossRegionalWaitlistClientsToClasses",
                    mapOf("classID" to data.entityId.toString())
                )
                trackReferralInstall()
                // Navigation is posted only after the breadcrumb and tracking calls are started,
                // so they still carry this class's data.
                _navigationEvents.postValue(ClassActionEvent.Navigation.WaitlistConfirmation(data))
            }

            is Result2.Failure -> {
                sendBookClassBreadcrumb(BreadcrumbStatus.failure, "Book waitlist error - ${result.error.message}")
                EventTracker.getInstance().trackEvent(
                    "CrossRegionalAddClientsToClasses",
                    mapOf(
                        "classID" to data.entityId.toString(),
                        "errorMessage" to result.error.message.toString(),
                        "isWaitList" to (data.bookabilityState is BookingStatus.Expired).toString(),
                    )
                )
                _bookingState.postValue(ClassMessage.BookingFailed)
                // Passes the current in-progress flag so the booking state is rebuilt as it was
                // before the failed waitlist request.
                refreshBookingState(data.entityId, siteId, _isInProgress.value.orFalse())
            }
        }
        // Runs after both branches, so the loading indicator shown at the start is always cleared
        // once the request returns.
        onLoadingFinished()
    }

    private var subscriberClientId: SubscriberClientId? = null
    private var bookingState: WapLocationEntity? = null
    private var bookingState3: WapGlobalSettingsEntity? = null
    private var bookingConfirmed: Boolean = false

    private val classData = MutableLiveData<ClassEntity>()

    /**
     * Bound to the view model's coroutine context, so collection of class data stops once the view
     * model is cleared.
     */
    private val classDataLiveData: LiveData<ClassEntity> = classData.asFlow().asLiveData(viewModelScope.coroutineContext)

    private val cartStatusLiveData: LiveData<Pair<NavigationTypes, Boolean>> = MutableLiveData()

    private val authResultObserver = Observer<Pair<NavigationTypes, Boolean>> { result ->
        val navigationType = result.first
        // Only handle auth result for actions that continue into booking flow
        if (navigationType != NavigationTypes.LOGIN_FOR_ACTION) return@Observer
        // The second value of the pair is the auth outcome; the first was already checked to be
        // LOGIN_FOR_ACTION.
        if (result.second) {
            // Auth succeeded, update login status and book now
            userLoginStatus.refresh()
            // The login status is refreshed first so bookClass reads the new signed-in state
            // rather than the stale one.
            bookClass()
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
            _bookingState.postValue(
                ClassMessage.Snackbar(
                    message = Resource.string(R.string.no_thanks)
                ) {
                    // Class data is read when the snackbar action fires, not when the snackbar is
                    // built; if none is loaded by then, no dialog is shown.
                    classData.value?.let { data ->
                        _bookingState.postValue(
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

    private fun sendBookClassBreadcrumb(status: CartInitValues, errorMessage: String? = null) {
        // Runs in viewModelScope, so the breadcrumb is dropped if the view model is cleared before
        // it is sent.
        viewModelScope.launch {
            // Locations are only counted for signed-in users
            val numberOfLocations =
                if (!IsUserLoggedIn.invoke()) 1 else clientListProvider.getLocations().size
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
                classData.value?.description?.name,
                selectedFamilyMember.invoke() != null,
                classData.value?.contentType is ContentType.Livestream,
                _pickASpotState.value is ReservationState.SpotSelected,
                _isInProgress.value.orFalse(),
                classData.value?.description?.id,
                numberOfLocations,
                !getSubscriberName().isNullOrEmpty(),
                if (!getSubscriberName().isNullOrEmpty()) getSubscriberName() else null
            )

            // The experiment event is sent only for successful bookings; failures log the
            // breadcrumb alone.
            if (status == BreadcrumbStatus.success) {
                // Expired classes report the waitlisted event, and all others report the booked
                // event.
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

    private fun sendCancelClassBreadcrumb(
        status: CartInitValues,
        isLate: Boolean = false,
        isWaitlist: Boolean = false,
        errorMessage: String? = null
    ) {
        // Unlike the booking breadcrumb, this is logged synchronously on the caller's thread and
        // uses currentClassId directly.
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
            classData.value?.description?.name,
            selectedFamilyMember.invoke() != null,
            classData.value?.contentType is ContentType.Livestream,
            _pickASpotState.value is ReservationState.SpotSelected,
            _isInProgress.value.orFalse(),
            classData.value?.description?.id
        )
    }

    companion object {
        /**
         * The companion has no instance, so the view model is passed in to read login and family
         * account state.
         */
        private fun updateBookButtonText(
            buttonText: MediatorLiveData<Int>,
            classRef: Ref.ObjectRef<ClassEntity?>,
            model: ClassDetailViewModel,
            flagRef: Ref.BooleanRef
        ) {
            // The referenced class is read once so the null check and the call below see the same
            // value.
            val element = classRef.element
            // Falls back to a fixed string resource while no class is loaded
            buttonText.value = if (element != null) getBookButtonTextRes(
                element,
                model.userLoginStatus.isLoggedIn(),
                flagRef.element,
                model.familyAccountsInteractor.invoke() != null
            ) else 2132017615
        }
    }

}
