/*
 * Lays out bottom sheet content in a full-width box that pads for the system bars and reports its
 * measured height into shared state. It also passes the content a lambda that hides the sheet
 * asynchronously.
 */
package com.weldaza.fma.feature.location.util

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BottomSheetWrapperContent(
    private val sheetHeightPx: MutableState<Float>,
    private val isFullScreen: Boolean,
    private val content: @Composable (() -> Unit) -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: SheetState
) {

    /**
     * On each size change, the box's height in pixels goes to updateSheetHeightPx with the shared
     * sheetHeightPx state, as a Float; a 600-pixel-high box gives 600f.
     */
    @Composable
    operator fun ColumnScope.invoke() = Box(
        modifier = Modifier
            .fillMaxWidth()
            .onSizeChanged { updateSheetHeightPx(sheetHeightPx, it.height.toFloat()) }
            .then(
                if (isFullScreen) {
                    // Full screen pads all four sides by the system bar insets.
                    Modifier
                        .padding(WindowInsets.systemBars.asPaddingValues())
                } else {
                    // Otherwise only the bottom system bar inset is padded, and the top and sides
                    // get none.
                    Modifier
                        .padding(
                            bottom = WindowInsets.systemBars.asPaddingValues()
                                .calculateBottomPadding()
                        )
                }
            ),
    ) {
        content {
            // hide() suspends, so launching it in scope lets the content call this lambda from an
            // ordinary click handler.
            scope.launch {
                sheetState.hide()
            }
        }
    }
}
