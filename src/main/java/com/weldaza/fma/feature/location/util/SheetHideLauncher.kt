/*
 * Acts as a plain () -> Unit callback that launches the suspending sheet hide in the given scope
 * and returns immediately.
 */
package com.weldaza.fma.feature.location.util

import androidx.compose.material3.SheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SheetHideLauncher(
    private val scope: CoroutineScope,
    private val sheetState: SheetState
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            sheetState.hide()
        }
    }
}
