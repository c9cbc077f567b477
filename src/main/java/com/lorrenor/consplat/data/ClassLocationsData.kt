/*
 * Decodes a business's class locations and each one's booking settings; every field is optional,
 * so a partial payload still decodes with nulls.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/** The class locations of a business. */
@Serializable
data class ClassLocationsData(val data: List<ClassLocation>? = null)

@Serializable
data class ClassLocation(val id: String? = null, val bookingSettings: ClassBookingSettingsData? = null)

/** How a location takes class bookings. */
@Serializable
data class ClassBookingSettingsData(val guestBookingEnabled: Boolean? = null, val bookingWindowDays: Int? = null)
