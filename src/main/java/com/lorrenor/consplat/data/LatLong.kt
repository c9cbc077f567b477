/*
 * Holds a mutable pair of coordinates; either may be null after decoding.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class LatLong(
    var latitude: Double? = null,
    var longitude: Double? = null
)
