/*
 * Draws a 40dp filter button for a toolbar. When at least one filter is applied, a small circular
 * badge with the count appears in its bottom-end corner. The icon button gets the click handler
 * and the enabled flag. The badge is a separate overlay in the same Box and does not react to
 * clicks.
 */
package com.weldaza.fma.core.compose.toolbars

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.weldaza.fma.R

/**
 * A filtersApplied value of zero or below hides the badge. With all defaults, the button is
 * enabled, has no badge and does nothing on click.
 */
@Composable
fun FilterMenuItem(
    filtersApplied: Int = 0,
    onFilterClick: () -> Unit = {},
    enabled: Boolean = true,
) {
    Box(
        modifier = Modifier.size(40.dp),
        contentAlignment = Alignment.TopStart
    ) {
        TopBarIconButton(
            onClick = onFilterClick,
            vector = Icons.Outlined.Tune,
            contentDescription = stringResource(id = R.string.filter_title),
            enabled = enabled
        )
        // The badge comes after the icon button inside the Box, so it is drawn on top of the icon.
        if (filtersApplied > 0) {
            // The 16dp minimum keeps a one-digit count round. Wider text such as "42" stretches
            // the badge sideways, and because CircleShape rounds by half the shorter side, it
            // becomes a pill.
            Box(
                modifier = Modifier
                    .sizeIn(minWidth = 16.dp, minHeight = 16.dp)
                    // the box will be anchored to the bottom end
                    .align(Alignment.BottomEnd)
                    .background(
                        shape = CircleShape,
                        color = MaterialTheme.colors.secondary
                    )
                    .border(1.dp, MaterialTheme.colors.primary, CircleShape),
                contentAlignment = Alignment.TopStart
            ) {
                // counts above 99 are shown as "99"
                Text(
                    text = if (filtersApplied > 99) "99" else filtersApplied.toString(),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    style = MaterialTheme.typography.overline.copy(
                        color = MaterialTheme.colors.primary,
                        letterSpacing = 0.5.sp
                    )
                )
            }
        }
    }
}
