/*
 * Holds the quick picker's state and switches the app to a picked location. reload fetches the
 * locations together with the selected one, marks the selected entry, and rebuilds the view state
 * with LocationUtil.categorize. The raw list goes to a LiveData, and failures go to error.
 * selectLocation skips the current location. For any other location it calls
 * InitializeApplicationData with SelectGym, exposing locationToLoad while that runs, and it calls
 * onDone only on Ready.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.weldaza.fma.feature.location.maxLocationSelections
import androidx.lifecycle.viewModelScope
import app.ui.state.UiState
import com.weldaza.fma.core.domain.Location2
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.feature.location.LocationQuickPickerViewState
import com.weldaza.fma.feature.location.util.LocationUtil
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mapper.toLocation
import model.Location

/** The quick picker: the selected location, favourites and the nearest others; picking one switches to it. */
class LocationQuickPickerViewModel(
    private val getQuickPickerLocations: GetQuickPickerLocations,
    private val initializeApplicationData: InitializeApplicationData,
) : ViewModel() {
    private val _viewState = MutableStateFlow(LocationQuickPickerViewState())
    val viewState: StateFlow<LocationQuickPickerViewState> = _viewState.asStateFlow()

    private val _locations = MutableLiveData<List<WapLocationEntity>>()
    val locations: LiveData<List<WapLocationEntity>> = _locations

    /** How many locations the multi-location selector lets a user choose. */
    val maxSelectionCount: LiveData<Long> = MutableLiveData(maxLocationSelections().toLong())

    /** A business with one location lists only that one. */
    val showOnlyFirstLocationName: LiveData<Boolean> = _locations.map { it.size == 1 }

    /** The locations ticked in the ranked sections (the selected one), for the picker's breadcrumb. */
    val selectedLocationCount: Int get() = LocationUtil.countSelected(_viewState.value.categorizedList)

    private val _error = MutableStateFlow<Throwable?>(null)
    val error: StateFlow<Throwable?> = _error.asStateFlow()

    /** Loads the ranked list each time the picker opens. */
    fun onPickerShown() = reload()

    fun reload(region: String? = null) {
        // Only the loading flag is set here. On success the whole view state is replaced rather
        // than copied, so every field not passed, such as locationToLoad, goes back to its
        // default.
        _viewState.update { it.copy(loading = true) }
        viewModelScope.launch {
            try {
                val result = getQuickPickerLocations.asSuspending()
                _locations.value = result.locations
                _error.value = null
                _viewState.value = LocationQuickPickerViewState(
                    categorizedList = LocationUtil.categorize(
                        result.locations.map { it.toLocation(isSelected = it.recordId == result.selected.recordId) },
                        result.selected.recordId
                    ),
                    currentLocationId = result.selected.recordId,
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so viewModelScope can stop the coroutine; otherwise the
                // Exception branch below would report it as an error.
                throw e
            } catch (e: Exception) {
                // The previous list and sections stay in place, with the error set and loading
                // turned off.
                _error.value = e
                _viewState.update { it.copy(loading = false) }
            }
        }
    }

    /** Switches the app to [location]; [onDone] runs once it is loaded and stored. */
    fun selectLocation(location: Location, onDone: () -> Unit) {
        // Picking the current location finishes at once, with no reload and no change to the
        // state.
        if (location.id == _viewState.value.currentLocationId) {
            onDone()
            return
        }
        // locationToLoad is set before the coroutine starts, so the view can show which location
        // is being loaded.
        _viewState.update { it.copy(locationToLoad = Location2(location.id, location.siteId, location.name)) }
        viewModelScope.launch {
            val state = initializeApplicationData(InitializeApplicationData.Request.SelectGym(location.id))
            // Cleared whatever the outcome, before onDone or the error is set.
            _viewState.update { it.copy(locationToLoad = null) }
            // Only Ready runs onDone. Any other state sets error to its cause, or to null when the
            // state is not an Error.
            if (state is UiState.Ready) onDone() else _error.value = (state as? UiState.Error)?.cause
        }
    }
}
