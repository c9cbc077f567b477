/*
 * Holds booking data as one of three variants: an optional appointment with a first name, a class
 * with a first name, or a class list with its location time zone.
 */
package com.weldaza.fma.feature.book

import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.ClassData
import java.time.ZoneId

sealed class BookingState {
    class AppointmentState(
        val appointment: Appointment?,
        val firstName: String?
    ) : BookingState()

    class ClassState(
        val classObj: ClassEntity,
        val firstName: String?
    ) : BookingState()

    class ClassListState(
        val list: ArrayList<ClassData>,
        val locationZoneId: ZoneId
    ) : BookingState()
}
