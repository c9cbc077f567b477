package com.weldaza.fma.feature.location.util

import android.app.Activity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.Fragment
import com.weldaza.fma.feature.location.LocationQuickPickerView
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel

/**
 * Shows the quick picker: the selected location, favourites and the nearest others. Picking one
 * switches the app to it, then closes the sheet and runs [onComplete]; [onSeeAll] adds a link to
 * the full picker.
 */
fun Activity.showLocationQuickPicker(
    viewModel: LocationQuickPickerViewModel,
    onComplete: () -> Unit = {},
    onSeeAll: (() -> Unit)? = null,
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
        )
    }
}

fun Fragment.showLocationQuickPicker(
    viewModel: LocationQuickPickerViewModel,
    onComplete: () -> Unit = {},
) = requireActivity().showLocationQuickPicker(viewModel, onComplete)
