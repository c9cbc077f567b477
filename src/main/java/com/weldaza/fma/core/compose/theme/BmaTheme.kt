/*
 * Sets the Material colour palette for Compose content from the module's shared colour values.
 */
package com.weldaza.fma.core.compose.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colours not named here, such as background and error, keep the lightColors defaults.
 */
private val BmaColors = lightColors(
    primary = Primary,
    secondary = Secondary,
    surface = Surface,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onSurface = TextDark,
    onBackground = TextDark,
)

/** Applies the app's palette to the Material theme of [content]. */
@Composable
fun BmaTheme(content: @Composable () -> Unit) {
    MaterialTheme(colors = BmaColors, content = content)
}
