/*
 * Finds the enrollment screen's name, dates, sessions and status labels and its enroll button
 * once, at construction; with no layout variables, callers fill these views themselves, and a
 * rebind changes nothing on screen.
 */
package app.binding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R

/** fragment_schedule_enrollment_detail: the workshop, its sessions, the enrollment and its button. */
class FragmentScheduleEnrollmentDetailBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root) {
    val enrollmentName: TextView = view(R.id.enrollmentName)
    val enrollmentDates: TextView = view(R.id.enrollmentDates)
    val enrollmentSessions: TextView = view(R.id.enrollmentSessions)
    val enrollmentStatus: TextView = view(R.id.enrollmentStatus)
    val enrollButton: Button = view(R.id.enrollButton)
}
