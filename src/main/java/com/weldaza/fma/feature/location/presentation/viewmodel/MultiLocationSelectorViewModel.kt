/*
 * Drives a multi-location picker: it loads quick-picker locations, marks those already stored as
 * selections, groups them into sections, and lets the user toggle, favorite and save a bounded
 * set. refresh rebuilds both entityToViewStateMap and the selectedLocations set. toggleSelection
 * and favoriteLocation then patch the emitted state one location at a time through updateStates.
 * save reads the map and the set together, so a refresh must have finished successfully first. The
 * screen collects state and toolbarTitle as StateFlows, while load failures arrive through
 * resource.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.LocationCache
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.feature.location.MultiLocationSelectorViewState
import com.weldaza.fma.feature.location.maxLocationSelections
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.util.LocationUtil
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocationsV2
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateLocationFavoriteStatus
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateMultiLocationSelections
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.Location
import locationpicker.Resource
import mapper.toLocation
import request.FavoriteStatusRequest
import request.LocationsRequest
import analytics.AnalyticsEvents.ActionNames
import analytics.AnalyticsEvents.BreadcrumbRegion
import analytics.AnalyticsEvents.Category
import analytics.AnalyticsEvents.ScreenNames
import analytics.logBreadcrumb

class MultiLocationSelectorViewModel(
    private val getQuickPickerLocations: GetQuickPickerLocations,
    private val updateLocationFavoriteStatus: UpdateLocationFavoriteStatus,
    private val getMultiLocationSelections: GetMultiLocationSelections,
    private val updateMultiLocationSelections: UpdateMultiLocationSelections,
    private val getSelectedLocation: GetSelectedLocation,
    private val locationRepository: LocationCache,
    private val getWapLocations: GetWapLocationsV2
) : ViewModel() {

    /**
     * In the code here, the only values posted are load failures from refresh.
     */
    private val resourceLiveData = NavigationEventLiveData<Resource>()
    val resource: LiveData<Resource> = resourceLiveData

    private val _state = MutableStateFlow(MultiLocationSelectorViewState())
    private val _toolbarTitle = MutableStateFlow("")
    val state = _state.asStateFlow()
    val toolbarTitle = _toolbarTitle.asStateFlow()

    /**
     * Holds the Location copies the user has chosen, in insertion order, and its size drives both
     * button flags. Removal and save match entries by id rather than by set equality.
     */
    private val selectedLocations = linkedSetOf<Location>()
    /**
     * Assigned only when a refresh load succeeds, so calling save before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var entityToViewStateMap: Map<WapLocationEntity, Location>

    // Total number of locations on WAP, which will be used in the analytics
    var locationCount = 0

    /**
     * Exposes the repository's stored entities as a Flow; nothing inside this class collects it.
     */
    val locations: Flow<List<WapLocationEntity>> = locationRepository
        .observeLocations()

    /**
     * The title-and-count coroutine and refresh run concurrently, so locationCount can still be 0
     * if save runs before getWapLocations returns.
     */
    init {
        viewModelScope.launch {
            val selectedLocation = getSelectedLocation.getSelectedLocation()
            _toolbarTitle.emit(selectedLocation.locationName)

            // The result's size becomes locationCount, which save reports as totalLocationsOnWap.
            val wapLocations = getWapLocations(
                LocationsRequest(
                    Int.MAX_VALUE
                )
            )
            locationCount = wapLocations.size
        }
        refresh()
    }

    /**
     * Replaces the entry with a matching id in every section and keeps section order and the other
     * entries. The flags are recomputed from selectedLocations, so callers must update the set
     * before calling this.
     */
    private fun updateStates(updatedLocation: Location) {
        viewModelScope.launch {
            val updatedValue = _state.value.categorizedList.map { section ->
                val updatedLocations = section.locations.map { location ->
                    if (location.id == updatedLocation.id) updatedLocation else location
                }
                section.copy(locations = updatedLocations)
            }
            _state.emit(
                _state.value.copy(
                    categorizedList = updatedValue,
                    isSaveDisabled = isSaveDisabled(),
                    isMaxReached = isMaxReached()
                )
            )
        }
    }

    /**
     * Uses equality, not >=: with a max of 5, a size of 5 gives true and a size of 6 gives false;
     * isSaveDisabled covers the over-limit case.
     */
    private fun isMaxReached() = selectedLocations.size == maxLocationSelections()

    /**
     * With a max of 3, zero selected means disabled, two means enabled, and four means disabled.
     */
    private fun isSaveDisabled() =
        selectedLocations.isEmpty() || selectedLocations.size > maxLocationSelections()

    /**
     * Calls getMultiLocationSelections on every call, so refresh queries stored selections once
     * per entity; matching is by recordId.
     */
    private suspend fun isSelected(entity: WapLocationEntity): Boolean =
        getMultiLocationSelections().any {
            it.recordId == entity.recordId
        }

    /**
     * Returns false only when exactly one location is stored and it matches the current location
     * on both siteId and locationId; empty storage returns true.
     */
    suspend fun isMultiLocationModeActive(): Boolean {
        val storedLocations = locationRepository.getLocations()
        val currentLocation = getSelectedLocation.getSelectedLocation()
        return !(
            storedLocations.size == 1 &&
                storedLocations.first().siteId == currentLocation.siteId &&
                storedLocations.first().locationId == currentLocation.locationId
            )
    }

    /**
     * The direction comes from the isSelected flag on the argument, so callers must pass the copy
     * from the current state. A stale copy would toggle the wrong way.
     */
    fun toggleSelection(location: Location) = viewModelScope.launch {
        if (location.isSelected) {
            selectedLocations.removeIf { it.id == location.id }
        } else {
            // The stored copy keeps isSelected false; save matches the map values by id, so the
            // flag does not matter there.
            selectedLocations.add(location)
        }
        updateStates(location.copy(isSelected = !location.isSelected))
    }

    /**
     * On the book-classes tab, zero or one stored location shows its name or an empty string. Two
     * or more show the plural string with the count, e.g. 3 gives "3" as the argument. Each
     * getLocations call reads the repository again.
     */
    fun updateToolbarTitle(isBookClassesTab: Boolean, context: Context) {
        viewModelScope.launch {
            if (isBookClassesTab) {
                _toolbarTitle.emit(
                    if (locationRepository.getLocations().size <= 1) {
                        locationRepository.getLocations().firstOrNull()?.locationName.orEmpty()
                    } else {
                        context.getString(
                            R.string.location_title_plural,
                            locationRepository.getLocations().size.toString()
                        )
                    }
                )
            } else {
                _toolbarTitle.emit(getSelectedLocation.getSelectedLocation().locationName)
            }
        }
    }

    /**
     * The flipped favorite reaches the UI through updateStates before the request is sent; the
     * request's result is not checked here.
     */
    fun favoriteLocation(location: Location) {
        viewModelScope.launch {
            val favorite = location.copy(isFavorite = !location.isFavorite)
            updateStates(favorite)
            updateLocationFavoriteStatus(
                FavoriteStatusRequest(
                    recordId = favorite.id,
                    isFavorite = favorite.isFavorite
                )
            )
        }
    }

    /**
     * Clearing runs synchronously before the load; the set is rebuilt from stored selections once
     * the response arrives.
     */
    fun refresh() {
        selectedLocations.clear()
        viewModelScope.launch {
            try {
                // The quick-picker fetch runs on the IO dispatcher; the rest continues on
                // viewModelScope's dispatcher.
                val locationListResponse = withContext(Dispatchers.IO) {
                    getQuickPickerLocations.asSuspending()
                }
                // Keys are the raw entities and values are their view copies. Already-selected
                // copies are added to selectedLocations in response order.
                entityToViewStateMap = locationListResponse.locations.associateWith { entity ->
                    val selected = isSelected(entity)
                    return@associateWith entity.toLocation(isSelected = selected).also {
                        if (selected) {
                            selectedLocations.add(it)
                        }
                    }
                }

                // The selected location's recordId is passed alongside the full list so that
                // categorize can place it.
                val categorizedLocations = LocationUtil.categorize(
                    entityToViewStateMap.values.toList(),
                    locationListResponse.selected.recordId
                )
                _state.emit(
                    MultiLocationSelectorViewState(
                        categorizedList = categorizedLocations,
                        isSaveDisabled = isSaveDisabled(),
                        isMaxReached = isMaxReached()
                    )
                )
            } catch (exception: Exception) {
                // Failures go to the resource LiveData, which the open sheet tells; state keeps its
                // previous value.
                resourceLiveData.postValue(Resource.Error(exception))
            }
        }
    }

    /**
     * Keeps the map keys whose view id appears in selectedLocations, persists them, then logs a
     * breadcrumb with the totals.
     */
    fun save() {
        // Matches by id, so a location deselected and selected again, or favourited meanwhile,
        // still counts as selected.
        val selectedEntities = entityToViewStateMap.filter { (_, viewState) ->
            selectedLocations.any { it.id == viewState.id }
        }.keys.toList()
        // Called directly rather than in a coroutine, so the write happens before the breadcrumb
        // is logged.
        updateMultiLocationSelections(selectedEntities)
        logBreadcrumb(
            BreadcrumbRegion.multiLocationSelector(),
            BreadcrumbType.INTERACTION,
            screen = ScreenNames.multiLocationSelector(),
            action = ActionNames.saveSelection(),
            category = Category.multiLocation(),
            totalLocationsOnWap = locationCount,
            selectedLocations = selectedEntities.size,
            maxLocations = maxLocationSelections(),
            availableLocations = LocationUtil.countSelected(_state.value.categorizedList)
        )
    }
}
