package com.weldaza.fma.core.domain

/**
 * distance is null unless computed; id, siteId and locationId are separate identifiers.
 */
data class WapLocationEntity(
    val id: Long,
    val locationName: String,
    val country: String,
    val city: String,
    val state: String,
    val address: String,
    val siteId: Long,
    val locationId: Long,
    val latitude: Double,
    val longitude: Double,
    val isFavorite: Boolean,
    val distance: Double? = null
) {
    /** The gym id under the name the location screens use. */
    val recordId: Long get() = id
}
