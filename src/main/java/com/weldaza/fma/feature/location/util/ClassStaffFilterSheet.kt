/*
 * Opens a bottom sheet holding the staff filter. The sheet's content builds a FilterState from the
 * view model's staff list and current selection. FilterView's cancel only closes the sheet, while
 * apply first hands the chosen staff to onFilterChanged and then closes it.
 */
package com.weldaza.fma.feature.location.util

// The class list's staff filter sheet, moved unchanged out of BookingBottomSheets.kt.

import androidx.fragment.app.Fragment
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.book.FilterState
import com.weldaza.fma.feature.book.FilterView
import com.weldaza.fma.feature.book.classes.BookFilterViewModel

/**
 * Shows a list of options to the user as a bottom sheet for filter.
 */
fun Fragment.showStaffFilterPicker(
    filterViewModel: BookFilterViewModel,
    onFilterChanged: (selectedStaffDomains: List<StaffDomain>) -> Unit
) {
    // The applied selection leaves only through onFilterChanged; nothing in this function writes
    // back to filterViewModel.
    showAsBottomSheet(
        content = { dismiss ->
            val filterState = FilterState(
                getStaffDomainList = filterViewModel.staffDomains,
                getSelectedStaffDomains = filterViewModel.selectedStaffDomains
            )
            FilterView(
                viewState = filterState,
                onCancel = { dismiss() },
                onApply = { staffDomains ->
                    onFilterChanged(staffDomains)
                    dismiss()
                }
            )
        }
    )
}
