/*
 * Serializable service summary holding duration, online bookability, group, id, name, description
 * and credit cost.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so input that omits a field still deserializes.
 */
@Serializable
data class ServiceReference(
    var defaultDuration: Int? = null,
    var bookableOnline: Boolean? = null,
    var serviceGroup: ServiceGroup? = null,
    var id: String? = null,
    var name: String? = null,
    var description: String? = null,
    var creditCost: Int? = null
)
