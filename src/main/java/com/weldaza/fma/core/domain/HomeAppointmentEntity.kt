/*
 * Immutable value holding one appointment's name, date, duration in minutes, location and staff
 * member.
 */
package com.weldaza.fma.core.domain

data class HomeAppointmentEntity(
    val appointmentInstanceId: Long,
    val name: String,
    val date: ClassDateTime,
    val durationInMinutes: Int,
    val location: Location2,
    val staff: ClassInstructor,
)
