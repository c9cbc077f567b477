/*
 * Holds the immutable state of a location quick picker: a loading flag, the sectioned list, the
 * current location id (0 by default) and an optional location to load.
 */
package com.weldaza.fma.feature.location

import com.weldaza.fma.core.domain.Location2

data class LocationQuickPickerViewState (
    val loading : Boolean = false,
    val categorizedList: List<LocationSection> = emptyList(),
    val currentLocationId : Long = 0,
    val locationToLoad : Location2? = null
){
    override fun toString(): String {
        return "LocationQuickPickerMultiModeViewState(" +
                "loading=$loading, " +
                "categorizedList=$categorizedList, " +
                "currentLocationId=$currentLocationId, " +
                "locationToLoad=$locationToLoad)"
    }
}
