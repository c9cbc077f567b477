/*
 * Models the appointment details screen's two cases and turns a schedule item into one line of
 * text for analytics.
 */
package com.weldaza.fma.feature.book.presentation

import com.mindbodyonline.domain.VisitCancelStatus
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.ScheduleItem

/** What the appointment details screen shows: a free time to book, or a booked visit. */
sealed class AppointmentDetailItem {
    abstract val scheduleItem: ScheduleItem?

    data class ScheduleAppointment(override val scheduleItem: ScheduleItem) : AppointmentDetailItem()

    data class VisitAppointment(
        override val scheduleItem: ScheduleItem,
        val appointment: Appointment,
        val cancelStatus: VisitCancelStatus,
    ) : AppointmentDetailItem()
}

/** An appointment in one line, for analytics. */
object AppointmentFormatter {
    fun describe(item: ScheduleItem): String =
        listOfNotNull(item.sessionType?.name, item.staff?.name, item.localStartDateTime?.toString()).joinToString(" | ")
}
