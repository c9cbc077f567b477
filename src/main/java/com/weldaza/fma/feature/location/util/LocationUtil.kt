/*
 * Groups locations into titled sections for the location lists and counts ticked locations across
 * those sections.
 */
package com.weldaza.fma.feature.location.util

import com.weldaza.fma.R
import com.weldaza.fma.feature.location.LocationSection
import model.Location

object LocationUtil {
    /**
     * The current location first, then favourites, then the others, each keeping the given order;
     * empty sections are left out.
     */
    fun categorize(locations: List<Location>, currentRecordId: Long): List<LocationSection> {
        // The current location is split off before favourites, so it lands in the current section
        // even when it is a favourite. For example, ids 1, 2 and 3 with current 2 and favourite 3
        // give sections [2], [3] and [1].
        val (current, rest) = locations.partition { it.id == currentRecordId }
        val (favorites, others) = rest.partition { it.isFavorite }
        return listOf(
            LocationSection(R.string.location_section_current, current),
            LocationSection(R.string.location_section_favorites, favorites),
            LocationSection(R.string.location_section_others, others),
        ).filter { it.locations.isNotEmpty() }
    }

    /** Selected locations over all sections, each counted once. */
    fun countSelected(sections: List<LocationSection>): Int =
        sections.flatMap { it.locations }.filter { it.isSelected }.distinctBy { it.id }.size
}
