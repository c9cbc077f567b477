package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/** An add-on service offered with an appointment type at a location. */
@Serializable
data class AppointmentAddOn(val id: String, val name: String? = null, val price: Double? = null, val isAvailable: Boolean = true)
