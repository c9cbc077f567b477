/*
 * Wraps one mutable address string, null when the key is absent.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class LocationAddress(
    var address: String? = null
)
