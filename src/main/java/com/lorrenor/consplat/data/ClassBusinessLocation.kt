/*
 * Serializable business location record in which every property has a default, so decoding
 * succeeds when any key is absent.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Phone, coordinates and locale map to "class"-prefixed JSON keys, and nested objects default to
 * empty instances rather than null.
 */
@Serializable
data class ClassBusinessLocation(
    var id: String? = null,
    var businessId: String? = null,
    var name: String? = null,
    var description: String? = null,
    var address: LocationAddress? = LocationAddress(),
    @SerialName("classPhone")
    var phone: PhoneDetails? = PhoneDetails(),
    @SerialName("classLatLong")
    var latLong: LatLong? = LatLong(),
    @SerialName("classLocaleDetails")
    var localeDetails: LocaleDetails? = LocaleDetails(),
    var amenities: ArrayList<String> = arrayListOf(),
    var bookingSettings: BookingSettings? = BookingSettings()
)
