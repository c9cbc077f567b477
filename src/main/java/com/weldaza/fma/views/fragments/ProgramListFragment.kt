/*
 * Lists the tab's enrollment schedules and opens one in the detail screen. onViewCreated builds a
 * row adapter and attaches it to the list. It then observes the view model's enrollments to fill
 * the list and toggle the empty view, and asks for the tab's program ids to be loaded. datesText
 * formats a schedule's start and end for these rows and for the detail screen.
 */
package com.weldaza.fma.views.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.BookNavDirections
import com.weldaza.fma.feature.book.classes.RowAdapter
import com.weldaza.fma.model.ClassSchedule
import com.weldaza.fma.views.viewmodels.EnrollmentViewModel
import extensions.programIds
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The Workshops tab's page: the enrollment schedules of the tab's programs at the location. */
class ProgramListFragment : Fragment(R.layout.fragment_enrollment_list) {
    private val viewModel: EnrollmentViewModel by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A row opens the workshop; its Enroll button opens it enrolling at once.
        val open = { schedule: ClassSchedule, autoSignUp: Boolean ->
            findNavController().navigate(BookNavDirections.toScheduleEnrollmentDetail(schedule, autoSignUp))
        }
        // Each row binds the name and the formatted dates, plus two clicks that differ only in
        // autoSignUp.
        val adapter = RowAdapter<ClassSchedule>(R.layout.item_enrollment) { row, schedule ->
            row.findViewById<TextView>(R.id.enrollmentName).text = schedule.name
            row.findViewById<TextView>(R.id.enrollmentDates).text = schedule.datesText()
            row.setOnClickListener { open(schedule, false) }
            row.findViewById<View>(R.id.enrollButton).setOnClickListener { open(schedule, true) }
        }
        view.findViewById<RecyclerView>(R.id.enrollmentList).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.enrollments.observe(viewLifecycleOwner) {
            adapter.submit(it)
            // An empty result shows the empty view; any item hides it.
            view.findViewById<View>(R.id.enrollmentEmpty).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        // Runs on every view creation, so coming back to the page loads the enrollments again.
        viewModel.loadEnrollments(arguments.programIds())
    }
}

/** A workshop's days, e.g. "14 Dec – 21 Dec". */
internal fun ClassSchedule.datesText(): String {
    val format = DateTimeFormatter.ofPattern("d MMM")
    // Both dates must be ISO local dates (year-month-day) or parse throws; the month name follows
    // the device locale.
    return LocalDate.parse(startDate).format(format) + " – " + LocalDate.parse(endDate).format(format)
}
