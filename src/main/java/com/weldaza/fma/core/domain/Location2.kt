package com.weldaza.fma.core.domain

/**
 * The location shown for a home-screen class or appointment.
 */
data class Location2(
    val id: Long,
    val siteId: Long,
    val name: String,
)
