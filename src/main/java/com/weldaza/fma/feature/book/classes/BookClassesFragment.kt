/*
 * Builds the Classes tab page: a strip of day tabs, the list of the chosen day's classes, and a
 * staff filter button. The page gives the tab's program ids to a BookFilterViewModel, and
 * showClasses then observes that view model's class list. Picking a tab or picking staff only
 * writes the choice to the view model, and the list refreshes through the observation.
 */
package com.weldaza.fma.feature.book.classes

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.onTabSelected
import com.weldaza.fma.feature.location.util.showStaffFilterPicker
import extensions.programIds
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The Classes tab's page: a week of days and the chosen day's classes of the tab's programs, with a staff filter. */
class BookClassesFragment : Fragment(R.layout.fragment_book_classes) {
    /**
     * Scoped to this fragment, so the chosen day and staff outlive view recreation as long as the
     * fragment lives.
     */
    private val filterViewModel: BookFilterViewModel by viewModel()
    /**
     * Created once per fragment and reused by every view, so each new view's list shows what the
     * adapter last received. Tapping a row opens that class as a plain class, not an enrollment
     * session.
     */
    private val adapter = classRowAdapter { openClass(it, isEnrollment = false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before showClasses, because the view model reads programIds each time it loads,
        // and observing starts the first load.
        filterViewModel.programIds = arguments.programIds()
        showClasses(filterViewModel, view.findViewById(R.id.classList), view.findViewById(R.id.emptyText), adapter)

        // The strip is rebuilt with each view, on the day the list holds (e.g. after returning from a class).
        val dayTabs = view.findViewById<TabLayout>(R.id.dayTabs)
        // The strip starts at today's date, read whenever the view is created.
        val today = LocalDate.now()
        // Gives the short weekday and day of month, e.g. "Tue 4".
        val dayFormat = DateTimeFormatter.ofPattern("EEE d")
        (0L until DAYS).forEach { offset ->
            val day = today.plusDays(offset)
            // Each tab carries its LocalDate as its tag. Only the tab equal to the view model's
            // day is added as selected.
            dayTabs.addTab(dayTabs.newTab().setText(day.format(dayFormat)).setTag(day), day == filterViewModel.day)
        }
        // Attached after the tabs are added, so the initial selection does not call selectDay. The
        // tag cast relies on every tab having been given a LocalDate.
        dayTabs.addOnTabSelectedListener(onTabSelected { filterViewModel.selectDay(it.tag as LocalDate) })

        view.findViewById<View>(R.id.staffFilter).setOnClickListener {
            // The picked list replaces the whole selection. An empty list shows every class again.
            showStaffFilterPicker(filterViewModel) { filterViewModel.selectStaff(it) }
        }
    }

    private companion object {
        /**
         * Seven tabs: today plus the six days after it (offsets 0 to 6).
         */
        const val DAYS = 7L
    }
}
