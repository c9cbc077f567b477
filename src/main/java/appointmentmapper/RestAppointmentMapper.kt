/*
 * Copies a booked-appointment response's id, status, start, end and notes into the domain type, by
 * position in its constructor.
 */
package appointmentmapper

import com.weldaza.fma.core.domain.BookedAppointment
import com.mindbodyonline.domain.apiModels.BookedAppointment as BookedAppointmentResponse

object RestAppointmentMapper {
    fun toDomain(appointment: BookedAppointmentResponse) = BookedAppointment(
        appointment.appointmentId, appointment.status, appointment.startDateTime, appointment.endDateTime, appointment.notes,
    )
}
