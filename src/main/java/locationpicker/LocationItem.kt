/*
 * Wraps a location for the picker list; distance holds the number, and distanceLabel holds the
 * text that both distanceText and distance() return.
 */
package locationpicker

import com.weldaza.fma.core.domain.WapLocationEntity

/** A location row of the picker: its distance from the pin (label and value) and whether it is focused. */
data class LocationItem(
    val location: WapLocationEntity,
    val distanceLabel: String,
    val distance: Double,
    var selected: Boolean = false,
) {
    val distanceText: String get() = distanceLabel

    fun location() = location

    fun distance() = distanceLabel
}
