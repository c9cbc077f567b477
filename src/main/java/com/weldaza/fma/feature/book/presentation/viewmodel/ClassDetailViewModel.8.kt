package com.weldaza.fma.feature.book.presentation.viewmodel

import analytics.logScreenView
import analytics.screens.ScreenCategories
import analytics.screens.Screens
import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cart.CartStatus
import com.weldaza.fma.core.domain.BookStatus
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassFormat
import com.weldaza.fma.core.domain.ClientProfile
import com.weldaza.fma.core.domain.spotsLeft
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.core.functional.asResult
import com.weldaza.fma.core.functional.orFalse
import com.weldaza.fma.feature.book.domain.interactor.ClassUrlInteractor
import com.weldaza.fma.feature.book.domain.interactor.GetClassDetails
import com.weldaza.fma.feature.book.domain.interactor.GetVisitCancellationState
import com.weldaza.fma.feature.book.domain.interactor.SignInClient
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import com.weldaza.fma.feature.book.presentation.ClassShareData
import com.weldaza.fma.feature.book.presentation.result.VisitCancellationState
import com.weldaza.fma.feature.checkout.interfaces.CheckoutCartActions
import com.weldaza.fma.feature.empty.presentation.viewmodel.EmptyScreenViewModel
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountsRepository
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyMemberItem
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.interactor.CancelClass
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.feature.video.domain.interactor.BuildUriWithNonce
import com.weldaza.fma.util.ClassPreferences
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog
import com.mindbodyonline.pickaspot.domain.ReservationState
import com.mindbodyonline.pickaspot.domain.usecase.ConfirmReservation
import com.mindbodyonline.pickaspot.domain.usecase.ReserveSpotInteractor
import dialog.DialogState
import format.toScreenOrigin
import logging.Logger
import params.ClassDetailRequest
import params.ClassUrlRequest
import share.toShareData
import state.FamilyAccountUsersState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class ClassDetailViewModel(
    private val getClassDetails: GetClassDetails,
    private val userLoginStatus: GetUserLoginStatus,
    private val requiredInfoUseCase: GetSubscriberClientHasRequiredInfo,
    private val classLocationUseCase: ReserveSpotInteractor,
    private val confirmReservation: ConfirmReservation,
    private val signInClient: SignInClient,
    private val visitCancellationState: GetVisitCancellationState,
    private val cancelClass: CancelClass,
    private val buildUriWithNonce: BuildUriWithNonce,
    private val familyAccountsRepository: FamilyAccountsRepository,
    private val familyAccountSelector: FamilyAccountSelector,
    private val checkoutInterface: CheckoutCartActions,
    private val addClassesToCalendarUseCase: ClassUrlInteractor,
    private val analyticsTracker: ClassPreferences
) : ViewModel() {
    var inProgress: Boolean = false

    private var clientProfile: ClientProfile? = null

    private val classData = MutableLiveData<ClassEntity?>()
    private val enrollmentFlag = MutableLiveData<Boolean?>()
    private val isErrorLiveData = MutableLiveData<Boolean>()
    private val navigationEvents = NavigationEventLiveData<ClassActionEvent>()
    val actionEvents: LiveData<ClassActionEvent> = navigationEvents
    val dialogStateLiveData: LiveData<DialogState>

    val classDataLiveData: LiveData<ClassEntity?>

    var currentClassId: String = ""

    var shouldTrackScreenView: Boolean = false

    val cartStatusLiveData: LiveData<Pair<CartStatus, Boolean>>

    private val reservationState = MediatorLiveData<ReservationState>()
    val headerViewModel: ClassHeaderViewModel
    val userViewModel: ClassUserViewModel
    val staffViewModel: ClassStaffViewModel
    val locationViewModel: ClassLocationViewModel
    val infoViewModel: ClassInfoViewModel
    val descriptionViewModel: ClassDescriptionViewModel
    val emptyScreenViewModel: EmptyScreenViewModel
    val messageEvents = MutableLiveData<ClassMessage>()
    val secondaryActionText = MediatorLiveData<Int>()
    val primaryActionText = MediatorLiveData<Int>()

    @SuppressLint("NullSafeMutableLiveData")
    val actionMessageText = MediatorLiveData<Int>()
    val statusText = MediatorLiveData<Int>()
    val bookingInProgressLiveData = MutableLiveData<Boolean>()
    val primaryActionEnabled = MediatorLiveData<Boolean>()
    val showProgress = MutableLiveData<Boolean>()
    val primaryActionVisible = MediatorLiveData<Boolean>()
    val secondaryActionVisible: LiveData<Boolean>
    val addToCalendarVisible = MediatorLiveData<Boolean>()
    val cancelVisible = MediatorLiveData<Boolean>()
    val spotSelectionVisible = MediatorLiveData<Boolean>()
    private val isRefreshing = MutableLiveData<Boolean>()
    val livestreamVisible = MediatorLiveData<Boolean>()
    val headerTitle: LiveData<String>
    private val defaultUsersState: MutableStateFlow<FamilyAccountUsersState.Default>
    private val usersState: MutableStateFlow<FamilyAccountUsersState.UserList>
    private val currentUsersStateType: MutableStateFlow<Class<out FamilyAccountUsersState>>
    val familyAccountUsersState: StateFlow<FamilyAccountUsersState>
    private val navigationActions = MediatorLiveData<(() -> Unit)?>()
    val dialogAction: LiveData<(() -> Unit)?> = navigationActions

    fun loadClass(id: Long, siteId: Long, isEnrollment: Boolean, onLoaded: (ClassEntity) -> Unit) {
        // Set before the coroutine starts, so the header and later reloads see the enrollment flag
        // right away.
        enrollmentFlag.value = isEnrollment
        headerViewModel.setEnrollment(isEnrollment)
        viewModelScope.launch {
            refreshAfterBooking()
            // Any booking marked in progress is reset whenever the class is loaded again.
            bookingInProgressLiveData.postValue(false)
            setSelectedClientId(getSelectedSubscriberClientId())
            // onEach runs for every emission, so each Success replaces classData and calls
            // onLoaded again, not only the first one. launchIn(this) ties the collection to the
            // launched coroutine inside viewModelScope, so it stops when the ViewModel is cleared.
            getClassDetails(ClassDetailRequest(id, siteId)).asResult()
                .onEach { result ->
                    if (result is Result.Success) {
                        // setValue is used rather than postValue, so onLoaded reads classData
                        // already updated. viewModelScope runs on the main dispatcher, which
                        // setValue requires.
                        classData.value = result.value
                        onLoaded(result.value)
                    }
                }
                .launchIn(this)
        }
    }

    fun onPostSignIn() {
        classData.value?.let {
            // Reloads the class with the enrollment flag it was opened with, and runs the primary
            // action only after fresh details arrive. This way the action after sign-in sees the
            // updated booking state, not the signed-out one.
            loadClass(it.entityId, it.location.siteId, enrollmentFlag.value.orFalse()) { onPrimaryAction() }
        }
    }

    fun clearDialogAction() {
        // Clearing to null removes the pending location-change action.
        navigationActions.postValue(null)
    }

    fun onPrimaryAction() {
        if (userLoginStatus()) {
            if (hasLocationChanged()) {
                // When the location has changed, the action is stored in dialogAction instead of
                // being run. Running that stored action repeats this whole check and then clears
                // itself, so the same lambda is not replayed.
                navigationActions.postValue {
                    onPrimaryAction()
                    clearDialogAction()
                }
            } else {
                // string resource ids of the current primary action label
                when (primaryActionText.value) {
                    // Only these label ids trigger an action. Any other primaryActionText value,
                    // or null, makes the tap do nothing.
                    2132017214, 2132017452, 2132017215 -> executeBookingAction()
                    2132017216 -> executeCheckingInAction()
                    2132017403 -> executeLivestreamAction()
                }
            }
        } else {
            // Signed-out users are sent to sign in. After sign-in, onPostSignIn reloads the class
            // and retries the primary action.
            navigationEvents.postValue(ClassActionEvent.Action.NotSignedIn)
        }
    }

    fun onSecondaryAction() {
        // Without loaded class data the secondary action is ignored, even for signed-out users.
        val data = classData.value ?: return
        if (userLoginStatus()) {
            if (hasLocationChanged()) {
                navigationActions.postValue {
                    onSecondaryAction()
                    clearDialogAction()
                }
            } else {
                when (data.bookabilityState) {
                    is BookStatus.Bookable, is BookStatus.BookablePaymentRequired -> {
                        navigationEvents.postValue(ClassActionEvent.Action.Book(data))
                    }
                    is BookStatus.Booked -> {
                        viewModelScope.launch {
                            refreshAfterBooking()
                            // Failures are caught in the Result, so an error becomes a message
                            // instead of ending the coroutine. Result variants other than Success
                            // and Failure post nothing.
                            val cancellationStateResult = SuspendComposeResult.of { visitCancellationState(data) }
                            when (cancellationStateResult) {
                                is Result.Success -> when (cancellationStateResult.value) {
                                    VisitCancellationState.EARLY_CANCELLABLE ->
                                        navigationEvents.postValue(ClassActionEvent.Action.CancelEarly)

                                    VisitCancellationState.LATE_CANCELLABLE ->
                                        navigationEvents.postValue(ClassActionEvent.Action.CancelLate)

                                    else -> messageEvents.postValue(ClassMessage.CancelFailed(data.location.name))
                                }
                                is Result.Failure -> messageEvents.postValue(ClassMessage.Unknown)
                                else -> Unit
                            }
                            // Runs after every cancellation-state outcome, including failures.
                            refreshBookingState()
                        }
                    }
                    is BookStatus.Waitlisted -> navigationEvents.postValue(ClassActionEvent.Action.Waitlist)
                    else -> {
                        // States with no secondary action, for example when neither booked nor
                        // bookable, only log.
                        Logger.log("Secondary Action triggered with nothing to do")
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
                pricingName = classData.value?.pricing?.name,
                isFamilyMember = familyAccountSelector() != null,
                isLivestream = classData.value?.format is ClassFormat.Livestream,
                isPickASpot = reservationState.value is ReservationState.Reserved,
                isEnrollment = enrollmentFlag.value.orFalse(),
                pricingId = classData.value?.pricing?.id
            )
            // Reset after one log, so later calls do nothing until shouldTrackScreenView is set to
            // true again.
            shouldTrackScreenView = false
        }
    }

    fun markClassBooked() {
        classData.value?.let {
            // This is a local update before any reload: the state becomes Booked and spotsLeft
            // drops by one, so 5 spots left shows as 4. Nothing changes when no class is loaded.
            classData.value = it.copy(
                bookabilityState = BookStatus.Booked(0L, false, spotsLeft(it.bookabilityState) - 1)
            )
        }
    }

    fun setIsError(value: Boolean) {
        isErrorLiveData.postValue(value)
    }

    fun showFamilyAccountUsers(users: List<FamilyMemberItem>) {
        // The list is stored before the type switches to UserList, so anything reacting to the
        // type already finds the new users.
        usersState.value = FamilyAccountUsersState.UserList(users)
        currentUsersStateType.value = FamilyAccountUsersState.UserList::class.java
    }

    /**
     * Returns null while no class is loaded.
     */
    fun getShareData(deepLink: String?): ClassShareData? = classData.value?.toShareData(deepLink)

    fun getClassUrl(userFirstName: String, primaryColor: String, secondaryColor: String): Flow<String> =
        addClassesToCalendarUseCase(ClassUrlRequest(createClassUrlParams(userFirstName, primaryColor, secondaryColor)))
}
