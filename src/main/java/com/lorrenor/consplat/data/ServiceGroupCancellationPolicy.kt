/*
 * Serializable cancellation settings for a service group; each missing field decodes as null,
 * distinct from zero or false.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class ServiceGroupCancellationPolicy(
    var serviceGroupId: String? = null,
    var earlyCancelOffsetMinutes: Int? = null,
    var consumerCancellationEnabled: Boolean? = null,
    var lateCancelCharges: Double? = null,
    var noShowCharges: Double? = null,
    var earlyCancelCharges: Double? = null
)
