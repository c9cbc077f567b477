package com.weldaza.fma.feature.book

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.feature.common.composables.TextButtons

/** What the booking confirmation shows: the success sheet's state and the booking's follow-up actions. */
class ConfirmationDialogState(
    val sheetState: BookingSuccessBottomSheetState,
    val actions: @Composable () -> Unit = {},
)

/** The booking confirmation: the success sheet, its actions and Done. Done confirms the booking shown; both close it. */
@Composable
fun BookingSuccessDialog(
    dialogState: ConfirmationDialogState,
    onDismiss: () -> Unit,
    onConfirm: (BookingState) -> Unit,
) {
    var shown by remember(dialogState) { mutableStateOf(true) }
    if (!shown) return
    val dismiss = { shown = false; onDismiss() }
    Dialog(onDismissRequest = dismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            Column {
                BookingSuccessBottomSheet(state = dialogState.sheetState, onCloseClick = dismiss)
                dialogState.actions()
                BrandButton(
                    onClick = { shown = false; dialogState.sheetState.type?.let(onConfirm) ?: onDismiss() },
                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                ) { Text(stringResource(R.string.done)) }
            }
        }
    }
}

/** The success badge. */
@Composable
fun BookingSuccessDialog(modifier: Modifier = Modifier, dialogSize: Dp) {
    Image(painterResource(R.drawable.ic_booking_success), contentDescription = null, modifier = modifier.size(dialogSize))
}

