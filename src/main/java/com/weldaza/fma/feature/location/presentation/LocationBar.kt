/*
 * Fills a ComposeView with the header bar, which shows the selected location's name, a change
 * label and a link to the full picker. The selected gym id is collected first. Only a non-negative
 * id starts a flow of the selected location's name, and that flow is retried every two seconds
 * after a failure. While no name is known the row takes no taps. Once a name is known, a tap opens
 * the quick picker over the navigation host's current fragment, backed by the activity's
 * LocationQuickPickerViewModel.
 */
package com.weldaza.fma.feature.location.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel
import com.weldaza.fma.feature.location.util.showLocationQuickPicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.retry
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The main screen's header: the selected location's name; tapping it opens the quick picker. */
fun FragmentActivity.setUpLocationBar(view: ComposeView) {
    // The use cases and the view model are resolved once, when the bar is set up outside
    // setContent, so recompositions reuse them instead of looking them up again.
    val getSelectedGymId = get<GetSelectedGymId>()
    val getSelectedLocation = get<GetSelectedLocation>()
    val quickPicker = getViewModel<LocationQuickPickerViewModel>()
    view.setContent {
        // Collected on the main thread: the location flows emit from the database's threads.
        val gymId by getSelectedGymId().collectAsState(-1L, Dispatchers.Main)
        // remember is keyed on gymId, so a new selection builds a new name flow and recompositions
        // keep the same one. The initial -1 from the collector above takes the null branch,
        // leaving name null until a real id arrives.
        val name by remember(gymId) {
            if (gymId < 0) flowOf(null)
            // A failed load (e.g. the backend out of reach) is tried again, so it does not leave the bar blank for good.
            else getSelectedLocation().map<_, String?> { it.locationName }.retry { delay(2_000); true }
        }.collectAsState(null, Dispatchers.Main)
        BmaTheme {
            Row(
                Modifier.fillMaxWidth().background(MaterialTheme.colors.surface)
                    .clickable(enabled = name != null) {
                        // Opened for the tab on screen (the picker names it in its breadcrumb).
                        val host = supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
                        (host.childFragmentManager.primaryNavigationFragment ?: host).showLocationQuickPicker(quickPicker)
                    }
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With no name yet the text is empty but still takes the row's free width, which
                // keeps the labels at the end.
                Text(name.orEmpty(), Modifier.weight(1f), style = MaterialTheme.typography.subtitle1)
                // The change label depends on name just as the row's clickability does, so it
                // appears exactly when a tap will work.
                if (name != null) Text(stringResource(R.string.location_change), color = ThemeColors.primary())
                // The full picker: search, list or map, distances and favourites.
                Text(stringResource(R.string.location_search_map), Modifier.padding(start = 16.dp).clickable { showLocationPickerV2() }, color = ThemeColors.primary())
            }
        }
    }
}
