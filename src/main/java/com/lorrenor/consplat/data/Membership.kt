package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

/**
 * This class represents the [Membership] data model.
 *
 * @property id The ID of the membership.
 * @property name The name of the membership.
 */
@Serializable
data class Membership(
    private var id: String? = null,
    private var name: String? = null,
)
