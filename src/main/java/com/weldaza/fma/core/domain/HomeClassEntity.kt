/*
 * Data for one class instance: its format, program type, bookability, schedule, location and
 * staff, plus optional spot and guest data.
 */
package com.weldaza.fma.core.domain

import com.mindbodyonline.domain.ProgramType
import com.mindbodyonline.pickaspot.domain.SpotReservation

data class HomeClassEntity(
    val classInstanceId: Long,
    val contentFormat: ContentFormat,
    val programType: ProgramType,
    val bookabilityStatus: BookabilityStatus,
    val name: String,
    val date: ClassDateTime,
    val durationInMinutes: Int,
    val location: Location2,
    val staff: ClassInstructor,
    var spotReservation : SpotReservation? = null,
    val guestData: GuestDataEntity? = null
)
