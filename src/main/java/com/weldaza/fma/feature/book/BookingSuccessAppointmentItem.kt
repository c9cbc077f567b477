/*
 * Renders a bordered card summing up one booked appointment as three stacked rows: the title with
 * an optional add-on count, the start and end time with an optional duration, and the client line
 * with an optional staff name. The end time is derived from the start time plus the duration. The
 * two show flags gate what appears: showDuration controls the duration text, and showStaffName
 * controls the staff name. Text styles come from the Material 2 theme typography, while Card and
 * Text are Material 3 components.
 */
package com.weldaza.fma.feature.book

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import datetime.TimeZones
import datetime.TimeFormatter

import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors

import java.time.LocalDateTime

@Composable
fun BookingSuccessAppointmentItem(
    title: String,
    addOnCount: Int,
    duration: Int?,
    startDateTime: LocalDateTime,
    showDuration: Boolean,
    showStaffName: Boolean,
    userName: String,
    staffName: String?,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier is applied only to the card, so the inner column and rows start from a
    // fresh Modifier and ignore it.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = ThemeColors.surface(),
        ),
        border = BorderStroke(1.dp, ThemeColors.border()),
    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.h6.copy(
                        fontSize = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
                // A count of zero or less hides the add-on caption entirely.
                if (addOnCount > 0) {
                    // addOnCount is passed twice: the first value selects the plural form and the
                    // second fills the number placeholder. For example, 3 gives the plural wording
                    // with 3 inserted.
                    Text(
                        text = pluralStringResource(
                            id = R.plurals.addon_items_selected,
                            addOnCount,
                            addOnCount,
                        ),
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.caption.copy(
                        color = ThemeColors.secondaryText(),
                        ),
                    )
                }
            }

            // The formatter's result can be null, so the start falls back to an empty string and
            // the Text is always emitted.
            val startTime =
                TimeFormatter.formatTime(startDateTime, TimeZones.current()) ?: ""
            // A null duration counts as 0 minutes, so the end equals the start; for example, 09:30
            // with 45 gives 10:15. The result is left nullable here and checked below.
            val endTime = TimeFormatter.formatTime(startDateTime.plusMinutes((duration ?: 0).toLong()), TimeZones.current())
            Row(
                modifier = Modifier.padding(bottom = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = startTime,
                    style = MaterialTheme.typography.body1,
                )
                Text(
                    text = stringResource(R.string.to),
                    modifier = Modifier.padding(start = 4.dp),
                    style = MaterialTheme.typography.body1.copy(
                        color = ThemeColors.secondaryText(),
                    ),
                )
                // The end time is left out when formatting returns null, although the "to" label
                // before it is still drawn.
                if (endTime != null) {
                    Text(
                        text = endTime,
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.body1,
                    )
                }
                // Both conditions must hold, so a null duration hides this text even when
                // showDuration is true. The plural text is wrapped in parentheses after the end
                // time.
                if (showDuration && duration != null) {
                    Text(
                        text = "(${
                            pluralStringResource(
                                id = R.plurals.plurals_minutes,
                                duration,
                                duration
                            )
                        })",
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.body1,
                    )
                }
            }

            // This client row always shows userName through the client_title format string.
            Row(
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.client_title, userName),
                    style = MaterialTheme.typography.body2,
                )
                // Staff name is only shown when present and enabled
                val visibleStaffName = staffName?.takeIf { showStaffName }
                if (visibleStaffName != null) {
                    // The same "to" label as the time row separates the client from the staff
                    // name.
                    Text(
                        text = stringResource(R.string.to),
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.body2.copy(
                            color = ThemeColors.secondaryText(),
                        ),
                    )
                    // The staff name is inserted into the with_staff_name format string rather
                    // than shown raw.
                    Text(
                        text = stringResource(
                            R.string.with_staff_name,
                            visibleStaffName
                        ),
                        modifier = Modifier.padding(start = 4.dp),
                        style = MaterialTheme.typography.body2,
                    )
                }
            }
        }
    }
}
