package com.weldaza.fma.feature.location.util

/**
 * Helper for the note sheet action logic: saves the note, then dismisses the sheet.
 */
class AddNoteSaveHandler(
    private val onSaveClick: (String) -> Unit,
    private val dismiss: () -> Unit
) {

    fun saveNoteAndDismiss(newNote: String) {
        // Save runs before dismiss, so the note is handed off even if dismissing removes the
        // sheet.
        onSaveClick(newNote)
        dismiss()
    }
}
