package com.weldaza.fma.feature.book

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.feature.common.composables.TextButtons

/** Add to calendar (for a booked class) and invite a friend (when offered). */
@Composable
fun BookingSuccessActions(
    isBooked: Boolean,
    onAddToCalendar: () -> Unit,
    onInviteAFriend: () -> Unit,
    showInviteAFriend: Boolean,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        if (isBooked) {
            TextButtons(onClick = onAddToCalendar, text = stringResource(R.string.book_appointment_add_to_calendar),
                color = ThemeColors.actionText(), imageRes = R.drawable.ic_calendar)
        }
        if (showInviteAFriend) {
            TextButtons(onClick = onInviteAFriend, text = stringResource(R.string.invite_a_friend),
                color = ThemeColors.actionText(), imageRes = R.drawable.ic_relax)
        }
    }
}
