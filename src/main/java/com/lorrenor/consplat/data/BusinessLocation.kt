/*
 * Holds one business location as a serializable record, grouping its address, phone, coordinates,
 * locale details, booking settings and string lists so they can be encoded and decoded as one
 * object.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a field still succeeds; nested
 * objects start as empty instances rather than null and lists start empty, though callers may
 * still assign null to nested fields.
 */
@Serializable
data class BusinessLocation(
    var id: String? = null,
    var businessId: String? = null,
    var name: String? = null,
    var description: String? = null,
    var address: LocationAddress? = LocationAddress(),
    var phone: PhoneDetails? = PhoneDetails(),
    var latLong: LatLong? = LatLong(),
    var localeDetails: LocaleDetails? = LocaleDetails(),
    var businessIdentityClaims: ArrayList<String> = ArrayList(),
    var appointmentBookingConfiguration: String? = null,
    var crowdSafetyClaims: ArrayList<String> = ArrayList(),
    var amenities: ArrayList<String> = ArrayList(),
    var cancellationPolicy: String? = null,
    var bookingSettings: BookingSettings? = BookingSettings()
)
