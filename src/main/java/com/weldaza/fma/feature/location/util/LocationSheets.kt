package com.weldaza.fma.feature.location.util

import android.app.Activity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.Fragment
import com.weldaza.fma.feature.location.LocationQuickPickerView
import com.weldaza.fma.feature.location.MultiLocationSelectorView
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel

/**
 * Shows the quick picker: the selected location, favourites and the nearest others. Picking one
 * switches the app to it, then closes the sheet and runs [onComplete]; [onSeeAll] adds a link to
 * the full picker, [onChooseSeveral] one to the multi-location selector.
 */
fun Activity.showLocationQuickPicker(
    viewModel: LocationQuickPickerViewModel,
    onComplete: () -> Unit = {},
    onSeeAll: (() -> Unit)? = null,
    onChooseSeveral: (() -> Unit)? = null,
) {
    viewModel.onPickerShown()
    showAsBottomSheet { dismiss ->
        val state by viewModel.viewState.collectAsState()
        val error by viewModel.error.collectAsState()
        LocationQuickPickerView(
            viewState = state,
            error = error,
            onLocationClick = { location ->
                viewModel.selectLocation(location) {
                    dismiss()
                    onComplete()
                }
            },
            onCancel = dismiss,
            onReloadClick = { viewModel.reload() },
            onSeeAllClick = onSeeAll?.let { { dismiss(); it() } },
            onChooseSeveralClick = onChooseSeveral?.let { { dismiss(); it() } },
        )
    }
}

fun Fragment.showLocationQuickPicker(
    viewModel: LocationQuickPickerViewModel,
    onComplete: () -> Unit = {},
) = requireActivity().showLocationQuickPicker(viewModel, onComplete)

/** Shows the multi-location selector; saving stores the ticked locations, closes the sheet and runs [onComplete]. */
fun Activity.showMultiLocationPicker(
    viewModel: MultiLocationSelectorViewModel,
    onComplete: () -> Unit = {},
) {
    viewModel.refresh()
    showAsBottomSheet(bottomSheetTag = "MultiLocationSelector") { dismiss ->
        val state by viewModel.state.collectAsState()
        val title by viewModel.toolbarTitle.collectAsState()
        MultiLocationSelectorView(
            viewState = state,
            title = title,
            onLocationClick = { viewModel.toggleSelection(it) },
            onFavoriteClick = { viewModel.favoriteLocation(it) },
            onCancelClick = dismiss,
            onSaveClick = {
                viewModel.save()
                dismiss()
                onComplete()
            },
        )
    }
}

fun Fragment.showMultiLocationPicker(
    viewModel: MultiLocationSelectorViewModel,
    onComplete: () -> Unit,
) = requireActivity().showMultiLocationPicker(viewModel, onComplete)
