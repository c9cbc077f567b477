/*
 * Dialog composables for picking a day and for ticking staff members. The date dialog turns the
 * chosen day into a timestamp string for its caller. The staff dialog reads and writes a
 * StaffPickerState that its caller holds, and because those lists are Compose state, the dialog
 * redraws as ticks change.
 */
package com.weldaza.fma.core.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.StaffDomain
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import androidx.compose.material3.DatePickerDialog as Material3DatePickerDialog

/** A calendar dialog; the picked day is given as "yyyy-MM-dd'T'HH:mm:ss" at its start. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerDialog(selectedDate: LocalDate?, onDateSelected: (String) -> Unit, onDismiss: () -> Unit) {
    // The picker works in UTC milliseconds, so the day is placed at UTC midnight. With no
    // selection it starts on today.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = (selectedDate ?: LocalDate.now()).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(),
    )
    // The dialog has only a confirm button. It always dismisses the dialog, and when no day is
    // selected nothing is reported.
    Material3DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { millis ->
                    val day = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                    // Reading the value back in UTC gives the same calendar day in any device
                    // zone, so a picked day comes out as that day followed by T00:00:00.
                    onDateSelected(day.atStartOfDay().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")))
                }
                onDismiss()
            }) { Text(stringResource(R.string.appointment_apply)) }
        },
    ) { DatePicker(state) }
}

/** The staff picker's lists: everyone, and who is ticked. */
class StaffPickerState {
    /**
     * Both lists are Compose state, so dialogs that read them recompose when they change.
     */
    val allStaff = mutableStateOf(emptyList<StaffDomain>())
    val selected = mutableStateOf(emptyList<StaffDomain>())

    fun reset() {
        allStaff.value = emptyList()
        selected.value = emptyList()
    }

    fun setAllStaff(staff: List<StaffDomain>) {
        allStaff.value = staff
    }

    fun setSelectedStaff(staff: List<StaffDomain>) {
        selected.value = staff
    }
}

/** The staff picker as a dialog; each tick or untick gives the new pick. */
@Composable
fun StaffPickerDialog(state: StaffPickerState, onStaffSelected: (List<StaffDomain>) -> Unit, onDismiss: () -> Unit) {
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.padding(16.dp)) {
            state.allStaff.value.forEach { staff ->
                val ticked = state.selected.value.any { it.staffId == staff.staffId }
                // Ticks are matched by staffId, not by equality. Unticking drops every entry with
                // that id, ticking appends the staff member, and the caller receives the whole new
                // list.
                val toggle = {
                    state.selected.value = if (ticked) state.selected.value.filter { it.staffId != staff.staffId } else state.selected.value + staff
                    onStaffSelected(state.selected.value)
                }
                // Tapping the row and tapping the checkbox both run the same toggle.
                Column(Modifier.fillMaxWidth().clickable(onClick = toggle)) {
                    Checkbox(checked = ticked, onCheckedChange = { toggle() })
                    Text(staff.name)
                }
            }
        }
    }
}
