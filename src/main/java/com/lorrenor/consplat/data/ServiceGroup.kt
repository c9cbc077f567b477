/*
 * Serializable labelled service group of a business; a missing restrictedToMembershipIds decodes
 * as an empty list.
 */
package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

@Serializable
data class ServiceGroup(
    var id: String? = null,
    var businessId: String? = null,
    var label: String? = null,
    var restrictedToMembershipIds: ArrayList<String> = ArrayList()
)
