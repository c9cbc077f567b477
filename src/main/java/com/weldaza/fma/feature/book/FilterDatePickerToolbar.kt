/*
 * Draws the booking screens' top bar. The back arrow calls onBack. The actions hold an optional
 * staff-filter button and an always-present date button, and each button only forwards its click
 * to the callback it was given.
 */
package com.weldaza.fma.feature.book

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R

/** A title bar with back, a staff filter (with its count, when shown) and a date button. */
@Composable
fun FilterDatePickerToolbar(
    title: String,
    showFilter: Boolean,
    count: Int,
    onBack: () -> Unit = {},
    onFilter: () -> Unit = {},
    onDate: () -> Unit = {},
) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } },
        actions = {
            if (showFilter) {
                TextButton(onClick = onFilter) {
                    // A positive count is added in brackets, so 3 picked staff reads as the filter
                    // label followed by " (3)". A zero or negative count leaves the bare label.
                    Text(stringResource(R.string.appointment_staff_filter) + if (count > 0) " ($count)" else "")
                }
            }
            TextButton(onClick = onDate) { Text(stringResource(R.string.appointment_pick_date)) }
        },
    )
}
