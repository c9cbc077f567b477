/*
 * Renders one row of a location picker list: the location's name, address and distance, a button
 * that reports the location through onItemClick, and a favorite icon that reports it through
 * onFavoriteClick. Both callbacks get the same WapLocationEntity from item.location() and the
 * action name Actions.CHANGE_LOCATION. The row keeps no state of its own, so what it shows changes
 * only when the caller recomposes it with a different item.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.util.LocaleUtils
import locationpicker.LocationItem
import analytics.AnalyticsEvents.ActionNames
import analytics.AnalyticsEvents.Actions
import java.util.Locale

/**
 * Both callbacks default to doing nothing, so a caller that passes neither gets a row whose button
 * and icon respond to taps without any effect.
 */
@Composable
fun LocationPickerListItem(
    item: LocationItem,
    onFavoriteClick: (WapLocationEntity, ActionNames) -> Unit = { _, _ -> },
    onItemClick: (WapLocationEntity, ActionNames) -> Unit = { _, _ -> }
) {
    // An empty distance string gives alpha 0f, which hides the text but keeps its space in the
    // layout. Any non-empty string, even "0", shows it fully.
    val distanceVisibility = if (item.distance().isNotEmpty()) 1f else 0f
    Row(
        modifier = Modifier
            .background(MaterialTheme.colors.surface)
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives this column all the width left after the favorite column is measured.
        // Long names and addresses then ellipsize on their single line instead of pushing the icon
        // off the row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.location().locationName,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1.copy(
                    color = ThemeColors.primary(),
                    fontWeight = FontWeight.Medium
                )
            )

            Text(
                text = item.location().address,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1.copy(
                    color = ThemeColors.secondary()
                )
            )

            // To keep sizing consistent (even when invisible location distance)
            val locale = Locale.getDefault()
            // The distance text is always built and laid out, even when the distance is empty, so
            // every row keeps the same height; the choice between the two format strings depends
            // only on whether the default locale reads right to left. The unit is the locale's, as the map item's.
            val unit = stringResource(if (LocaleUtils.usesMetricSystem(locale)) R.string.location_unit_km else R.string.location_unit_miles)
            val distanceText = if (LocaleUtils.isRtl(locale)) {
                stringResource(R.string.location_distance_rtl, item.distance(), unit)
            } else {
                stringResource(R.string.location_distance_ltr, item.distance(), unit)
            }
            Text(
                text = distanceText,
                modifier = Modifier.alpha(distanceVisibility),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.body1.copy(
                    color = ThemeColors.secondary()
                )
            )

            // The row itself is not clickable. Only this button calls onItemClick, and the 12dp
            // top padding separates it from the distance line above.
            OutlinedButton(
                onClick = { onItemClick(item.location(), Actions.CHANGE_LOCATION) },
                modifier = Modifier.padding(top = 12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = ThemeColors.primary()),
            ) {
                FmaText(titleRes = R.string.sLocationGoToBranch)
            }
        }

        Column {
            // A tap only reports the location. It does not flip isFavorite here, so the icon shape
            // and tint change only after the caller supplies an updated item.
            IconButton(
                onClick = { onFavoriteClick(item.location(), Actions.CHANGE_LOCATION) }
            ) {
                // Padding is applied before size, so the 24dp glyph sits inside 16dp on each side,
                // giving a 56dp box (16 + 24 + 16). A favorite location gets the filled icon with
                // favoriteTint, and any other location gets the outlined icon with the primary
                // color.
                Icon(
                    imageVector = if (item.location().isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "",
                    modifier = Modifier
                        .padding(16.dp)
                        .size(24.dp),
                    tint = if (item.location().isFavorite) ThemeColors.favoriteTint() else ThemeColors.primary()
                )
            }
        }
    }
}
