package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import breadcrumbs.BreadcrumbConstants
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.Site
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import logging.AppLogger
import mappers.toClassConfiguration
import requiredinfo.RequiredInfoStatus

@StabilityInferred(parameters = 0)
class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val selectedSubscriberClientId: GetSelectedSubscriberClientId,
    private val subscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val confirmReservation: ConfirmReservation,
    private val signInClient: SignInClient,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val selectedRelatedIdentityUserId: FamilyAccountsRepository,
    private val selectedRelatedUserIdentityInfo: FamilyAccountSelector,
    private val globalKeyValueStore: Site,
    private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    private var className: String? = null
    private val classDetailsLiveData = MutableLiveData<ClassEntity>()
    private val buildingConfirmationState = MutableLiveData<Boolean>()
    private val navigationEvents = NavigationEventLiveData<ClassActionEvent>()
    private val pushMessageEvent = NavigationEventLiveData<RequiredInfoStatus>()
    private val requiredInfoEvents: LiveData<RequiredInfoStatus> = pushMessageEvent
    private val classEntityEvent = NavigationEventLiveData<ClassEntity>()
    private var pendingMessage: String? = null
    private var isInitialized = false
    private val pickASpotConfig = MediatorLiveData<ReservationState>()
    private val actionState = MutableLiveData<ClassMessage>()
    private val actionTextRes = MediatorLiveData<Int>()
    private val spotReservationVisible = MediatorLiveData<Boolean>()
    private val confirmClassCancellationButtonEnabled = MediatorLiveData<Boolean>()

    private fun handleBooking(classEntity: ClassEntity) {
        viewModelScope.launch {
            // The three steps run one after another in this coroutine; handleBookingAction is
            // suspending, so refreshBookingState runs only once the action has been handled or has
            // returned early.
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
        resetState()
        // Only Success and Failure are handled; any other result falls through to the final
        // onLoadingFinished with no message, breadcrumb or navigation.
        when (val state = SuspendComposeResult { subscriberClientHasRequiredInfo.execute() }) {
            is Result.Success -> {
                val subscriberHasRequiredInfo = state.value
                val clientId: SubscriberClientId? = selectedSubscriberClientId.execute()
                // The pick a spot branch needs three things at once: className still null, a
                // reservation state that is Enabled with at least one spot, and a class that is
                // Bookable or BookablePaymentRequired. Otherwise booking goes through the regular
                // requirement check below.
                val action =
                    if (className == null && shouldShowSpotReservation(pickASpotConfig.value) &&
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
                        // This local shadows the className property; the property is only read in
                        // the condition above, and pickASpot is started with the class's own name.
                        val className = classEntity.className
                        // Both flags passed to toClassConfiguration are false for this entry
                        // point.
                        val classConfiguration = classEntity.toClassConfiguration(false, false)
                        navigationEvents.postValue(buildPickASpotAction(className, classConfiguration))
                        onLoadingFinished()
                        // Returns early so the when below never runs, which keeps a Book or Prompt
                        // action from also being dispatched after navigating to pick a spot.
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

                // A null action means bookForClient produced nothing to dispatch, and only loading
                // is ended.
                if (action != null) {
                    val locationId = classEntity.location.id
                    when (action) {
                        is ClassActionEvent.Action.Book -> {
                            // Flag order matters: when CONSPLAT_CARTING_CLASSES is on, the cart
                            // booking flow wins even if CLASS_QUICK_BOOK_FROM_CART_REPOSITORY is
                            // also on.
                            when {
                                DevelopmentFlags.CONSPLAT_CARTING_CLASSES.d() -> {
                                    beginBookingFlow(classEntity)
                                }

                                DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.d() -> {
                                    bookClassFromCartRepository(
                                        siteId = locationId,
                                        classId = classEntity.entityId,
                                        isWaitlisting = false
                                    )
                                }

                                else -> {
                                    bookClass(classEntity, locationId)
                                }
                            }
                        }

                        is ClassActionEvent.Action.Waitlist -> {
                            // The carting flag is not checked for waitlisting, so a waitlist goes
                            // through the cart repository or requestWaitList only.
                            when {
                                DevelopmentFlags.CLASS_QUICK_BOOK_FROM_CART_REPOSITORY.d() -> {
                                    bookClassFromCartRepository(
                                        siteId = locationId,
                                        classId = classEntity.entityId,
                                        isWaitlisting = true
                                    )
                                }

                                else -> {
                                    requestWaitList(classEntity, locationId)
                                }
                            }
                        }

                        is ClassActionEvent.Action.Prompt -> {
                            // A Prompt becomes the booking flow under the carting flag; otherwise
                            // the prompt is handed to the screen as a navigation event.
                            when {
                                DevelopmentFlags.CONSPLAT_CARTING_CLASSES.d() -> {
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
                            AppLogger.log("Primary action triggered with nothing to do")
                        }
                    }
                }
            }

            is Result.Failure -> {
                sendBookClassBreadcrumb(
                    status = BreadcrumbConstants.BREADCRUMB_TYPE_FAIL,
                    errorMessage = "Book class error - Get subscriber client has required info error"
                )
                // A failure reading the required info status shows the class as unavailable rather
                // than a requirement prompt.
                actionState.postValue(ClassMessage.Unavailable)
            }

            else -> {
                // No-op
            }
        }

        // Loading is ended on every path that reaches here; the early returns above end it before
        // returning.
        onLoadingFinished()
    }

    /**
     * Reloads the current class and continues according to its booking status.
     *
     * @param fromPickASpot whether the refresh was triggered from the pick a spot flow
     */
    private fun updateAndBook(fromPickASpot: Boolean) {
        // Does nothing when no class has been loaded yet.
        val classEntity = classDetailsLiveData.value ?: return
        val siteId = classEntity.location.id
        loadClass(
            id = classEntity.entityId,
            siteId = siteId,
            isEnrollment = buildingConfirmationState.value.orFalse(),
            onLoaded = { loadedClass ->
                when {
                    // Expired and Cancelled classes are both reported as expired.
                    loadedClass.bookabilityState is BookingStatus.Expired ||
                        loadedClass.bookabilityState is BookingStatus.Cancelled -> {
                        updateClassState(loadedClass, isExpired = true, fromPickASpot = fromPickASpot)
                    }

                    loadedClass.bookabilityState is BookingStatus.NotBookable ||
                        loadedClass.bookabilityState is BookingStatus.Full -> {
                        updateClassState(loadedClass, isExpired = false, fromPickASpot = fromPickASpot)
                    }

                    // A Booked or Waitlisted class is left as it is: nothing is updated and no
                    // change event is sent.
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
        // A Disabled or null state, or an Enabled state with zero spots, hides spot reservation.
        return spotReservationState is ReservationState.Enabled &&
            spotReservationState.spotCount > 0
    }
}
