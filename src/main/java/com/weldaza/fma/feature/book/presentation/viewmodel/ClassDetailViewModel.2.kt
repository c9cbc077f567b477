package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import bookingoptions.BookingOptionsState
import checkin.CheckInIdParams
import classaction.createClassActionEvent
import classaction.getActionButtonTextRes
import classaction.getBookButtonTextRes
import classbooking.ClassBookingState
import classbooking.ClassBookingStatus
import classconfiguration.createClassConfiguration
import client.ClientId
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.core.domain.WapGlobalSettingsEntity
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetSubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.util.ClassPreferences
import com.mindbodyonline.pickaspot.domain.SpotNumbers
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.VisitId
import com.mindbodyonline.pickaspot.domain.usecase.PickASpotAvailabilityUseCase
import com.mindbodyonline.pickaspot.domain.usecase.ReserveSpotInteractor
import com.mindbodyonline.pickaspot.ui.param.ClassConfiguration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import pricing.ClassPricing

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val checkInIdUseCase: GetSubscriberClientCheckInId,
    private val requiredInfoUseCase: GetSubscriberClientHasRequiredInfo,
    private val classLocationUseCase: ReserveSpotInteractor,
    private val pickASpotAvailabilityUseCase: PickASpotAvailabilityUseCase,
    private val signInClient: SignInClient,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val familyAccountsRepository: FamilyAccountsRepository,
    private val familyAccountSelector: FamilyAccountSelector,
    private val analyticsTracker: ClassPreferences,
) : ViewModel() {

    private var location: WapLocationEntity? = null
    private var pendingReservationId: String? = null
    private var pendingSpotId: String? = null
    private var globalSettings: WapGlobalSettingsEntity? = null

    private val bookingStateLiveData = MutableLiveData<ClassBookingState>()

    private val spotReservationLiveData = MutableLiveData<SpotReservation?>()

    private val enrollmentFlag = MutableLiveData(false)
    private val loadingFlag = MutableLiveData<Boolean>()
    private val errorFlag = MutableLiveData<Boolean>()

    private val classActionEvent = NavigationEventLiveData<ClassActionEvent>()
    private val classActionEventLiveData: LiveData<ClassActionEvent> = classActionEvent

    private val dialogState = NavigationEventLiveData<ClassPricing>()
    private val dialogStateLiveData: LiveData<ClassPricing> = dialogState

    private val classEntityFlow = NavigationEventLiveData<ClassEntity>()
    private val classDataLiveData: LiveData<ClassEntity> = classEntityFlow
    private var pendingText: String? = null
    private val isBookEnabled: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    private val hasRequiredInfoLiveData: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()

    private val bookingOptionsStateClass =
        MutableStateFlow<Class<out BookingOptionsState>>(BookingOptionsState::class.java)

    /**
     * Confirms a held reservation for a booked class, with the held spot when there is one. On
     * success the booking is reported; on failure a spot-not-available event is raised. Loading is
     * shown for the whole call and hidden on every exit path.
     */
    private suspend fun finishPickASpotBooking(classEntity: ClassEntity) {
        showLoading()
        // Only a booked class has a visit id to confirm against. Any other status ends the flow
        // with loading hidden.
        if (classEntity.bookingStatus !is BookingStatus.Booked) {
            hideLoading()
            return
        }
        val classConfiguration = createClassConfiguration(classEntity, false, false)
        // Read before any suspension so that a later change to the required-info state cannot
        // alter whether this booking posts its confirmation.
        val shouldPostBooked = !hasRequiredInfoLiveData.value.orFalse()
        val id = pendingReservationId
        val currentSpotId = pendingSpotId
        // Both pending ids are cleared before confirming, so a repeated call for the same class
        // finds no id and returns early instead of confirming twice.
        pendingReservationId = null
        pendingSpotId = null
        // A reservation that was never held leaves nothing to confirm.
        if (id == null) {
            hideLoading()
            return
        }
        // This cast holds because a non-Booked status returned early above. An explicit cast is
        // used because a property of another object cannot be smart-cast.
        val visitId = VisitId((classEntity.bookingStatus as BookingStatus.Booked).visitId.toString())
        val confirmResult = SuspendComposeResult.of {
            val clientId = ClientId(SubscriberClientId.asString(getSelectedSubscriberClientId()))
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
            // The confirmation is posted only when required info was not already marked present at
            // the start.
            if (shouldPostBooked) {
                postBookingConfirmed(classEntity, currentSpotId)
            }
        } else if (confirmResult is Result2.Failure) {
            // Only the reservation id is restored on failure. The spot id stays cleared, so a
            // retry reserves without a spot.
            pendingReservationId = id
            postSpotNotAvailable(classEntity, classConfiguration)
        }
        hideLoading()
    }

    /**
     * The Ref holders are shared mutable flags, so callers see values updated by other sources
     * without copying them.
     */
    private fun isAllLoaded(first: Ref.BooleanRef, second: Ref.BooleanRef): Boolean =
        first.element && second.element

    @StringRes
    private fun getBookButtonText(
        isLoaded: Ref.BooleanRef,
        classEntity: Ref.ObjectRef<ClassEntity?>,
        hasRequiredInfo: Ref.BooleanRef,
    ): Int {
        // Until loading finishes, a fixed placeholder text is used. Once loaded, a missing class
        // entity falls back to a separate fixed text.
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
                2132017615
            }
        } else {
            2132017428
        }
    }

    /**
     * Returns null when no booking state has been set yet, or when a check-in action has no
     * check-in id for this client. Callers then have no action to emit.
     */
    private suspend fun getBookingAction(
        clientId: SubscriberClientId,
        classEntity: ClassEntity,
    ): ClassActionEvent? {
        // A missing booking state means there is nothing to act on yet.
        val bookingState = bookingStateLiveData.value ?: return null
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

    /**
     * With a null spot number, the event carries no spot numbers. Posting also moves the booking
     * options state to Booked, so both are always updated together.
     */
    private fun postBookingConfirmed(classEntity: ClassEntity, spotNumber: String? = null) {
        classActionEvent.postValue(
            ClassActionEvent.Booking.Confirmed(
                classEntity,
                isBookEnabled.value.orFalse(),
                if (spotNumber != null) SpotNumbers.parse(spotNumber) else null
            )
        )
        // The booking options state class is replaced, not merged, so the last booking
        // confirmation wins.
        bookingOptionsStateClass.update { BookingOptionsState.Booked::class.java }
    }

    private suspend fun postSpotNotAvailable(
        classEntity: ClassEntity,
        classConfiguration: ClassConfiguration,
    ) {
        // postValue is used because this runs from a coroutine that may not be on the main thread.
        classActionEvent.postValue(
            ClassActionEvent.PickASpot.SpotNotAvailable(
                createSpotNotAvailableDetails(classEntity.name, classConfiguration),
                classEntity,
                isBookEnabled.value.orFalse()
            )
        )
    }

    /**
     * Writes through value, not postValue, so this must run on the main thread. A null class
     * entity gives the same fallback text used when the entity is missing after loading.
     */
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
            2132017615
        }
    }
}
