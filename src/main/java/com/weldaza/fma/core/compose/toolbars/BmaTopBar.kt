/*
 * Toolbar composables: a top app bar with a back arrow, plus two building blocks, an icon button
 * and a text button, that can go in its actions slot.
 */
package com.weldaza.fma.core.compose.toolbars

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R

/** App bar with a back arrow, a one-line title and an actions slot. */
@Composable
fun BmaTopBar(
    title: String,
    onBackClicked: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The bar uses the theme's surface colour and cuts the title to one line. The back arrow's
    // description comes from the navigate_up string, and the auto-mirrored icon flips in
    // right-to-left layouts.
    TopAppBar(
        title = { Text(text = title, maxLines = 1) },
        navigationIcon = {
            TopBarIconButton(
                onClick = onBackClicked,
                vector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(id = R.string.navigate_up)
            )
        },
        actions = actions,
        backgroundColor = MaterialTheme.colors.surface,
    )
}

/**
 * An icon button with no wrapper of its own; when disabled it ignores taps.
 */
@Composable
fun TopBarIconButton(
    onClick: () -> Unit,
    vector: ImageVector,
    contentDescription: String?,
    enabled: Boolean = true,
) {
    IconButton(onClick = onClick, enabled = enabled) {
        Icon(imageVector = vector, contentDescription = contentDescription)
    }
}

/**
 * A button with only a text label, for the actions slot.
 */
@Composable
fun TextAction(onClick: () -> Unit, text: String) {
    TextButton(onClick = onClick) {
        Text(text = text)
    }
}
