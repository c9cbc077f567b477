/*
 * Two building blocks for Compose lists: a tappable text row, and the divider that goes between
 * rows.
 */
package com.weldaza.fma.core.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A full-width, tappable one-line row. */
@Composable
fun TextListItem(text: String, onClickListener: () -> Unit) {
    // Padding comes after clickable in the chain, so the 16 dp margin is part of the tap target.
    Text(text = text, modifier = Modifier.fillMaxWidth().clickable(onClick = onClickListener).padding(16.dp))
}

/** The line between list rows. */
@Composable
fun ListItemDivider(modifier: Modifier = Modifier) {
    Divider(modifier)
}
