/*
 * Compose views and a helper for choosing an appointment time: a frame with a one-shot snackbar,
 * the chosen day's list of free ranges, and a sheet of start times within a range.
 * AppointmentBookableItems reads the ranges for the selected date from the Ready state's
 * scheduleByDate. ScheduleRangeFiller gives every day of a loaded span a key in a map of that
 * shape, so days with no times are present with an empty list. Taps go back to the caller as the
 * ScheduleItem, or as the chosen time's index.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import bookingmodel.BookableTimesUiState
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.book.LoadingView
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentFilterViewModel
import com.weldaza.fma.feature.common.composables.EmptyListItemView
import com.weldaza.fma.feature.location.util.showAsBottomSheet
import com.weldaza.fma.model.ScheduleItem
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * 24-hour hours and minutes, for example 14:05. It formats both ends of a range.
 */
private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

/** Marks each day of a loaded range as loaded (no times until the answer fills it). */
object ScheduleRangeFiller {
    // Walks one day at a time from start to end inclusive, so a three-day span adds three keys.
    // putIfAbsent leaves days that already have times untouched. When start is after end, nothing
    // is added.
    fun fill(schedule: MutableMap<LocalDate, List<ScheduleItem>>, start: LocalDate, end: LocalDate) {
        var day = start
        while (!day.isAfter(end)) {
            schedule.putIfAbsent(day, emptyList())
            day = day.plusDays(1)
        }
    }
}

/** Whether the list has left its top, so the header above it casts a shadow. */
fun isListScrolled(state: LazyListState) = state.firstVisibleItemIndex > 0 || state.firstVisibleItemScrollOffset > 0

/** The times screen's frame: its top bar, its content, and a snackbar for [snackbarMessage]. */
@Composable
fun BookableTimesScaffold(
    scaffoldState: ScaffoldState,
    snackbarMessage: MutableState<String?>,
    topBar: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    // LaunchedEffect is keyed on the message, so it runs once per new text and not again on
    // recomposition. showSnackbar suspends until the snackbar is dismissed or times out, and only
    // then is the state cleared, which lets the same text be shown again later.
    snackbarMessage.value?.let { message ->
        LaunchedEffect(message) {
            scaffoldState.snackbarHostState.showSnackbar(message)
            snackbarMessage.value = null
        }
    }
    // The content is padded by the Scaffold's inner padding so it is not drawn under the top bar.
    Scaffold(scaffoldState = scaffoldState, topBar = topBar) { padding ->
        Column(Modifier.padding(padding)) { content() }
    }
}

/** The chosen day's free ranges, one row per staff member's range, or the loading, empty or error state. */
@Composable
fun AppointmentBookableItems(
    modifier: Modifier,
    uiStatus: BookableTimesUiState,
    selectedDate: LocalDate?,
    lazyListState: LazyListState,
    zoneId: String?,
    showStaffName: Boolean,
    onClick: (ScheduleItem) -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        when (uiStatus) {
            // Loaded is drawn like Loading, so only Ready shows times.
            BookableTimesUiState.Loading, is BookableTimesUiState.Loaded -> LoadingView()
            is BookableTimesUiState.Error -> {
                // A message carried by the state wins over the generic error text, and Retry calls
                // onRetry.
                EmptyListItemView(uiStatus.message ?: stringResource(R.string.appointment_cart_error_message))
                Button(onClick = onRetry) { Text(stringResource(R.string.appointment_retry)) }
            }
            is BookableTimesUiState.Ready -> {
                // No chosen date and a date with no entry both give an empty list, which shows the
                // no-times text.
                val items = selectedDate?.let { uiStatus.scheduleByDate[it] }.orEmpty()
                if (items.isEmpty()) {
                    EmptyListItemView(stringResource(R.string.appointment_no_times))
                } else {
                    // When a zone id is given, it shows as plain text above the list.
                    zoneId?.let { Text(it, style = MaterialTheme.typography.caption) }
                    // The caller owns lazyListState and can read the scroll position from it, for
                    // example with isListScrolled.
                    LazyColumn(state = lazyListState) {
                        items(items) { item ->
                            Column(Modifier.fillMaxWidth().clickable { onClick(item) }.padding(vertical = 12.dp)) {
                                // Joins whichever ends are present with an en dash. For example,
                                // 09:00 and 09:45 give "09:00–09:45", and a start with no end
                                // gives just "09:00".
                                Text(
                                    listOfNotNull(item.localStartDateTime, item.localEndDateTime)
                                        .joinToString("–") { it.format(timeFormat) },
                                    style = MaterialTheme.typography.subtitle1,
                                )
                                // A staff name shows only when showStaffName is set and the item
                                // has a staff member with a name.
                                if (showStaffName) item.staff?.name?.let { Text(it, style = MaterialTheme.typography.body2) }
                            }
                            Divider()
                        }
                    }
                }
            }
        }
    }
}

/** The start times of one range; a tap gives the time's position. */
@Composable
fun BookableTimesSheet(bookableTimesList: List<String>, selectedTimeAction: (Int) -> Unit, staffName: String?, duration: Int?) {
    Column(Modifier.padding(16.dp)) {
        staffName?.let { Text(it, style = MaterialTheme.typography.h6) }
        // The duration is formatted into a resource string and left out when null.
        duration?.let { Text(stringResource(R.string.appointment_duration, it)) }
        // The index in bookableTimesList is what goes back, so a tap on the third time gives 2 and
        // the caller maps that index to its own list.
        bookableTimesList.forEachIndexed { position, time ->
            Text(time, Modifier.fillMaxWidth().clickable { selectedTimeAction(position) }.padding(vertical = 10.dp))
        }
    }
}
