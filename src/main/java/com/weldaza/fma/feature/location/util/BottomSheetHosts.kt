/*
 * Two small steps shared by the sheet and dialog hosts: one hides a composed dialog and then
 * detaches its view from the parent, the other stores a measured sheet height in state that
 * composition reads.
 */
package com.weldaza.fma.feature.location.util

import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The two steps that the helper classes beside BottomSheetUtils.kt (AddDialogContent, BottomSheetWrapperContent) call.

/** Hides a dialog shown by [showAsDialog] and detaches its host view. */
fun dismissCallback(scope: CoroutineScope, viewGroup: ViewGroup, composeView: ComposeView, state: MutableState<Boolean>) {
    state.value = false
    // The removal runs in a coroutine on scope, so the visibility flag is cleared first and the
    // view is detached only when that coroutine runs.
    scope.launch { viewGroup.removeView(composeView) }
}

fun updateSheetHeightPx(sheetHeightPx: MutableState<Float>, height: Float) {
    sheetHeightPx.value = height
}
