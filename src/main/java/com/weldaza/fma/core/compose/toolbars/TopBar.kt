package com.weldaza.fma.core.compose.toolbars

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable

/**
 * A screen's app bar; the back arrow shows when [hasBackButton] (or [showNavigateUp]) is set and
 * calls [onBackClick] (or [onNavigateUp]).
 */
@Composable
fun TopBar(
    title: String,
    hasBackButton: Boolean = false,
    onBackClick: () -> Unit = {},
    showNavigateUp: Boolean = hasBackButton,
    onNavigateUp: () -> Unit = onBackClick,
) {
    if (showNavigateUp) {
        BmaTopBar(title = title, onBackClicked = onNavigateUp)
    } else {
        TopAppBar(title = { Text(text = title, maxLines = 1) }, backgroundColor = MaterialTheme.colors.surface)
    }
}
