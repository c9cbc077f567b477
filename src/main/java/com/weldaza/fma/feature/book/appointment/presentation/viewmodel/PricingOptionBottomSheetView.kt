/*
 * Shows a bottom sheet where the user picks a pricing option for a class booking and turns that
 * choice into a ClassBookingSheetEvent. showServicesBottomSheet opens the sheet, adds a drag
 * handle and hosts PricingOptionsBottomSheet. PricingOptionsBottomSheet lists the user's own
 * passes first, when there are any, and then the pricing options that can be bought. Each row is
 * drawn by PricingOptionListItem, and its caption text comes from getPricingOptionSubtitleString.
 * Clicking a row builds the event with flags that depend on which list the row came from, hands it
 * to the caller and then closes the sheet.
 */
package com.weldaza.fma.feature.book.appointment.presentation.viewmodel

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import booking.ClassBookingSheetEvent
import booking.PricingOptionItem
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.feature.book.appointment.presentation.model.PricingOptionDurationType
import com.weldaza.fma.feature.common.composables.BottomSheetHandle
import com.weldaza.fma.feature.location.util.showAsBottomSheet

/**
 * Shows a section title with an optional 18dp tinted icon after it; the sheet uses it for both the
 * passes header and the pricing options header.
 */
@Composable
fun PricingOptionHeaderView(
    title: String,
    modifier: Modifier = Modifier,
    @DrawableRes iconId: Int? = null,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.h6.copy(
                color = MaterialTheme.colors.onSurface,
                fontSize = 17.sp,
                fontWeight = FontWeight(590),
            ),
        )
        // iconId only decides whether the icon is shown; the drawable is always the same
        iconId?.let {
            Icon(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .size(18.dp),
                tint = ThemeColors.iconTint(),
                painter = painterResource(id = R.drawable.exclude),
                contentDescription = null,
            )
        }
    }
}

/**
 * Draws one selectable row: the name and optional price on top, the subtitle below. The whole
 * rounded block, padding included, is the click target.
 */
@Composable
fun PricingOptionListItem(
    data: PricingOptionItem,
    onItemClick: () -> Unit,
    modifier: Modifier = Modifier,
) {

    // A selected row uses the highlight background, and any other row uses the plain surface
    // colour. The 8dp rounded shape is used in both cases.
    val backgroundColor = if (data.isSelected) {
        ThemeColors.selectedItemBackground()
    } else {
        MaterialTheme.colors.surface
    }

    Column(
        modifier = modifier
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(8.dp),
            )
            .clickable {
                onItemClick()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the name all the width the price does not use, so a long name is
            // cut to one line with an ellipsis and the price is never squeezed.
            Text(
                text = data.name,
                style = MaterialTheme.typography.body1.copy(
                    color = MaterialTheme.colors.onSurface,
                ),
                modifier = Modifier.padding(start = 16.dp, top = 12.dp)
                    .weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The price is drawn only when pricePerClass is non-null. When it is null the name has
            // the row to itself, but it still has no end padding.
            data.pricePerClass?.let { pricePerClass ->
                Text(
                    text = pricePerClass,
                    style = MaterialTheme.typography.body1.copy(
                        color = MaterialTheme.colors.onSurface,
                    ),
                    modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 12.dp),
        ) {
            // The caption text is built by getPricingOptionSubtitleString from the class count,
            // the price or the expiry.
            Text(
                text = getPricingOptionSubtitleString(data = data),
                style = MaterialTheme.typography.caption.copy(
                    color = ThemeColors.captionColor(),
                ),
            )
        }
    }
}

/**
 * Lays out the sheet's body: a title row, with a back arrow only when onBackPressed is given, an
 * optional passes section, and then the pricing options list.
 */
@Composable
fun PricingOptionsBottomSheet(
    myPassesList: List<PricingOptionItem>,
    pricingOptionsList: List<PricingOptionItem>,
    onItemClick: (ClassBookingSheetEvent) -> Unit,
    modifier: Modifier = Modifier,
    onBackPressed: (() -> Unit)? = null,
) {
    // One flag controls both the passes section and the second section header. With an empty
    // passes list, the pricing options come straight under the main title with no header of their
    // own.
    val hasMyPasses = myPassesList.isNotEmpty()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier =
        modifier
            .fillMaxWidth()
            .background(color = MaterialTheme.colors.surface),
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.padding(16.dp),
        ) {
            onBackPressed?.let {
                Icon(
                    modifier =
                    Modifier
                        .padding(end = 16.dp)
                        .size(24.dp)
                        .clickable { it.invoke() },
                    tint = ThemeColors.iconTint(),
                    painter = painterResource(id = R.drawable.ic_arrow_back),
                    contentDescription = null,
                )
            }
            Text(
                text = stringResource(R.string.getservices_header),
                style =
                MaterialTheme.typography.h6.copy(
                    color = MaterialTheme.colors.onSurface,
                    fontWeight = FontWeight(590),
                ),
            )
        }
        if (hasMyPasses) {
            PricingOptionHeaderView(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                title = stringResource(R.string.schedule_my_passes_loader_name),
                iconId = R.drawable.exclude,
            )
            LazyColumn(
                modifier = Modifier.padding(horizontal = 16.dp),
            ) {
                // Pass rows send isClientService = true and isDropIn = false.
                // isAddOnMultiSelectEnabled is true only for a single-class item, so a pass with
                // 10 classes sends false.
                items(myPassesList.size) { index ->
                    PricingOptionListItem(
                        data = myPassesList[index],
                        onItemClick = {
                            onItemClick(
                                ClassBookingSheetEvent(
                                    serviceId = myPassesList[index].serviceId,
                                    isClientService = true,
                                    isDropIn = false,
                                    isAddOnMultiSelectEnabled = myPassesList[index].numberOfClasses == 1,
                                ),
                            )
                        },
                    )
                    // Dividers go only between rows and not after the last one, so three passes
                    // give two dividers.
                    if (index != myPassesList.size - 1) {
                        ListItemDivider()
                    }
                }
            }
        }
        // The header for the purchasable list shows only when a passes section sits above it, to
        // keep the two lists apart.
        if (hasMyPasses) {
            PricingOptionHeaderView(
                modifier = Modifier.padding(16.dp),
                title = stringResource(R.string.get_passes_loader_name),
            )
        }
        // This list is always shown. An empty pricingOptionsList simply adds no rows.
        LazyColumn(
            modifier = Modifier.padding(start = 16.dp, end = 16.dp),
        ) {
            // Purchasable rows send the opposite flags to pass rows: isClientService = false and
            // isDropIn = true. The single-class rule for multi-select is the same.
            items(pricingOptionsList.size) { index ->
                PricingOptionListItem(
                    data = pricingOptionsList[index],
                    onItemClick = {
                        onItemClick(
                            ClassBookingSheetEvent(
                                serviceId = pricingOptionsList[index].serviceId,
                                isClientService = false,
                                isDropIn = true,
                                isAddOnMultiSelectEnabled = pricingOptionsList[index].numberOfClasses == 1,
                            ),
                        )
                    },
                )
                if (index != pricingOptionsList.size - 1) {
                    ListItemDivider()
                }
            }
        }
        // Leaves 16dp of empty space below the last list.
        Spacer(
            modifier =
            Modifier
                .size(16.dp),
        )
    }
}

/**
 * Builds the caption in two steps. First it writes a class-count phrase. Then, if a price or a
 * known duration is present, it replaces that phrase with a combined one. It must be composable
 * because it reads string and plural resources.
 */
@Composable
fun getPricingOptionSubtitleString(
    data: PricingOptionItem,
): String {
    var passSubResourcePopup = ""
    val numberOfClasses = data.numberOfClasses

    // A count of exactly 1 always uses the plural resource, even if classesText is set. For any
    // other count, classesText is used when present: a count of 5 with classesText set gives
    // payTextTotalClassesMany formatted with that text and 5.
    if (numberOfClasses == 1) {
        passSubResourcePopup += pluralStringResource(
            R.plurals.total_classes_many,
            numberOfClasses,
            numberOfClasses,
        )
    } else if (data.classesText != null) {
        // The !! only relies on the null check just above, because the property is read a second
        // time here.
        val classesText = data.classesText!!
        passSubResourcePopup += stringResource(
            R.string.payTextTotalClassesMany,
            classesText,
            numberOfClasses,
        )
    } else {
        // With no classesText, the plural resource picks its form from the count and also uses the
        // count as the formatted number.
        passSubResourcePopup += pluralStringResource(
            R.plurals.total_classes_many,
            numberOfClasses,
            numberOfClasses,
        )
    }

    // The price takes priority. When amount is non-null, the duration is never looked at, and the
    // class phrase from above is combined with the price formatted through area_code_amount.
    if (data.amount != null) {
        passSubResourcePopup = stringResource(
            R.string.classBookingDurationForPricePlaceholder,
            passSubResourcePopup,
            stringResource(id = R.string.area_code_amount, data.amount!!),
        )
    } else if (data.durationType != PricingOptionDurationType.UNKNOWN) {
        val durationType = data.durationType
        // A missing durationValue becomes 0, so the unit plural is formatted for a quantity of 0.
        val durationValue = data.durationValue ?: 0
        // Days, weeks and months each use their own plural resource. Any other type gives an empty
        // expiry text, which is still put into the expires-in string.
        val expiryText = when (durationType) {
            PricingOptionDurationType.DAYS -> pluralStringResource(
                R.plurals.days_many,
                durationValue,
                durationValue,
            )

            PricingOptionDurationType.WEEKS -> pluralStringResource(
                R.plurals.weeks_many,
                durationValue,
                durationValue,
            )

            PricingOptionDurationType.MONTHS -> pluralStringResource(
                R.plurals.Months_many,
                durationValue,
                durationValue,
            )

            else -> ""
        }
        // The duration line is built from the plain class count, replacing the text above
        passSubResourcePopup = stringResource(
            R.string.classBookingDurationForPricePlaceholder,
            pluralStringResource(
                R.plurals.total_classes_many,
                numberOfClasses,
                numberOfClasses,
            ),
            stringResource(R.string.classBookingExpiresInString, expiryText),
        )
    }
    // Returns whichever text the branches above produced last.
    return passSubResourcePopup
}


/**
 * Opens the pricing sheet from a Fragment. The parameter order differs from
 * PricingOptionsBottomSheet, so named arguments keep the two lists from being swapped. No back
 * handler is passed, so the sheet shows no back arrow.
 */
fun Fragment.showServicesBottomSheet(
    pricingOptionsList: List<PricingOptionItem>,
    myPassesList: List<PricingOptionItem>,
    onItemClick: (ClassBookingSheetEvent) -> Unit,
) {
    showAsBottomSheet { dismiss ->
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .background(color = MaterialTheme.colors.surface),
        ) {
            // The handle is centred on its own above the sheet content.
            BottomSheetHandle(
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
            )
            // The caller's onItemClick runs first and the sheet is dismissed after it, so each
            // selection closes the sheet once the event has been handled.
            PricingOptionsBottomSheet(
                myPassesList = myPassesList,
                pricingOptionsList = pricingOptionsList,
                onItemClick = { item ->
                    onItemClick(item)
                    dismiss()
                },
            )
        }
    }
}
