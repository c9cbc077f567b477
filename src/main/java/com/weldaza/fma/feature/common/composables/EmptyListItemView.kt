/*
 * Shows one line of body text in place of a list's rows.
 */
package com.weldaza.fma.feature.common.composables

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/** The one line a list shows instead of rows: empty, or an error. */
@Composable
fun EmptyListItemView(text: String) {
    // Sets no color or padding of its own, so the caller places it.
    Text(text, style = MaterialTheme.typography.body1)
}
