/*
 * A first-run fragment that lists the owner's locations and removes itself once the app has been
 * initialized for the chosen one. In onViewCreated, the view model's locations and state LiveData
 * are copied into Compose state, and the screen reads only that state. A null list shows a
 * spinner, a Success shows the rows, and a Failure shows only the error text. Tapping a row
 * records the gym id on the view model, marks the screen Loading and starts the selection. A Ready
 * state from the view model then removes the fragment.
 */
package com.weldaza.fma.feature.location.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.ui.state.UiState
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerViewModel
import com.weldaza.fma.views.fragments.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The first-run picker: lists the owner's locations and initializes the app for the chosen one. */
class LocationPickerFragment : BaseFragment() {
    private val viewModel: LocationPickerViewModel by viewModel()
    /**
     * This is null until the first emission, which the screen draws as a spinner. It is held in
     * Compose state so that each LiveData update recomposes the screen.
     */
    private val locations = mutableStateOf<Result2<List<WapLocationEntity>>?>(null)
    /**
     * Written both by the view model's observer and locally by select, so rows are disabled the
     * moment a tap happens, before the view model reports back.
     */
    private val state = mutableStateOf<UiState?>(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Opaque and clickable, so the screen below neither shows through nor takes taps.
            isClickable = true
            setContent { BmaTheme { LocationPickerScreen() } }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are registered afresh if it is recreated.
        viewModel.locations.observe(viewLifecycleOwner) { locations.value = it }
        viewModel.state.observe(viewLifecycleOwner) {
            state.value = it
            // Ready is the only state that ends the picker. Error and Loading keep it open, and
            // Error shows the message.
            if (it is UiState.Ready) parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    @Composable
    private fun LocationPickerScreen() {
        Column(Modifier.fillMaxSize().background(MaterialTheme.colors.surface)) {
            Text(
                text = stringResource(R.string.location_picker_title),
                style = MaterialTheme.typography.h6,
                modifier = Modifier.padding(16.dp)
            )
            // A failed selection and a failed list load show the same message. The selection error
            // is checked first, but either one is enough to show the text.
            val error = (state.value as? UiState.Error)?.cause ?: (locations.value as? Result2.Failure)?.error
            if (error != null) {
                Text(stringResource(R.string.location_picker_error), Modifier.padding(16.dp), ThemeColors.favoriteTint())
            }
            when (val result = locations.value) {
                is Result2.Success -> LazyColumn {
                    items(result.value) { location ->
                        Column(
                            Modifier.fillMaxWidth()
                                .clickable(enabled = state.value != UiState.Loading) { select(location) }
                                .padding(16.dp)
                        ) {
                            Text(location.locationName, style = MaterialTheme.typography.body1)
                            Text(
                                "${location.address}, ${location.city}",
                                style = MaterialTheme.typography.body2,
                                color = ThemeColors.secondaryText()
                            )
                        }
                        Divider()
                    }
                }
                // Null means the list has not loaded yet. A Failure falls to the else branch and
                // draws no list, only the message above.
                null -> CircularProgressIndicator(Modifier.padding(16.dp))
                else -> Unit
            }
        }
    }

    /**
     * The gym id is stored on the view model before selectGymId is called. Setting Loading here
     * disables the rows at once, and a later state from the view model replaces it.
     */
    private fun select(location: WapLocationEntity) {
        viewModel.selectedGymId = location.id
        state.value = UiState.Loading
        viewModel.selectGymId(location.id)
    }

    companion object {
        const val TAG = "locationPicker"
    }
}

/** Shows the first-run picker over the activity's content until a location is chosen. */
fun FragmentActivity.showLocationPicker() {
    // The picker is added over android.R.id.content under TAG only when no fragment with that tag
    // is found, so repeated calls show a single picker.
    if (supportFragmentManager.findFragmentByTag(LocationPickerFragment.TAG) == null) {
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LocationPickerFragment(), LocationPickerFragment.TAG)
            .commit()
    }
}
