/*
 * Drives an appointment detail screen in one of two modes: a bookable slot passed in through the
 * saved state, or an existing visit loaded by site and visit id. The init block reads gym settings
 * and gym info, then either fills the LiveData fields straight from the schedule item or fetches
 * the visit, posting Loading first and Loaded or an Error at the end. The screen's primary button
 * goes through primaryAction, which checks login and then either books a slot, after required-info
 * and subscription checks, or raises a cancel warning for a visit that cancelAppointment then
 * carries out. Each outcome is posted as an ActionState on actionState and mirrored as an
 * analytics event. availableStartTimes merges the appointment's day with the bookable clock times,
 * and the chosen start, staff duration and selected add-on together shape the booking request.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import actionstate.ActionState
import booking.AvailabilityResult
import bookinginput.AddOnServicesInput
import addons.AddOn
import addons.AddOnMapper
import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import appointmentrequests.AppointmentRequest
import appointmentrequests.CancelRequest
import bookingrequests.BookingRequest
import com.weldaza.fma.core.domain.AppointmentBookingResult
import com.weldaza.fma.core.domain.AppointmentResult
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.domain.invoke
import kotlinx.coroutines.flow.first
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.core.functional.SuspendComposeResult
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentAddOnServices
import com.weldaza.fma.feature.book.domain.interactor.CancelAppointment
import com.weldaza.fma.feature.book.domain.interactor.GetAppointment
import com.weldaza.fma.feature.book.presentation.AppointmentDetailItem
import com.weldaza.fma.feature.book.presentation.AppointmentFormatter
import com.weldaza.fma.feature.familyaccounts.domain.interactor.BookAppointment
import com.weldaza.fma.feature.familyaccounts.domain.interactor.FamilyAccountSelector
import com.weldaza.fma.feature.location.domain.interactor.GetGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.profile.domain.LoginStatus
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.ScheduleItem
import com.weldaza.fma.util.EventTracker
import com.mindbodyonline.domain.VisitCancelStatus
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import dateformats.DateFormats
import app.util.time.toDate
import datetime.toPlainTime
import kotlinx.coroutines.launch
import net.time4j.PlainTime
import tracking.ConfirmationDialogState
import tracking.NameFormatter
import visitmapping.VisitMapper
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Holds all screen state in LiveData pairs, a private mutable one and a public read-only view, so
 * only this class writes them; the use cases are injected and called from viewModelScope.
 */
class AppointmentDetailViewModel(
    savedStateHandle: SavedStateHandle,
    private val bookAppointment: BookAppointment,
    private val cancelAppointment: CancelAppointment,
    private val getGymSettings: GetGymSettings,
    private val getSelectedGymId: GetSelectedGymId,
    private val getGymInfo: GetGymInfo,
    private val getSiteSettings: GetSiteSettings,
    private val getAppointment: GetAppointment,
    private val getAppointmentAddOnServices: GetAppointmentAddOnServices,
    private val getUserLoginStatus: GetUserLoginStatus,
    private val getSubscriberClientHasRequiredInfo: GetSubscriberClientHasRequiredInfo,
    private val getSelectedRelatedUserIdentityInfo: FamilyAccountSelector,
) : ViewModel() {
    /**
     * A missing id falls back to 0L, and init treats a zero site or visit id as having no visit to
     * load.
     */
    private val appointmentVisitId: Long = savedStateHandle.get<Long>("appointmentVisitId") ?: 0L
    private val siteId: Long = savedStateHandle.get<Long>("siteId") ?: 0L
    private val locationId: Long = savedStateHandle.get<Long>("locationId") ?: 0L
    /**
     * When present, this picks the bookable-slot mode and the visit ids above are not used.
     */
    private val scheduleItem: ScheduleItem? = savedStateHandle.get<ScheduleItem>("scheduleItem")

    private val region: String = savedStateHandle.get<String>("region") ?: ""

    /**
     * Every loading, success, failure and navigation outcome goes through this one stream;
     * isLoading is derived from it.
     */
    private val mutableAction = NavigationEventLiveData<ActionState>()
    val actionState: LiveData<ActionState> = mutableAction

    private val mutableAppointmentData = MutableLiveData<AppointmentDetailItem>()
    val appointmentData: LiveData<AppointmentDetailItem> = mutableAppointmentData

    private val mutableAddOns = MutableLiveData<List<AddOn>>()
    val addOns: LiveData<List<AddOn>> = mutableAddOns

    private val mutableSelectedAddOn = MutableLiveData<AddOn?>(null)
    val selectedAddOn: LiveData<AddOn?> = mutableSelectedAddOn

    private val mutableIsBookable = MutableLiveData<Boolean>(false)
    val isBookable: LiveData<Boolean> = mutableIsBookable

    private val mutableIsCancellable = MutableLiveData<Boolean>(false)
    val canCancel: LiveData<Boolean> = mutableIsCancellable

    private val mutableIsCheckingOut = MutableLiveData<Boolean>(false)
    val isCheckingOut: LiveData<Boolean> = mutableIsCheckingOut

    private val mutableStartDateTime = MutableLiveData<LocalDateTime>()
    val startDateTime: LiveData<LocalDateTime> = mutableStartDateTime

    /**
     * Clock times without a date; they only become full date-times once combined with the
     * appointment's day in availableStartTimes.
     */
    private val mutableBookableTimes = MutableLiveData<List<PlainTime>>()

    private val mutableStatusMessage = MutableLiveData<String>()
    val statusMessage: LiveData<String> = mutableStatusMessage

    /**
     * Both caches start null and are filled by the two mediator sources in init;
     * updateAvailableStartTimes emits a non-empty list only once both are set.
     */
    private var scheduleItemStartTime: LocalDateTime? = null
    private var possibleStartTimes: List<PlainTime>? = null
    val availableStartTimes = MediatorLiveData<List<LocalDateTime>>()

    /**
     * Starts at 0, which resolveTimeLength reads as "use the session type's default length"; for a
     * loaded visit it is replaced by the visit's own length in minutes.
     */
    private val mutableStaffDuration = MutableLiveData<Int>(0)
    val staffDuration: LiveData<Int> = mutableStaffDuration

    /**
     * Add-ons need the V1 flag; when V2 is also on they are shown only for a bookable slot, so
     * with both flags on a loaded visit fetches no add-ons.
     */
    private val addOnsEnabled =
        DevelopmentFlags.APPOINTMENT_ADD_ONS_V1.d() &&
            (!DevelopmentFlags.APPOINTMENT_ADD_ONS_V2.d() || scheduleItem != null)

    /**
     * True only while the latest action is Loading, so any other posted state, including errors,
     * hides the spinner.
     */
    val isLoading: LiveData<Boolean> =
        mutableAction.map {
            it is ActionState.Loading
        }

    /**
     * Compose state rather than LiveData, read when booking and when logging whether notes were
     * entered.
     */
    val notes = mutableStateOf<String>("")

    init {
        // Mediator sources are only observed while availableStartTimes itself has an active
        // observer, so these caches fill only while the screen watches that list.
        availableStartTimes.addSource(appointmentData) {
            scheduleItemStartTime = it.scheduleItem?.localStartDateTime
            updateAvailableStartTimes()
        }
        availableStartTimes.addSource(mutableBookableTimes) {
            // An empty list, which is also what a schedule item with null bookable times yields,
            // is reported as an error and leaves the earlier start times in place.
            if (it.isEmpty()) {
                mutableAction.postValue(ActionState.Error(Exception("bookableTimesNotFound")))
            } else {
                possibleStartTimes = it
                updateAvailableStartTimes()
            }
        }
        mutableAction.postValue(ActionState.Loading)

        // Keeps collecting for the ViewModel's lifetime so cancel and checkout flags follow later
        // settings changes.
        viewModelScope.launch {
            getGymSettings().collect {
                mutableIsCancellable.postValue(it.canCancel)
                mutableIsCheckingOut.postValue(it.isCheckingOut)
            }
        }
        // Unlike the collector above, this reads only the first emission, so online booking
        // availability is fixed once the screen opens.
        viewModelScope.launch {
            mutableIsBookable.postValue(getGymSettings().first().isOnlineBookingEnabled)
        }
        viewModelScope.launch {
            val gym = getGymInfo.fetchGymInfo(getSelectedGymId.currentGymId())
            val gymSiteId = gym?.siteId
            val gymLocationId = gym?.locationId?.toLong()
            // The gym status message is shown for any passed-in slot, but for a visit only when
            // its site and location match the currently selected gym.
            if (scheduleItem != null || (siteId == gymSiteId && locationId == gymLocationId)) {
                gym?.let { mutableStatusMessage.postValue(it.contactInfo.statusMessage) }
            }
            if (scheduleItem != null) {
                mutableBookableTimes.postValue(scheduleItem.bookableTimes?.map { it.dateTime.toPlainTime() } ?: emptyList())
                mutableStaffDuration.postValue(scheduleItem.staffDuration ?: 0)
                // This suspend call finishes before Loaded is posted below, so the add-on list is
                // already set when the screen first shows as loaded.
                if (addOnsEnabled) {
                    scheduleItem.sessionType?.id?.let {
                        fetchAppointmentAddOns(
                            it.toInt(),
                        )
                    }
                }
                val appointment = AppointmentDetailItem.ScheduleAppointment(scheduleItem)
                mutableStartDateTime.postValue(appointment.scheduleItem.localStartDateTime)
                mutableAppointmentData.postValue(appointment)
                mutableAction.postValue(ActionState.Loaded)
                logScreenView(appointment)
            } else if (siteId != 0L && appointmentVisitId != 0L) {
                fetchAppointmentByVisit(siteId, locationId, appointmentVisitId)
            } else {
                mutableAction.postValue(ActionState.Error(Exception("visitNotFound")))
            }
        }
    }

    /**
     * Example: a slot starting at 09:00 and bookable times 10:30 and 11:15 give the same day at
     * 10:30 and 11:15; if either cache is still null the list is emptied.
     */
    private fun updateAvailableStartTimes() {
        availableStartTimes.value =
            if (scheduleItemStartTime != null && possibleStartTimes != null) {
                combineStartTimes(scheduleItemStartTime!!, possibleStartTimes!!)
            } else {
                emptyList()
            }
    }

    /**
     * Only hour and minute are replaced, so the date, seconds and nanoseconds come from the
     * schedule start.
     */
    private fun combineStartTimes(
        scheduleStartDate: LocalDateTime,
        availableDates: List<PlainTime>,
    ): List<LocalDateTime> =
        availableDates.map {
            scheduleStartDate.withHour(it.hour).withMinute(it.minute)
        }

    /**
     * Example: null staff duration gives null, 0 with a session default of 60 gives 60, and 45
     * gives 45 whatever the default.
     */
    private fun resolveTimeLength(item: ScheduleItem): Int? {
        val staffDuration = mutableStaffDuration.value
        return if (staffDuration == null) {
            null
        } else if (staffDuration <= 0) {
            item.sessionType?.defaultTimeLength
        } else {
            staffDuration
        }
    }

    /**
     * Without a bookable end the item's own end is returned unchanged, ignoring the chosen start;
     * otherwise a start of 10:30 with a length of 45 gives 10:45 plus 30, i.e. 11:15, and a null
     * length yields null.
     */
    private fun calculateEndTime(
        item: ScheduleItem,
        startTime: LocalDateTime?,
    ): LocalDateTime? =
        if (item.localBookableEndDateTime == null) {
            item.localEndDateTime
        } else {
            val start = startTime ?: item.localStartDateTime
            resolveTimeLength(item)?.let { start?.plusMinutes(it.toLong()) }
        }

    /**
     * Any non-success result clears the list to empty rather than keeping earlier add-ons, so the
     * screen shows none on failure.
     */
    private suspend fun fetchAppointmentAddOns(
        serviceTypeId: Int,
        siteId: Long? = null,
        locationId: Long? = null,
    ) {
        // The slot path calls this with null site and location, the visit path with the visit's
        // ids.
        val result = getAppointmentAddOnServices(AddOnServicesInput.BySiteAndLocation(siteId, locationId, serviceTypeId))
        val addOns =
            if (result is AvailabilityResult.Success) {
                AddOnMapper.toAddOns(result.items)
            } else {
                emptyList()
            }
        mutableAddOns.value = addOns
    }

    /**
     * Posts Loading again before fetching, then Loaded, visitNotFound, or the failure message as
     * an Error.
     */
    private fun fetchAppointmentByVisit(
        siteId: Long,
        locationId: Long,
        visitId: Long,
    ) {
        mutableAction.postValue(ActionState.Loading)
        viewModelScope.launch {
            when (val result = getAppointment(AppointmentRequest(siteId.toString(), visitId))) {
                is AppointmentResult.Success -> {
                    val appointment =
                        AppointmentDetailItem.VisitAppointment(
                            scheduleItem = VisitMapper.toScheduleItem(result.visit, null),
                            appointment = VisitMapper.toAppointment(result.visit, null),
                            cancelStatus = VisitMapper.toCancelStatus(result.visit),
                        )
                    val startDateTime = appointment.scheduleItem.localStartDateTime
                    val endDateTime = appointment.scheduleItem.localEndDateTime
                    // Example: a visit from 14:00 to 15:30 gives 90, stored as the staff duration
                    // so later end-time math uses the visit's real length.
                    val lengthOfTime =
                        ChronoUnit.MINUTES
                            .between(startDateTime, endDateTime)
                            .toInt()
                    if (addOnsEnabled) {
                        appointment.scheduleItem.sessionType
                            ?.id
                            ?.let {
                                fetchAppointmentAddOns(it.toInt(), siteId, locationId)
                            }
                    }
                    // The visit's own start becomes the selected start, matching the slot path
                    // which uses the schedule item's start.
                    mutableStartDateTime.postValue(startDateTime)
                    mutableStaffDuration.postValue(lengthOfTime)
                    mutableAppointmentData.postValue(appointment)
                    mutableAction.postValue(ActionState.Loaded)
                    logScreenView(appointment)
                }

                is AppointmentResult.NotFound -> {
                    mutableAction.postValue(ActionState.Error(Exception("visitNotFound")))
                }

                is AppointmentResult.Failure -> {
                    mutableAction.postValue(ActionState.Error(Exception(result.message)))
                }
            }
        }
    }

    /**
     * Does nothing for a bookable slot; only a loaded visit can be cancelled.
     */
    fun cancelAppointment() {
        viewModelScope.launch {
            val appointmentData = mutableAppointmentData.value as? AppointmentDetailItem.VisitAppointment ?: return@launch
            // The started event is logged before the request and a succeeded or failed event after
            // it, so each attempt gives a pair.
            logCancelEvent(ConfirmationDialogState.started())
            mutableAction.postValue(ActionState.Loading)
            val result =
                cancelAppointment(
                    CancelRequest(
                        visitId = appointmentData.appointment.appointmentID?.toInt() ?: 0,
                        siteId = appointmentData.appointment.location?.siteId.toString(),
                    ),
                )
            val analyticsData = HashMap<String, String>()
            analyticsData["appointmentID"] = appointmentData.appointment.appointmentID.toString()
            // Recorded as the text "true" or "false" since the tracker map only holds strings.
            analyticsData["isLateCancel"] =
                (appointmentData.cancelStatus == VisitCancelStatus.CANCELLABLE_LATE).toString()
            when (result) {
                is Result2.Success -> {
                    logCancelEvent(ConfirmationDialogState.succeeded())
                    analyticsData["API response Status"] = "Success"
                    mutableAction.postValue(ActionState.CancelSuccess)
                }

                is Result2.Failure -> {
                    logCancelEvent(ConfirmationDialogState.failed(), result.error.message)
                    analyticsData["API response Status"] = "Error"
                    mutableAction.postValue(ActionState.CancelFailed)
                }
            }
            // Sent after either branch, with the status key set to Success or Error by the branch
            // taken.
            EventTracker.getInstance().trackEvent("AddOrUpdateAppointmentsCancel", analyticsData)
        }
    }

    /**
     * afterCheckout is only passed along to booking, where it picks which payment-required state
     * is posted.
     */
    fun primaryAction(afterCheckout: Boolean) {
        viewModelScope.launch {
            mutableAction.postValue(ActionState.Loading)
            // For any login status other than the two handled, nothing more is posted, so the last
            // state seen stays Loading.
            when (getUserLoginStatus()) {
                LoginStatus.AUTHENTICATED -> handlePrimaryAction(afterCheckout)
                LoginStatus.UNAUTHENTICATED -> mutableAction.postValue(ActionState.LoginRequired)
                else -> { // No op
                }
            }
        }
    }

    private suspend fun handlePrimaryAction(afterCheckout: Boolean) {
        // A slot leads to booking, a visit to the cancel warning, and no data yet to nothing.
        when (appointmentData.value) {
            is AppointmentDetailItem.ScheduleAppointment -> {
                primaryBookableAction(afterCheckout)
            }

            is AppointmentDetailItem.VisitAppointment -> {
                postCancellableStatus()
            }

            null -> { // No op
            }
        }
    }

    private suspend fun primaryBookableAction(afterCheckout: Boolean) {
        // Required info is checked before subscription, so a user lacking both sees the missing
        // fields first.
        val hasRequiredInfo = SuspendComposeResult { getSubscriberClientHasRequiredInfo.execute() }
        when (hasRequiredInfo) {
            is Result2.Success -> {
                val value = hasRequiredInfo.value
                if (value.hasRequiredInfo()) {
                    if (value.isSubscribed) {
                        bookAppointment(afterCheckout)
                    } else {
                        mutableAction.postValue(ActionState.NotSubscribed)
                    }
                } else {
                    mutableAction.postValue(ActionState.RequiredInfoMissing(value.missingFields))
                }
            }
            is Result2.Failure -> {
                mutableAction.postValue(ActionState.Failure(hasRequiredInfo.error))
            }
        }
    }

    /**
     * Inside this method, the call with a BookingRequest resolves to the injected use case's
     * invoke operator rather than to this function, by argument type.
     */
    private fun bookAppointment(afterCheckout: Boolean) {
        viewModelScope.launch {
            logBookingEvent(ConfirmationDialogState.started())
            mutableAction.postValue(ActionState.Loading)
            // These early returns leave Loading posted and log only the started event.
            val startDateTime = mutableStartDateTime.value ?: return@launch
            val scheduleItemData = mutableAppointmentData.value ?: return@launch

            val scheduleItem = scheduleItemData.scheduleItem ?: return@launch
            val endDateTime = calculateEndTime(scheduleItem, startDateTime) ?: return@launch
            // The times shown are the location's wall times, so they are read in its zone.
            val zone = scheduleItem.location?.timeZoneId?.let(ZoneId::of) ?: ZoneId.systemDefault()

            // A chosen add-on is paid for: the appointment then goes through the appointment cart, credit or not.
            val result = if (mutableSelectedAddOn.value != null) AppointmentBookingResult.PaymentRequired else
                bookAppointment(
                    BookingRequest(
                        sessionTypeId = scheduleItem.sessionType?.id.toString(),
                        staffId = scheduleItem.staff?.id.toString(),
                        locationId = scheduleItem.location?.id.toString(),
                        startDateTime = startDateTime.toDate(zone),
                        endDateTime = endDateTime.toDate(zone),
                        notes = notes.value,
                    ),
                )

            // The status strings feed the analytics log below; only "Booked" counts as success.
            val resultStatus =
                when (result) {
                    is AppointmentBookingResult.Success -> {
                        mutableAction.postValue(ActionState.Booked(result.value))
                        "Booked"
                    }

                    is AppointmentBookingResult.PaymentRequired -> {
                        val status =
                            if (afterCheckout) {
                                mutableAction.postValue(ActionState.PaymentRequiredAfterCheckout)
                                "Payment Required after checkout"
                            } else {
                                val appointment =
                                    Appointment
                                        .Builder()
                                        .apply {
                                            this.sessionType = scheduleItem.sessionType
                                            this.staff = scheduleItem.staff
                                            this.startDateTimeString =
                                                DateFormats.appointmentDateTime.format(mutableStartDateTime.value?.toDate())
                                            this.notes = this@AppointmentDetailViewModel.notes.value
                                            this.location = scheduleItem.location
                                        }.build()
                                mutableAction.postValue(ActionState.PaymentRequired(appointment))
                                "Payment Required"
                            }
                        status
                    }

                    is AppointmentBookingResult.SlotUnavailable -> {
                        mutableAction.postValue(ActionState.SlotUnavailable)
                        "Invalid Time"
                    }

                    is AppointmentBookingResult.Failure -> {
                        mutableAction.postValue(ActionState.BookingFailed(Exception(result.message)))
                        "Failed"
                    }
                }

            // A booking failure logs the server message; every other non-booked result logs its
            // status string, such as "Invalid Time", as the error message.
            if (resultStatus == "Booked") {
                logBookingEvent(ConfirmationDialogState.succeeded())
            } else if (result is AppointmentBookingResult.Failure) {
                logBookingEvent(ConfirmationDialogState.failed(), result.message)
            } else {
                logBookingEvent(ConfirmationDialogState.failed(), resultStatus)
            }
        }
    }

    /**
     * Other cancel statuses post nothing, so no warning dialog appears.
     */
    private fun postCancellableStatus() {
        val status =
            (mutableAppointmentData.value as? AppointmentDetailItem.VisitAppointment)?.cancelStatus
        if (status == VisitCancelStatus.CANCELLABLE || status == VisitCancelStatus.CANCELLABLE_LATE) {
            mutableAction.postValue(ActionState.ShowCancelWarning)
        }
    }

    private fun logBookingEvent(
        status: String,
        errorMessage: String? = null,
    ) {
        // A null value, before the first settings read, counts as not bookable and picks the
        // unbookable screen and action names.
        val isBookable = isBookable.value == true
        val screenName =
            if (isBookable) {
                AnalyticsEvents.BreadcrumbRegion.bookableAppointment()
            } else {
                AnalyticsEvents.BreadcrumbRegion.unbookableAppointment()
            }
        val actionName = if (isBookable) {
            AnalyticsEvents.ActionNames.bookableAction()
        } else {
            AnalyticsEvents.ActionNames.unbookableAction()
        }
        AnalyticsLogger.logEvent(
            screenName = screenName,
            breadcrumbType = BreadcrumbType.FEATURE,
            region = NameFormatter.format(region),
            screen = AnalyticsEvents.Screens.appointmentDetails(),
            action = actionName,
            status = status,
            errorMessage = errorMessage,
            screenType = 1,
            appointmentDetails =
                appointmentData.value
                    ?.scheduleItem
                    ?.let { AppointmentFormatter.describe(it) },
            hasSelectedRelatedUser =
                getSelectedRelatedUserIdentityInfo() != null,
            hasNotes = notes.value.isNotEmpty(),
            daysAway =
                appointmentData.value
                    ?.scheduleItem
                    ?.localStartDateTime
                    ?.let { ChronoUnit.DAYS.between(LocalDateTime.now().toLocalDate(), it.toLocalDate()).toInt() },
            addOnsShown = addOns.value?.size,
        )
    }

    private fun logCancelEvent(
        status: String,
        errorMessage: String? = null,
    ) {
        // Cancel events are only logged for a visit, matching the only case cancelAppointment acts
        // on.
        val appointmentData = appointmentData.value as? AppointmentDetailItem.VisitAppointment ?: return
        AnalyticsLogger.logEvent(
            screenName = AnalyticsEvents.BreadcrumbRegion.cancelAppointment(),
            breadcrumbType = BreadcrumbType.FEATURE,
            region = NameFormatter.format(region),
            screen = AnalyticsEvents.Screens.appointmentDetails(),
            action =
                if (appointmentData.cancelStatus == VisitCancelStatus.CANCELLABLE_LATE) {
                    AnalyticsEvents.ActionNames.lateCancelAction()
                } else {
                    AnalyticsEvents.ActionNames.cancelAction()
                },
            status = status,
            errorMessage = errorMessage,
            screenType = 2,
            appointmentDetails =
                appointmentData.scheduleItem
                    ?.let { AppointmentFormatter.describe(it) },
            hasSelectedRelatedUser =
                getSelectedRelatedUserIdentityInfo() != null,
            hasNotes = notes.value.isNotEmpty(),
            daysAway =
                appointmentData.scheduleItem
                    ?.localStartDateTime
                    ?.let { ChronoUnit.DAYS.between(LocalDateTime.now().toLocalDate(), it.toLocalDate()).toInt() },
            addOnsShown = addOns.value?.size,
        )
    }

    /**
     * Called once per successful load, after Loaded is posted for either mode.
     */
    private fun logScreenView(appointmentData: AppointmentDetailItem?) {
        AnalyticsLogger.logEvent(
            screenName = AnalyticsEvents.Screens.appointmentDetails().screenName(),
            breadcrumbType = BreadcrumbType.SCREEN_VIEW,
            region = NameFormatter.format(region),
            screen = AnalyticsEvents.Screens.appointmentDetails(),
            screenType =
                when (appointmentData) {
                    is AppointmentDetailItem.ScheduleAppointment -> 1
                    is AppointmentDetailItem.VisitAppointment -> 2
                    else -> null
                },
            appointmentDetails = appointmentData?.scheduleItem?.let { AppointmentFormatter.describe(it) },
            hasSelectedRelatedUser =
                appointmentData != null && getSelectedRelatedUserIdentityInfo() != null,
            hasNotes = notes.value.isNotEmpty(),
            daysAway =
                appointmentData?.scheduleItem?.localStartDateTime?.let { ChronoUnit.DAYS.between(LocalDateTime.now().toLocalDate(), it.toLocalDate()).toInt() },
            addOnsShown = addOns.value?.size,
        )
    }

    /** Takes [addOn] with the appointment, or drops it when it is the one already taken. */
    fun selectAddOn(addOn: AddOn) {
        // Example: taking A gives A, taking A again gives null, and taking B while A is held gives
        // B; a non-null choice later makes booking skip the direct request.
        mutableSelectedAddOn.value = addOn.takeIf { it != mutableSelectedAddOn.value }
    }

    /**
     * Posted, so the new value reaches readers such as bookAppointment only after the main thread
     * runs the update.
     */
    fun setStartDateTime(dateTime: LocalDateTime) {
        mutableStartDateTime.postValue(dateTime)
    }

    companion object
}
