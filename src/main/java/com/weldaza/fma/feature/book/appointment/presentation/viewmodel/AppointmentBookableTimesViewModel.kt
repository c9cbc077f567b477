/*
 * Drives a screen that lists bookable appointment times for one session type, read from saved
 * state together with an add-ons flag. On creation it reads the location's zone id and, when the
 * add-ons V2 flag is on, keeps mirroring a processing flag into loadingState. Each
 * requestBookableTimes call posts Loading, works out a date range, and fetches staff (only until a
 * staff list has loaded once) and times in parallel. It then posts an Error or a Loaded staff
 * list, and merges per-day schedule items into the shared scheduleByDate map. startCart sends a
 * start-cart action to the repository, whose status is exposed unchanged through cartStatus.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bookingmapper.BookableTimesMapper
import bookingmodel.BookableTimesResult
import bookingmodel.BookableTimesUiState
import bookingmodel.StaffListUIState
import bookingrequest.BookableTimesParams
import cart.AppointmentCartAction
import cart.CartResult
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentLocation
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetBookableTimes
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentCartRepository
import com.weldaza.fma.feature.book.appointment.presentation.ScheduleRangeFiller
import com.weldaza.fma.feature.location.domain.interactor.GetSiteSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.staff.domain.interactor.GetStaffForAppointmentType
import com.weldaza.fma.model.ScheduleItem
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.util.firstDayOfWeek
import com.weldaza.fma.util.lastDayOfWeek
import com.weldaza.fma.util.toMidnight
import com.weldaza.fma.util.toStart
import dateformat.isoDateTimeFormatter
import java.time.LocalDate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import result.PageResult

class AppointmentBookableTimesViewModel(
    savedStateHandle: SavedStateHandle,
    private val getStaffForAppointmentType: GetStaffForAppointmentType,
    private val getBookableTimes: GetBookableTimes,
    private val getSiteSettings: GetSiteSettings,
    private val cartRepository: AppointmentCartRepository,
    private val getAppointmentLocation: GetAppointmentLocation,
    private val getGymSettings: GetGymSettings,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * When this is null or has id 0, every requestBookableTimes call ends in an Error state and no
     * network call is made.
     */
    val sessionType: SessionType? = savedStateHandle["sessionType"]

    /** Read from the saved state; false when absent. */
    val isUseAppointmentAddOnsV2: Boolean = savedStateHandle["useAppointmentAddOnsV2"] ?: false

    companion object

    /** Pass-through of the cart repository's status. */
    val cartStatus: LiveData<Pair<CartResult?, Boolean>> = cartRepository.cartStatus

    /**
     * Starts as Loading so observers show a spinner before the first request finishes.
     */
    private val resultsMutable = MutableLiveData<BookableTimesUiState>(BookableTimesUiState.Loading)
    val resultsLiveData: LiveData<BookableTimesUiState> = resultsMutable

    /**
     * Set only after a successful times load: true when any resulting schedule item has a
     * staffDuration.
     */
    private val showDurationMutable = MutableLiveData(false)

    /** Whether the loaded times carry their length. */
    val showDuration: LiveData<Boolean> = showDurationMutable

    /**
     * Changes only through the gym-settings collector in init, so it stays false while the add-ons
     * V2 flag is off.
     */
    private val loadingMutable = MutableLiveData(false)
    val loadingState: LiveData<Boolean> = loadingMutable

    /** Full schedule per date, including every date range that has been loaded so far. */
    val scheduleByDate = mutableMapOf<LocalDate, List<ScheduleItem>>()

    /** Filtered per-date schedule posted when loading ends. */
    var filteredSchedule: Map<LocalDate, List<ScheduleItem>> = mutableMapOf()

    /**
     * Caches the staff list across requests: once it is Ready, later requests skip the staff
     * fetch, while Loading or Error makes the next request fetch staff again.
     */
    private var staffState: StaffListUIState = StaffListUIState.Loading
    /**
     * Filled asynchronously by init, so it stays null until that read completes, or for good when
     * the location or its locale details are missing.
     */
    var locationStandardId: String? = null

    /**
     * The location's zone is read on every path; the processing-state observer is set up only when
     * the add-ons V2 flag is on.
     */
    init {
        viewModelScope.launch(defaultDispatcher) {
            // Prefers the zone id and falls back to the standard id only when the zone id is null.
            locationStandardId = getAppointmentLocation()?.localeDetails?.let { it.timeZoneId ?: it.standardId }
        }
        if (DevelopmentFlags.APPOINTMENT_ADD_ONS_V2.isEnabled()) {
            viewModelScope.launch(defaultDispatcher) {
                // collect suspends for the lifetime of viewModelScope, which is why it runs in its
                // own coroutine apart from the location read.
                getGymSettings().collect { cartUpdate ->
                    loadingMutable.postValue(cartUpdate.isProcessing)
                }
            }
        }
    }

    fun startCart(
        locationStandardId: String,
        appointmentTypeStandardId: String,
        staffStandardId: String,
        startTime: String
    ) {
        // Fire-and-forget: the function returns at once, and nothing here waits for the dispatch
        // or checks its outcome.
        viewModelScope.launch(Dispatchers.IO) {
            cartRepository.dispatch(
                AppointmentCartAction.StartCartAction(
                    locationStandardId = locationStandardId,
                    appointmentTypeStandardId = appointmentTypeStandardId,
                    staffStandardId = staffStandardId,
                    bookableItemStartDateTime = startTime
                )
            )
        }
    }

    /**
     * Does not store the map in filteredSchedule, so a later setLoading(false) posts the stored
     * filteredSchedule instead of these items.
     */
    fun postFilteredItems(filteredItems: Map<LocalDate, List<ScheduleItem>>) {
        resultsMutable.postValue(BookableTimesUiState.Ready(filteredItems))
    }

    /**
     * The range covers today through the end of next week only when selectedDate is exactly today.
     * For example, if weeks end on Sunday and today is a Wednesday, the range runs from that
     * Wednesday to the Sunday of the following week. Any other date loads its whole week. A null
     * date loads from today to the end of this week.
     */
    fun requestBookableTimes(selectedDate: LocalDate?) {
        setLoading(true)

        // Decided synchronously from staffState at call time, before the coroutine below can
        // change it.
        val requestStaff = when (staffState) {
            is StaffListUIState.Loading -> true
            StaffListUIState.Error -> true
            is StaffListUIState.Ready -> false
        }

        // Determine the visible date range to load.
        val isCurrentWeek = selectedDate == LocalDate.now()
        val startDate = if (isCurrentWeek) {
            selectedDate ?: LocalDate.now()
        } else {
            selectedDate?.firstDayOfWeek() ?: LocalDate.now()
        }
        val endDate = if (isCurrentWeek) {
            startDate.lastDayOfWeek().plusDays(1).lastDayOfWeek()
        } else {
            startDate.lastDayOfWeek()
        }

        // Apply the visible date range to the cached schedule.
        synchronized(scheduleByDate) {
            ScheduleRangeFiller.fill(scheduleByDate, startDate, endDate)
        }

        viewModelScope.launch(defaultDispatcher) {
            // This guard replaces the Loading state already posted with an Error, and neither
            // fetch is started.
            if (sessionType == null || sessionType.id == 0) {
                resultsMutable.postValue(BookableTimesUiState.Error("Session type not available"))
                return@launch
            }
            // Both calls start at once in the launch's scope. The staff call yields null when a
            // staff list is already cached, and that null falls through to the else branch below,
            // leaving staffState unchanged.
            val getStaffCall = async { if (requestStaff) getStaffForAppointmentType(sessionType.id) else null }
            val getBookableTimesCall = async {
                getBookableTimes(
                    BookableTimesParams(
                        sessionType = sessionType,
                        startDateTime = startDate.toStart().format(isoDateTimeFormatter),
                        endDateTime = endDate.toMidnight().format(isoDateTimeFormatter)
                    )
                )
            }

            // Awaiting staff first does not delay the times call, which is already running.
            val staffResult = getStaffCall.await()
            val timesResult = getBookableTimesCall.await()

            when (staffResult) {
                is PageResult.Success -> {
                    staffState = StaffListUIState.Ready(staffResult.items)
                }

                is PageResult.Failure -> {
                    staffState = StaffListUIState.Error
                }

                else -> Unit
            }

            // A missing staff list turns the whole result into an Error, even when the times
            // request succeeded.
            val staffList = when (val currentStaffState = staffState) {
                is StaffListUIState.Loading,
                StaffListUIState.Error -> {
                    resultsMutable.postValue(BookableTimesUiState.Error())
                    return@launch
                }

                is StaffListUIState.Ready -> currentStaffState.staff
            }

            // The else branch posts nothing, so the Loading state from the start of the request
            // stays on screen.
            when (timesResult) {
                is BookableTimesResult.ErrorCode -> {
                    resultsMutable.postValue(BookableTimesUiState.Error(timesResult.code.name))
                }

                is BookableTimesResult.ErrorMessage -> {
                    resultsMutable.postValue(
                        BookableTimesUiState.Error(
                            timesResult.message
                        )
                    )
                }

                is BookableTimesResult.Success -> {
                    val times = timesResult.times
                    // The staff-centred view is sorted by name, ignoring case under the current
                    // locale.
                    val staffTimes = BookableTimesMapper.withStaff(times, staffList)
                    val staffTimesSorted = staffTimes.sortedBy {
                        it.name.toLowerCase(Locale.current)
                    }

                    // first() takes a single snapshot of the settings instead of observing later
                    // changes.
                    val siteSettings = getSiteSettings().first()
                    val uniqueTimes = BookableTimesMapper.toScheduleItems(
                        items = times,
                        sessionType = sessionType,
                        allStaff = staffList,
                        siteSettings = siteSettings
                    )

                    // Sorting before grouping keeps each day's list in start-time order, because
                    // groupBy preserves the order it meets items in. Items with no start time are
                    // filed under today.
                    val dailyItems = uniqueTimes
                        .sortedBy {
                            it.localStartDateTime
                        }
                        .groupBy {
                            it.localStartDateTime?.toLocalDate() ?: LocalDate.now()
                        }

                    // Days in this response overwrite the cached days, and days absent from the
                    // response keep whatever the map held before.
                    synchronized(scheduleByDate) {
                        scheduleByDate.mergeSchedule(dailyItems)
                    }
                    showDurationMutable.postValue(uniqueTimes.any { it.staffDuration != null })

                    val uiState = BookableTimesUiState.Loaded(staffTimesSorted)
                    resultsMutable.postValue(uiState)
                }

                else -> Unit
            }
        }
    }

    /**
     * daysFromToday is the difference in day-of-year, so a date on day 103 selected on day 100
     * gives 3. Both daysFromToday and dayOfWeek are null when no date is passed, and dayOfWeek is
     * the lowercased enum name, such as "monday".
     */
    fun trackDateSelected(status: String, dateSelected: LocalDate? = null) =
        AnalyticsLogger.logBookableTimesDateSelected(
            screenName = AnalyticsEvents.ScreenNames.bookableTimes.screenName(),
            actionName = AnalyticsEvents.ActionNames.dateSelected.action().name(),
            status = status,
            daysFromToday = dateSelected?.dayOfYear?.minus(LocalDate.now().dayOfYear),
            dayOfWeek = dateSelected?.dayOfWeek?.name?.toLowerCase(Locale.current)
        )

    /**
     * Ending the load posts Ready with filteredSchedule rather than the raw scheduleByDate map.
     */
    fun setLoading(isLoading: Boolean) {
        resultsMutable.postValue(
            if (isLoading) {
                BookableTimesUiState.Loading
            } else {
                BookableTimesUiState.Ready(filteredSchedule)
            }
        )
    }

    /**
     * Both branches store newItems under the date, so each day present in newList replaces the
     * cached day as a whole, and items within a day are never combined.
     */
    private fun MutableMap<LocalDate, List<ScheduleItem>>.mergeSchedule(
        newList: Map<LocalDate, List<ScheduleItem>>
    ) {
        newList.forEach { (newDate, newItems) ->
            if (containsKey(newDate)) {
                replace(newDate, newItems)
            } else {
                this[newDate] = newItems
            }
        }
    }
}
