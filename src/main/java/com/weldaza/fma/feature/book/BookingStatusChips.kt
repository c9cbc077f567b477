package com.weldaza.fma.feature.book

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R

/** The words a booking status chip shows. */
@Composable
fun bookingStatusText(status: BookingStatus): String = when (status) {
    is BookingStatus.Waitlisted -> stringResource(R.string.status_waitlisted, status.waitlistPosition)
    is BookingStatus.Bookable -> stringResource(R.string.status_bookable, status.available, status.total)
    BookingStatus.Closed -> stringResource(R.string.status_closed)
    BookingStatus.Full -> stringResource(R.string.status_full)
    BookingStatus.Unknown -> stringResource(R.string.status_unknown)
    BookingStatus.Error -> stringResource(R.string.status_error)
    BookingStatus.Past -> stringResource(R.string.status_past)
}

/** The status as a filled chip. */
@Composable
fun BookingStatusChip(status: BookingStatus) {
    Text(
        text = bookingStatusText(status),
        color = Color.White,
        modifier = Modifier.testTag("bookingStatusChip")
            .background(MaterialTheme.colors.primary, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/** The status as plain text. */
@Composable
fun BookingStatusLabel(status: BookingStatus) {
    Text(text = bookingStatusText(status), modifier = Modifier.testTag("bookingStatusLabel"))
}
