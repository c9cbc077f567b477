/*
 * Shows the bookable times for an appointment as a Compose screen. It has a horizontal calendar of
 * dates, a list of schedule items for the selected date, a staff filter and a date picker. Results
 * arrive through the bookable-times view model's LiveData. The fragment reapplies the filter view
 * model's staff selection to the full per-date schedule, writes the result back into
 * filteredSchedule and passes it to the calendar as its available dates. Picking a time either
 * opens an appointment detail screen or, when the add-ons V2 flag is set, fills the activity-wide
 * pending appointment, starts a cart and moves on once the cart status reports that loading has
 * finished.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import cart.CartResult
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.DatePickerDialog
import com.weldaza.fma.core.compose.StaffPickerDialog
import com.weldaza.fma.core.compose.StaffPickerState
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.book.FilterDatePickerToolbar
import bookingmodel.BookableTimesUiState
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentBookableTimesViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentFilterViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.common.composables.HorizontalCalendar
import com.weldaza.fma.feature.common.composables.HorizontalCalendarViewModel
import com.weldaza.fma.feature.common.text.StringUtils
import com.weldaza.fma.feature.location.util.showAsBottomSheet
import com.weldaza.fma.feature.location.util.showAppointmentFilterPicker
import com.weldaza.fma.model.ScheduleItem
import com.weldaza.fma.model.Staff
import com.weldaza.fma.views.fragments.BaseFragment
import datetime.convertStringToZonedDatetime
import dialog.ConfirmationDialogState
import formatting.DateFormats
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import navigation.navigateBack
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import schedule.calculateBookableTimes
import schedule.toBookableTimeItems
import java.time.ZoneId

/**
 * Keeps no data of its own beyond pendingNavigation. Schedule, filter, calendar and
 * pending-appointment state all live in the four view models below, so the fragment mostly wires
 * their LiveData together.
 */
open class AppointmentBookableItemsFragment : BaseFragment() {

    /**
     * Set to true only in navigateToV2 and cleared by the cartStatus observer. LiveData hands its
     * last value to each new observer, so without this flag a stale cartStatus could trigger
     * navigation when the view is recreated.
     */
    private var pendingNavigation = false

    /**
     * The fragment arguments become the view model's saved state; Bundle.EMPTY is used when the
     * fragment was opened without arguments.
     */
    private val bookableTimesViewModel by stateViewModel<AppointmentBookableTimesViewModel>(
        state = { arguments ?: Bundle.EMPTY }
    )
    private val filterViewModel by viewModel<AppointmentFilterViewModel>()

    private val calendarViewModel by viewModel<HorizontalCalendarViewModel>()
    /**
     * Scoped to the activity rather than this fragment, so the pending appointment built here is
     * still there for the express-detail and confirmation screens that follow.
     */
    private val pendingAppointmentViewModel by activityViewModels<PendingAppointmentViewModel>()

    /**
     * Navigation path used when the add-ons V2 flag is off. It carries the whole schedule item
     * along with its id and its location's site id and id.
     */
    private fun navigateToBookingDetails(scheduleItem: ScheduleItem) {
        // A missing id, location or site id is passed as 0L instead of failing; the "schedule"
        // string and false are passed through unchanged.
        findNavController().navigate(
            AppointmentBookableItemsFragmentDirections.toAppointmentDetail(
                scheduleItem.id?.toLong() ?: 0L,
                scheduleItem.location?.siteId?.toLong() ?: 0L,
                scheduleItem.location?.id?.toLong() ?: 0L,
                "schedule",
                scheduleItem,
                false
            )
        )
    }

    /**
     * Starts the V2 flow for one chosen time. The actual navigation happens later in the
     * cartStatus observer in onCreateView, not in this method.
     */
    private fun navigateToV2(
        staff: Staff?,
        duration: Int?,
        showStaffName: Boolean,
        startDateTime: String?
    ) {
        // Both a staff member and a start time are required; if either is null, only the error
        // toast is shown and nothing else changes.
        if (staff != null && startDateTime != null) {
            // The flag and the loading state are set before the coroutine starts, so the screen
            // shows loading while the pending data is filled and the cart request is made.
            pendingNavigation = true
            bookableTimesViewModel.setLoading(true)

            // Runs in the fragment's lifecycle scope, so this work is cancelled if the fragment is
            // destroyed before it finishes.
            lifecycleScope.launch {
                pendingAppointmentViewModel.setStaff(staff, showStaffName)
                // Duration is applied only when pending appointment data exists; a null duration
                // is passed through as is.
                pendingAppointmentViewModel.pendingAppointmentData?.apply {
                    setDuration(duration)
                }

                // locationStandardId serves as the zone for the conversion, the same value the
                // list below falls back from to ZoneId.systemDefault().
                val locationStandardId = bookableTimesViewModel.locationStandardId
                if (locationStandardId != null) {
                    val localStartDateTime = convertStringToZonedDatetime(
                        startDateTime,
                        locationStandardId
                    )
                    pendingAppointmentViewModel.setStartDateTime(localStartDateTime)
                } else {
                    // With no location zone, the start time is not converted and an error toast is
                    // shown instead.
                    showToast(getString(R.string.appointment_info_error_message))
                }

                // Builds the cart request from the pending appointment as it now stands; each
                // missing standard id or start time is sent as an empty string.
                pendingAppointmentViewModel.pendingAppointmentData?.apply {
                    bookableTimesViewModel.startCart(
                        appointmentTypeStandardId = this.service?.standardId ?: "",
                        locationStandardId = this.location?.standardId ?: "",
                        staffStandardId = this.staff?.standardId ?: "",
                        startTime = this.startDateTime ?: ""
                    )
                }
            }
        } else {
            showToast(getString(R.string.appointment_info_error_message))
        }
    }

    /**
     * Always filters the full scheduleByDate rather than the previous filtered result, so widening
     * the staff selection brings hidden items back.
     */
    private fun applyStaffSelection(staffSelected: List<StaffDomain>) {
        bookableTimesViewModel.filteredSchedule =
            filterViewModel.filterSchedule(
                staffSelected,
                bookableTimesViewModel.scheduleByDate
            ).toMap()
        // Pushes the newly filtered map to the list and then logs the accepted filter with the
        // selected and total staff counts.
        bookableTimesViewModel.postFilteredItems(bookableTimesViewModel.filteredSchedule)
        AnalyticsLogger.logStaffFilter(
            screenName = AnalyticsEvents.ScreenName.appointmentSchedule(),
            userChoice = ConfirmationDialogState.accepted(),
            staffSelectedCount = filterViewModel.selectedStaff.size,
            staffPickerCount = filterViewModel.allStaff.size
        )
    }

    /**
     * Lets the user choose among several times of one schedule item. The sheet's dismiss callback
     * is run only after navigateToV2 has been called.
     */
    private fun showBookableTimesBottomSheet(scheduleItem: ScheduleItem) {
        showAsBottomSheet { dismiss ->
            val showStaffName = if (filterViewModel.showStaffName.value == true) {
                scheduleItem.staff?.name
            } else {
                null
            }
            // Likewise, the duration is shown only when the bookable-times view model's
            // showDuration is true.
            val duration = if (bookableTimesViewModel.showDuration.value == true) {
                scheduleItem.staffDuration
            } else {
                null
            }

            // The tapped position indexes into scheduleItem.bookableTimes, the same list the sheet
            // rows were built from, and that entry's dateTime is formatted before it is passed on
            // as the start time.
            BookableTimesSheet(
                bookableTimesList = toBookableTimeItems(scheduleItem.bookableTimes),
                selectedTimeAction = { position ->
                    val bookableTime = scheduleItem.bookableTimes?.get(position)
                    val dateTime =
                        bookableTime?.let { DateFormats.formatDateTime(it.dateTime) }
                    navigateToV2(
                        staff = scheduleItem.staff,
                        duration = scheduleItem.staffDuration,
                        showStaffName = filterViewModel.showStaffName.value ?: false,
                        startDateTime = dateTime
                    )
                    dismiss()
                },
                staffName = showStaffName,
                duration = duration
            )
        }
    }

    private fun showStaffFilterBottomSheet() {
        // The picker reports the chosen staff list, which is then applied and logged through
        // applyStaffSelection.
        showAppointmentFilterPicker(filterViewModel) {
            applyStaffSelection(it)
        }
    }

    /**
     * Shown with LENGTH_LONG; requireContext means the fragment must still be attached when this
     * runs.
     */
    private fun showToast(message: String) {
        Toast.makeText(
            requireContext(),
            message,
            Toast.LENGTH_LONG
        ).show()
    }

    // region Override functions
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Logged each time the view is created, which includes coming back to this screen from the
        // back stack.
        AnalyticsLogger.logScreenView(
            AnalyticsEvents.Section.bookAppointment(),
            AnalyticsEvents.ContextName.appointment(),
            AnalyticsEvents.ScreenName.bookableTimes()
        )
        // In the V2 flow, the activity-wide pending appointment is cleared so a new booking never
        // starts from a previous one's staff, time or duration.
        if (bookableTimesViewModel.isUseAppointmentAddOnsV2) {
            pendingAppointmentViewModel.clear()
        }

        // Observed with the view's lifecycle, so updates stop when the view is destroyed and
        // resume with the last value when it is recreated.
        bookableTimesViewModel.resultsLiveData
            .observe(viewLifecycleOwner) {
                when (it) {
                    is BookableTimesUiState.Loaded -> {
                        // The staff list from the loaded result seeds the filter. The current
                        // selectedStaff is then reapplied, so a selection made earlier survives a
                        // reload.
                        filterViewModel.setStaff(it.staffList)
                        bookableTimesViewModel.filteredSchedule =
                            filterViewModel.filterSchedule(
                                filterViewModel.selectedStaff,
                                bookableTimesViewModel.scheduleByDate
                            ).toMap()
                        bookableTimesViewModel.postFilteredItems(bookableTimesViewModel.filteredSchedule)
                        // The calendar's available dates follow the filtered schedule, not the
                        // unfiltered one.
                        calendarViewModel.updateAvailableDates(bookableTimesViewModel.filteredSchedule)
                    }

                    is BookableTimesUiState.Error -> {
                        // On error, the calendar keeps the dates from whatever filteredSchedule
                        // already holds from earlier loads.
                        calendarViewModel.updateAvailableDates(bookableTimesViewModel.filteredSchedule)
                    }

                    else -> {
                        // No-op
                    }
                }
            }

        if (bookableTimesViewModel.isUseAppointmentAddOnsV2) {
            // Continues to the next booking step once the pending cart request has finished
            bookableTimesViewModel
                .cartStatus
                .observe(viewLifecycleOwner) { (cartResult, isLoading) ->
                    if (!isLoading && pendingNavigation) {
                        // Cleared first, so a later emission of the same finished status cannot
                        // navigate a second time.
                        pendingNavigation = false
                        bookableTimesViewModel.setLoading(false)

                        when (cartResult) {
                            is CartResult.Success -> {
                                // True when any express service lists the pending staff member's
                                // standard id among its staffIds, for example a service whose
                                // staffIds include that id. A null expressServices list counts as
                                // false.
                                val hasExpressServices =
                                    pendingAppointmentViewModel.expressServices?.any { element ->
                                        element.staffIds
                                            .contains(pendingAppointmentViewModel.pendingAppointmentData?.staff?.standardId)
                                    } ?: false

                                // Staff who offer express services are sent to the express detail
                                // step; everyone else goes straight to the V2 confirmation.
                                if (hasExpressServices) {
                                    findNavController().navigate(R.id.schedule_appointment_express_detail)
                                } else {
                                    findNavController().navigate(R.id.appointmentConfirmationFragmentV2)
                                }
                            }

                            else -> {
                                // Any result other than Success, including errors, leaves the user
                                // on this screen with a toast.
                                showToast(getString(R.string.appointment_cart_error_message))
                            }
                        }
                    }
                }
        }

        // The calendar is loaded before selectedDate is observed, so the first selected date it
        // produces triggers a fetch or refresh below.
        calendarViewModel.loadCalendar()
        calendarViewModel.selectedDate
            .observe(viewLifecycleOwner) {
                // scheduleByDate acts as a cache keyed by date. A date already held only refreshes
                // the calendar's available dates, and any other date triggers a new request.
                if (bookableTimesViewModel.scheduleByDate.containsKey(it)) {
                    calendarViewModel.updateAvailableDates(bookableTimesViewModel.filteredSchedule)
                } else {
                    bookableTimesViewModel.requestBookableTimes(it)
                }
            }
        // DisposeOnViewTreeLifecycleDestroyed ties the composition to the fragment's view
        // lifecycle rather than to window detachment, so it is released together with the view.
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppTheme {
                    val scaffoldState = rememberScaffoldState()
                    // These flags and the snackbar message use remember, not rememberSaveable, so
                    // they reset when the view is recreated.
                    val snackbarMessage = remember { mutableStateOf<String?>(null) }
                    val showDatePicker = remember { mutableStateOf(false) }
                    val showStaffPicker = remember { mutableStateOf(false) }
                    // A null LiveData value counts as false for both showFilter and showStaffName.
                    val showFilter = filterViewModel.showFilter.observeAsState().value ?: false
                    val showStaffName = filterViewModel.showStaffName.observeAsState().value ?: false
                    BookableTimesScaffold(
                        scaffoldState,
                        snackbarMessage,
                        {
                            // The session type's name is preferred; the generic bookable-times
                            // title is used only when there is no session type.
                            val title = bookableTimesViewModel.sessionType?.name
                                ?: stringResource(R.string.appointment_bookable_times_title)
                            FilterDatePickerToolbar(
                                title,
                                showFilter,
                                filterViewModel.selectedFilterCount.observeAsState().value ?: 0,
                                {
                                    // The back action is delegated to navigateBack with the nav
                                    // controller and the hosting activity.
                                    navigateBack(findNavController(), requireActivity())
                                },
                                {
                                    // allStaff is only filled once a Loaded result has been
                                    // observed, so before that this shows an error toast instead
                                    // of an empty picker.
                                    if (filterViewModel.allStaff.isNotEmpty()) {
                                        AnalyticsLogger.logStaffFilter(
                                            screenName = AnalyticsEvents.ScreenName.appointmentSchedule(),
                                            userChoice = ConfirmationDialogState.shown(),
                                            staffSelectedCount = filterViewModel.selectedStaff.size,
                                            staffPickerCount = filterViewModel.allStaff.size
                                        )
                                        showStaffFilterBottomSheet()
                                    } else {
                                        showToast(getString(R.string.filter_error_message))
                                    }
                                },
                                {
                                    // Opening the picker logs a shown event; the accepted event
                                    // with the chosen date is logged in onDateSelected below.
                                    showDatePicker.value = true
                                    bookableTimesViewModel.trackDateSelected(ConfirmationDialogState.shown())
                                }
                            )
                        }
                    ) {
                        val lazyListState = rememberLazyListState()
                        // Read on each recomposition so the list follows the same results LiveData
                        // that the observer above reacts to.
                        val uiStatus = bookableTimesViewModel.resultsLiveData.observeAsState().value
                            as BookableTimesUiState
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(MaterialTheme.colors.surface)
                        ) {
                            Column {
                                // The calendar header is raised 4dp while isListScrolled reports
                                // the list as scrolled and sits flat at 0dp otherwise.
                                Surface(elevation = (if (isListScrolled(lazyListState)) 4 else 0).dp) {
                                    val pages = calendarViewModel.pages.observeAsState().value
                                    val currentPage = calendarViewModel.currentPage
                                    // Page count comes from the calendar pages and is 0 until they
                                    // have loaded, so the pager is empty rather than failing.
                                    val pagerState = rememberPagerState(initialPage = 0) {
                                        pages?.size ?: 0
                                    }
                                    // Keeps the pager in step with the page chosen by the view
                                    // model, for example after jumpToDate, without scrolling when
                                    // both already agree; a page the user swiped to is left alone.
                                    LaunchedEffect(currentPage) {
                                        if (currentPage != pagerState.currentPage) {
                                            pagerState.scrollToPage(calendarViewModel.currentPage)
                                        }
                                    }
                                    // Selecting a date here updates selectedDate, which the
                                    // observer above turns into either a calendar refresh or a new
                                    // request.
                                    HorizontalCalendar(pages, pagerState) { page, date ->
                                        calendarViewModel.onPageChanged(page)
                                        calendarViewModel.selectDate(date)
                                        calendarViewModel.logDateSelected(
                                            AnalyticsEvents.ScreenName.appointmentSchedule(),
                                            date
                                        )
                                    }
                                }
                                val selectedDate = calendarViewModel.selectedDate.observeAsState().value
                                // The location id serves as the display zone, falling back to the
                                // device's default zone id when it is missing.
                                AppointmentBookableItems(
                                    Modifier.background(MaterialTheme.colors.surface),
                                    uiStatus,
                                    selectedDate,
                                    lazyListState,
                                    bookableTimesViewModel.locationStandardId
                                        ?: ZoneId.systemDefault().id,
                                    showStaffName,
                                    { scheduleItem ->
                                        scheduleItem.bookableTimes = calculateBookableTimes(scheduleItem)
                                        // Bookable times are calculated for the tapped item first,
                                        // so both branches below work from fresh times.
                                        if (bookableTimesViewModel.isUseAppointmentAddOnsV2) {
                                            val bookableTimes = scheduleItem.bookableTimes
                                            // Exactly one time skips the sheet and books it
                                            // directly using the item's own start time; zero times
                                            // or two or more open the sheet.
                                            if (bookableTimes != null && bookableTimes.size == 1) {
                                                navigateToV2(
                                                    staff = scheduleItem.staff,
                                                    duration = scheduleItem.staffDuration,
                                                    showStaffName = showStaffName,
                                                    startDateTime = scheduleItem.startDateTimeString
                                                )
                                            } else {
                                                showBookableTimesBottomSheet(scheduleItem)
                                            }
                                        } else {
                                            navigateToBookingDetails(scheduleItem)
                                        }
                                    },
                                    {
                                        // The retry action re-requests times for whichever date is
                                        // currently selected.
                                        bookableTimesViewModel.requestBookableTimes(calendarViewModel.selectedDate.value)
                                    }
                                )
                                if (showDatePicker.value) {
                                    // The picked value is parsed with the yyyy-MM-dd'T'HH:mm:ss
                                    // pattern. If parsing returns null, today is used instead, so
                                    // the calendar always jumps somewhere.
                                    DatePickerDialog(
                                        selectedDate = calendarViewModel.selectedDate.value,
                                        onDateSelected = { date ->
                                            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
                                            val pickedDate = StringUtils.parseLocalDate(date, formatter)
                                                ?: LocalDate.now()
                                            calendarViewModel.jumpToDate(pickedDate)
                                            bookableTimesViewModel.trackDateSelected(
                                                ConfirmationDialogState.accepted(),
                                                pickedDate
                                            )
                                        },
                                        onDismiss = { showDatePicker.value = false }
                                    )
                                }
                                // The picker state is rebuilt on each recomposition while the
                                // dialog is shown: it is reset and then filled with all staff and
                                // the current selection.
                                if (showStaffPicker.value) {
                                    val staffPickerState = StaffPickerState()
                                    staffPickerState.reset()
                                    staffPickerState.setAllStaff(filterViewModel.allStaff)
                                    staffPickerState.setSelectedStaff(filterViewModel.selectedStaff)
                                    // A confirmed choice goes through the same applyStaffSelection
                                    // path as the bottom-sheet filter, analytics logging included.
                                    StaffPickerDialog(
                                        state = staffPickerState,
                                        onStaffSelected = { applyStaffSelection(it) },
                                        onDismiss = { showStaffPicker.value = false }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // endregion
}
