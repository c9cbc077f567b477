/*
 * Shows the staff filter as a list of checkbox rows and returns the checked staff on apply.
 * FilterState carries the offered staff and the earlier picks. FilterView copies the picks' ids
 * into local state and toggles an id each time a row is tapped. On apply it maps the ids back to
 * StaffDomain entries from the offered list.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.StaffDomain

/** The staff a filter offers and those already picked. */
data class FilterState(val getStaffDomainList: List<StaffDomain>, val getSelectedStaffDomains: List<StaffDomain>)

/** The staff filter: a checkbox per person; apply gives the picked ones. */
@Composable
fun FilterView(viewState: FilterState, onCancel: () -> Unit, onApply: (List<StaffDomain>) -> Unit) {
    /**
     * Picks are kept as a set of staffIds, seeded from the earlier selection. Because remember has
     * no key, this set survives recompositions and is not reset when viewState later changes.
     */
    val picked = remember { mutableStateOf(viewState.getSelectedStaffDomains.map { it.staffId }.toSet()) }
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.appointment_staff_filter), style = MaterialTheme.typography.h6)
        viewState.getStaffDomainList.forEach { staff ->
            val toggle = { picked.value = if (staff.staffId in picked.value) picked.value - staff.staffId else picked.value + staff.staffId }
            // Tapping the row or its checkbox runs the same toggle. The toggle adds the id if it
            // is absent and removes it if it is present.
            Column(Modifier.fillMaxWidth().clickable(onClick = toggle)) {
                Checkbox(checked = staff.staffId in picked.value, onCheckedChange = { toggle() })
                Text(staff.name)
            }
        }
        Row {
            TextButton(onClick = onCancel) { Text(stringResource(R.string.cancel)) }
            // The result follows the offered list's order. A picked id that is no longer in that
            // list is dropped.
            Button(onClick = { onApply(viewState.getStaffDomainList.filter { it.staffId in picked.value }) }) {
                Text(stringResource(R.string.appointment_apply))
            }
        }
    }
}
