/*
 * Supplies the single share button for the class detail top bar; tapping it runs ShareAction,
 * which logs and then shares.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.toolbars.TopBarAction

/**
 * The RowScope receiver lets this be placed in a top bar's actions row.
 */
@Composable
internal fun RowScope.ShareTopBarActions(fragment: ClassDetailFragment) {
    TopBarAction(
        onClick = ShareAction(fragment),
        icon = Icons.Filled.Share,
        contentDescription = stringResource(id = R.string.share_enabled)
    )
}
