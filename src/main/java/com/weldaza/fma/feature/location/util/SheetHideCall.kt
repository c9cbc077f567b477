package com.weldaza.fma.feature.location.util

import androidx.compose.material3.SheetState

/**
 * Helper that encapsulates the suspend sheet hide call.
 */
class SheetHideCall(
    private val sheetState: SheetState
) {

    /**
     * Suspends until the hide animation ends, so the caller decides the scope and can act after
     * the sheet is hidden.
     */
    suspend operator fun invoke() {
        sheetState.hide()
    }
}
