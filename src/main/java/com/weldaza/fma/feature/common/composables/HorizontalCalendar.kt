/*
 * Builds and shows a day picker that pages week by week. The view model turns today, the chosen
 * date and the days that have times into pages of seven days, tags each day with a display state,
 * and republishes the pages through LiveData whenever one of those inputs changes. The composable
 * pages through that list and reports a tapped day with its page index. loadCalendar has to run
 * before pages has a value, and currentPage is a plain property that callers read themselves.
 */
package com.weldaza.fma.feature.common.composables

import analytics.AnalyticsLogger
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.util.firstDayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale

/** One day of the calendar strip. */
data class CalendarDay(val date: LocalDate, val dayOfWeek: String, val state: DayState)

/** One week of the calendar strip. */
data class CalendarPage(val days: List<CalendarDay>)

/** A strip of weeks from this week on; a tap on a day gives its page and date. */
@Composable
fun HorizontalCalendar(pages: List<CalendarPage>?, pagerState: PagerState, onDay: (Int, LocalDate) -> Unit) {
    /**
     * The pager's page count comes from pagerState, not from pages, so a page index without data
     * renders an empty row.
     */
    HorizontalPager(state = pagerState) { page ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            pages?.getOrNull(page)?.days?.forEach { day ->
                HorizontalCalendarDayView(
                    modifier = Modifier.testTag("calendarDay-${day.date}"),
                    date = day.date,
                    dayOfWeek = day.dayOfWeek,
                    state = day.state,
                    onClick = { onDay(page, day.date) },
                )
            }
        }
    }
}

/**
 * The calendar strip's state: weeks from this week on, the chosen day (today at first) and the days with times,
 * which get a dot. Past days cannot be chosen.
 */
class HorizontalCalendarViewModel : ViewModel() {
    /**
     * Null until loadCalendar, selectDate or jumpToDate sets it.
     */
    private val selectedMutable = MutableLiveData<LocalDate>()
    val selectedDate: LiveData<LocalDate> = selectedMutable

    private val pagesMutable = MutableLiveData<List<CalendarPage>>()
    val pages: LiveData<List<CalendarPage>> = pagesMutable

    /**
     * Set by onPageChanged and jumpToDate. Changing it does not turn the pager by itself.
     */
    var currentPage = 0
        private set

    /**
     * Dates that have at least one time. Every rebuild checks each day against this set.
     */
    private var availableDates = emptySet<LocalDate>()
    /**
     * Starts at 8 weeks (56 days) and only grows, through jumpToDate.
     */
    private var weeks = WEEKS

    fun loadCalendar() {
        // An earlier selection survives a reload; only the first load picks today.
        if (selectedMutable.value == null) selectedMutable.value = LocalDate.now()
        buildPages()
    }

    fun onPageChanged(page: Int) {
        currentPage = page
    }

    fun selectDate(date: LocalDate) {
        // Uses setValue, so this has to be called on the main thread. The rebuild returns the old
        // day to its usual state and marks the new one.
        selectedMutable.value = date
        buildPages()
    }

    /** Chooses [date] and turns to its week, adding weeks when it lies beyond the strip. */
    fun jumpToDate(date: LocalDate) {
        // Weeks are counted from the first day of the current week, so the page is the number of
        // whole weeks between the two week starts. A date ten weeks out gives page 10, which is at
        // least 8, so weeks grows to 11. A past week gives a negative count, which is raised to
        // page 0.
        val start = LocalDate.now().firstDayOfWeek()
        val page = ChronoUnit.WEEKS.between(start, date.firstDayOfWeek()).toInt().coerceAtLeast(0)
        if (page >= weeks) weeks = page + 1
        currentPage = page
        // A past date is replaced by today before it is selected.
        selectDate(if (date.isBefore(LocalDate.now())) LocalDate.now() else date)
    }

    /** Days with at least one time get a dot. */
    fun updateAvailableDates(scheduleByDate: Map<LocalDate, List<*>>) {
        // Dates whose list is empty get no dot; the other dates in the map do.
        availableDates = scheduleByDate.filterValues { it.isNotEmpty() }.keys
        buildPages()
    }

    fun logDateSelected(screenName: String, date: LocalDate) =
        AnalyticsLogger.logEvent(screenName, "date_selected ${ChronoUnit.DAYS.between(LocalDate.now(), date)}")

    private fun buildPages() {
        val today = LocalDate.now()
        // With no selection, today is treated as selected.
        val selected = selectedMutable.value ?: today
        val start = today.firstDayOfWeek()
        // Builds one page per week, seven days each, from the current week's first day; 8 weeks
        // give 56 days.
        pagesMutable.value = (0 until weeks).map { week ->
            CalendarPage((0L until 7L).map { offset ->
                val date = start.plusWeeks(week.toLong()).plusDays(offset)
                val dot = date in availableDates
                // Order matters: the selected day wins over today, and today over the past. A
                // selected today therefore shows as selected, and a past day shows as highlighted
                // unless it is selected.
                val state = when {
                    date == selected -> DayState.SelectedDay(dot)
                    date == today -> DayState.TodayDay(dot)
                    date.isBefore(today) -> DayState.HighlightedDay(dot)
                    else -> DayState.ClickableDay(dot)
                }
                // The day name uses the device locale's short form.
                CalendarDay(date, date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()), state)
            })
        }
    }

    private companion object {
        const val WEEKS = 8
    }
}
