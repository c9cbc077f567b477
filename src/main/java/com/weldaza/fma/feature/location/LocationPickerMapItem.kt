/*
 * Renders one location card for a map-based picker as a stateless Compose UI showing the name,
 * address, an approximate distance, a choose button and a favorite toggle. Everything shown comes
 * from the LocationItem passed in. Every interaction is reported through one of three callbacks,
 * and each receives item.location. Tapping the card body focuses the location, the outlined button
 * chooses it, and the heart toggles its favorite. Each callback defaults to a no-op, so callers
 * pass only what they handle. The heart reflects location.isFavorite, so it changes only when the
 * caller supplies an updated item.
 */
package com.weldaza.fma.feature.location

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.util.LocaleUtils

import locationpicker.LocationItem

import analytics.AnalyticsEvents

import java.util.Locale

@Composable
fun LocationPickerMapItem(
    item: LocationItem,
    onFocusLocation: (WapLocationEntity) -> Unit = {},
    onFavoriteClick: (WapLocationEntity, AnalyticsEvents.AnalyticsUser) -> Unit = { _, _ -> },
    onItemClick: (WapLocationEntity, AnalyticsEvents.AnalyticsUser) -> Unit = { _, _ -> },
) {
    // The distance line stays in the layout but is invisible while no distance is known
    val contentAlpha = if (item.distanceText.isNotEmpty()) 1f else 0f
    // clip comes before background, so the surface color is painted inside the rounded shape; in
    // the reverse order the background would keep square corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(shape = RoundedCornerShape(10.dp))
            .background(MaterialTheme.colors.surface)
            .clickable {
                // The nested button and icon button handle their own taps, so in normal Compose
                // handling this fires only for taps elsewhere on the card.
                onFocusLocation(item.location)
            },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives this column whatever width the favorite column leaves, so long text
            // is ellipsized instead of pushing the heart off the card.
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Name and address are each capped at one line, so every card keeps the same
                // height whatever the text length.
                Text(
                    text = item.location.locationName,
                    style = MaterialTheme.typography.body1.copy(
                        color = ThemeColors.primaryText(),
                        fontWeight = FontWeight.Medium
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = item.location.address,
                    style = MaterialTheme.typography.body1.copy(
                        color = ThemeColors.secondaryText(),
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Only the template changes with the default locale; distanceText is inserted
                // unchanged into either string, so any unit conversion must already be in it.
                val distanceTo = if (
                    LocaleUtils.usesMetricSystem(Locale.getDefault())) {
                        stringResource(id = R.string.text_approximate_distance_metric, item.distanceText)
                    } else {
                        stringResource(id = R.string.text_approximate_distance, item.distanceText)
                    }
                // Hidden through alpha rather than left out, so the button below stays at the same
                // vertical position on every card.
                Text(
                    text = distanceTo,
                    style = MaterialTheme.typography.body1.copy(
                        color = ThemeColors.secondaryText()
                    ),
                    modifier = Modifier.alpha(contentAlpha),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // onItemClick receives the location together with
                // AnalyticsEvents.ActionNames.CHOOSE_LOCATION as its second argument.
                OutlinedButton(
                    onClick = {
                        onItemClick.invoke(item.location, AnalyticsEvents.ActionNames.CHOOSE_LOCATION)
                    },
                    modifier = Modifier.padding(top = 12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = ThemeColors.primaryText()
                    )
                ) {
                    Text(
                        text = stringResource(id = R.string.lbl_choose_location),
                        color = ThemeColors.primaryText()
                    )
                }
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // This also passes CHOOSE_LOCATION, the same second argument the choose button
                // uses.
                IconButton(
                    onClick = {
                        onFavoriteClick.invoke(item.location, AnalyticsEvents.ActionNames.CHOOSE_LOCATION)
                    }
                ) {
                    // The 16dp padding on each side plus the 24dp size makes the icon 56dp square
                    // (16 + 24 + 16), and the filled heart with the favorite tint appears only
                    // while isFavorite is true.
                    Icon(
                        imageVector = if (item.location.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = "",
                        tint = if (item.location.isFavorite) ThemeColors.favoriteTint() else ThemeColors.primaryText(),
                        modifier = Modifier
                            .padding(16.dp)
                            .size(24.dp)
                    )
                }
            }
        }
    }

}
