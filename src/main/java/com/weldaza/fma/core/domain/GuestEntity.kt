/*
 * Pairs a guest's optional name with an optional reserved spot.
 */
package com.weldaza.fma.core.domain

data class GuestEntity(
    val name: String?,
    val reservedSpot: String?
)
