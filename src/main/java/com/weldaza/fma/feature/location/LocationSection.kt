/*
 * Defines the shape of a selector section and the fixed cap on multi-location choices. The cap of
 * 3 is reached only through maxLocationSelections, so callers never use the constant directly.
 */
package com.weldaza.fma.feature.location

import androidx.annotation.StringRes
import com.weldaza.fma.R
import model.Location

/** A titled group of locations in a selector. */
data class LocationSection(
    @StringRes val titleRes: Int,
    val locations: List<Location>,
)

/** How many locations the multi-location selector lets a user choose. */
fun maxLocationSelections(): Int = MAX_LOCATION_SELECTIONS

private const val MAX_LOCATION_SELECTIONS = 3
