/*
 * Shows one enrollment schedule and lets the user enroll. onCreateView reads the schedule from the
 * arguments and fills the header. It observes the view model's sessions, status and sign-in
 * signal, and wires the enroll button to enroll. Last, it calls load with the autoSignUp argument.
 */
package com.weldaza.fma.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.binding.FragmentScheduleEnrollmentDetailBinding
import com.weldaza.fma.R
import com.weldaza.fma.model.ClassSchedule
import com.weldaza.fma.views.viewmodels.EnrollmentViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.time.OffsetDateTime
import datetime.LocationCategory

/** A workshop (enrollment schedule): its sessions and the user's enrollment, where the user enrolls; autoSignUp enrolls on opening. */
class ScheduleEnrollmentDetailFragment : Fragment() {
    private val viewModel: EnrollmentViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentScheduleEnrollmentDetailBinding>(inflater, R.layout.fragment_schedule_enrollment_detail, container, false)
        // The argument is required: a missing bundle, or a value that is not a ClassSchedule,
        // throws here.
        val schedule = requireArguments().getSerializable("classSchedule") as ClassSchedule
        binding.enrollmentName.text = schedule.name
        binding.enrollmentDates.text = schedule.datesText()
        // Written as the class list and class screen write a class's start.
        val sessionFormat = LocationCategory.defaultFormatter()
        // Each session start must be an ISO offset date-time; sessions are listed one per line.
        viewModel.sessions.observe(viewLifecycleOwner) { sessions ->
            binding.enrollmentSessions.text = sessions.joinToString("\n") { OffsetDateTime.parse(it.startDateTime).format(sessionFormat) }
        }
        viewModel.status.observe(viewLifecycleOwner) { status ->
            binding.enrollmentStatus.text = if (status.isEnrolled) getString(R.string.enrollment_enrolled)
            else getString(R.string.class_spots_left, status.spotsLeft, status.capacity)
            // Enrolling is offered only to a user who is not yet enrolled while at least one spot
            // is left.
            binding.enrollButton.visibility = if (!status.isEnrolled && status.spotsLeft > 0) View.VISIBLE else View.GONE
        }
        // The sign-in message overwrites the status text until the next status emission.
        viewModel.signInRequired.observe(viewLifecycleOwner) { binding.enrollmentStatus.setText(R.string.class_message_sign_in) }
        binding.enrollButton.setOnClickListener { viewModel.enroll(schedule) }
        // A missing autoSignUp argument reads as false.
        viewModel.load(schedule, requireArguments().getBoolean("autoSignUp"))
        return binding.root
    }
}
