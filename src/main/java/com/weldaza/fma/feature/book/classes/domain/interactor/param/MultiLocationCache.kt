/*
 * Keeps an in-memory list of locations and exposes it as a StateFlow. When the cached list lacks
 * the selected location, it falls back to a one-element list holding that location. getLocations
 * rereads the selected location, setLocations replaces the list, clear resets to the selected
 * location, and observeLocations starts a refresh. The locations field and _locationsState change
 * together, and only through publish.
 */
package com.weldaza.fma.feature.book.classes.domain.interactor.param

import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import com.weldaza.fma.core.domain.invoke
import app.mapping2.LocationComparator
import app.data.LocationCache

class MultiLocationCache(
    private val getSelectedLocation: GetSelectedLocation,
) : LocationCache {
    /**
     * Null until getLocations runs; while it is null, emitCurrentLocation does nothing.
     */
    private var currentLocation: WapLocationEntity? = null

    private val scope = CoroutineScope(Dispatchers.Main)
    private var locations: List<WapLocationEntity> = emptyList()
    private val _locationsState = MutableStateFlow(locations)

    private fun emitCurrentLocation() {
        currentLocation?.let { publish(listOf(it)) }
    }

    private fun publish(value: List<WapLocationEntity>) {
        locations = value
        // A StateFlow skips emitting a list equal to its current value.
        _locationsState.update { locations }
    }

    override suspend fun getLocations(): List<WapLocationEntity> {
        // Takes only the first emission of the selected-location flow, or null if the flow
        // completes empty.
        currentLocation = getSelectedLocation(Unit).firstOrNull()

        // Falls back to the selected location when it is not among the cached ones
        if (locations.firstOrNull { LocationComparator.isSameLocation(it, currentLocation) } == null) {
            emitCurrentLocation()
        }

        return locations
    }

    override fun setLocations(locations: List<WapLocationEntity>) {
        // An empty list is never stored; the cache falls back to the selected location, or keeps
        // its old list if none has been read yet.
        if (locations.isNotEmpty()) {
            publish(locations)
        } else {
            emitCurrentLocation()
        }
    }

    override fun observeLocations(): Flow<List<WapLocationEntity>> {
            // Every call launches a refresh on the main dispatcher before returning the flow.
            scope.launch { getLocations() }
            return _locationsState
    }

    /**
     * Resets to the selected location rather than emptying the list.
     */
    override fun clear() {
        emitCurrentLocation()
    }
}
