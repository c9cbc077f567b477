/*
 * Extension properties and functions that give the selector view model the names the picker sheet
 * calls. Each delegates straight to the view model's state, locationCount, refresh or save.
 */
package com.weldaza.fma.feature.location.util

import com.weldaza.fma.feature.location.MultiLocationSelectorViewState
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel

// The names under which the multi-location picker sheet (BottomSheetUtils) reaches the selector.

val MultiLocationSelectorViewModel.viewState get() = state

/**
 * Counts across the categorized sections by id, so a location listed in more than one section
 * counts once.
 */
val MultiLocationSelectorViewState.selectedLocationCount get() = LocationUtil.countSelected(categorizedList)

/** All of the business's locations (loaded with the selector). */
val MultiLocationSelectorViewModel.eligibleLocationCount get() = locationCount

/** Loads the sections and the stored selection each time the sheet opens. */
fun MultiLocationSelectorViewModel.onPickerShown() = refresh()

/** Stores the ticked locations. */
@Suppress("UNUSED_PARAMETER")
fun MultiLocationSelectorViewModel.confirmSelection(region: String) = save()

/** Reads the stored selection again. */
fun MultiLocationSelectorViewModel.updateSelectedLocations() = refresh()

/** After saving: the selector reloads the stored selection, the sheet closes and the caller's screen reloads. */
fun MultiLocationSelectorViewModel.reload(onComplete: () -> Unit, dismiss: () -> Unit) {
    // Order matters: refresh is called first, then the sheet is dismissed, and the caller's
    // onComplete runs last.
    refresh()
    dismiss()
    onComplete()
}
