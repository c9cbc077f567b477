package model

/** A location as the location selectors show it. */
data class Location(
    val id: Long,
    val siteId: Long,
    val locationId: Long,
    val name: String,
    val address: String,
    val isFavorite: Boolean,
    val isSelected: Boolean,
)
