/*
 * Holds three mutable, optional locale fields that decode to null when absent.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class LocaleDetails(
    var standardId: String? = null,
    var timeZone: String? = null,
    var timeZoneId: String? = null
)
