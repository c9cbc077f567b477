package com.weldaza.fma.feature.location.util

import androidx.fragment.app.Fragment
import com.weldaza.fma.feature.book.appointment.presentation.AddNoteBottomSheet

/** The appointment note sheet over [fragment]; saving closes it. */
fun showAddNoteBottomSheet(fragment: Fragment, note: String, onSaveClick: (String) -> Unit) =
    fragment.showAsBottomSheet { dismiss -> AddNoteBottomSheet(note) { dismiss(); onSaveClick(it) } }
