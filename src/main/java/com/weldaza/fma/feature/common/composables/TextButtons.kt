/*
 * A Material text button whose label and optional leading icon share one color; the icon is drawn
 * only when a drawable resource is given.
 */
package com.weldaza.fma.feature.common.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** A text button in [color] with an optional leading icon. */
@Composable
fun TextButtons(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    color: Color,
    @DrawableRes imageRes: Int? = null,
) {
    TextButton(onClick = onClick, modifier = modifier) {
        imageRes?.let {
            // The icon is decorative, so it has no content description. It is sized to 20dp and
            // kept 8dp from the label.
            Icon(painterResource(it), contentDescription = null, tint = color, modifier = Modifier.padding(end = 8.dp).size(20.dp))
        }
        Text(text = text, color = color)
    }
}
