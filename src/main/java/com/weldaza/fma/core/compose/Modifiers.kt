/*
 * A Modifier extension that handles taps without showing any visual feedback.
 */
package com.weldaza.fma.core.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** A click handler that draws no ripple. */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    // remember keeps one interaction source across recompositions, and composed supplies the
    // composition that remember needs.
    clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, onClick = onClick)
}
