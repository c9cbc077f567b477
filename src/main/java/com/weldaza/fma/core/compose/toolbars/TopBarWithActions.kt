package com.weldaza.fma.core.compose.toolbars

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** A screen's app bar with a subtitle under the title, a back arrow and actions on the right. */
@Composable
fun TopBar(
    title: String,
    subtitle: String?,
    onNavigateUp: () -> Unit,
    actions: @Composable RowScope.() -> Unit,
) {
    TopAppBar(
        title = {
            Column {
                Text(text = title, maxLines = 1)
                if (!subtitle.isNullOrBlank()) Text(text = subtitle, maxLines = 1, style = MaterialTheme.typography.caption)
            }
        },
        navigationIcon = {
            TopBarIconButton(
                onClick = onNavigateUp,
                vector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(id = R.string.navigate_up),
            )
        },
        actions = actions,
        backgroundColor = MaterialTheme.colors.surface,
    )
}

/** One icon action of a top bar. */
@Composable
fun TopBarAction(onClick: () -> Unit, icon: ImageVector, contentDescription: String) {
    IconButton(onClick = onClick) { Icon(imageVector = icon, contentDescription = contentDescription) }
}
