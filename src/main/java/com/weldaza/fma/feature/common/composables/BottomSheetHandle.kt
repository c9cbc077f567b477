/*
 * Draws a fixed-size rounded bar in the theme's border color as a bottom sheet's drag handle.
 */
package com.weldaza.fma.feature.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.weldaza.fma.core.compose.theme.ThemeColors

/** The small grey bar at the top of a bottom sheet. */
@Composable
fun BottomSheetHandle(modifier: Modifier = Modifier) {
    // A bar 32 by 4 dp. The padding comes before size, so the 8 dp is space above the bar, and the
    // 2 dp corner radius is half its height, which makes the ends fully round.
    Box(
        modifier = modifier
            .padding(top = 8.dp)
            .size(width = 32.dp, height = 4.dp)
            .background(ThemeColors.border(), RoundedCornerShape(2.dp))
    )
}
