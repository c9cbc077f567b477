/*
 * Holds composable lambdas for the service booking bottom sheets: a caption label, a
 * book-appointment label, and three sheet bodies built from fixed literal data. The sheet bodies
 * share one pattern, a Box clipped to a 28 dp rounded top and filled with the theme surface color,
 * wrapping either ServiceBottomSheet or NoteBottomSheet. All of them read MaterialTheme and string
 * resources, so they only work when invoked from within a composition.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import V0.PriceState
import V0.ServiceItem2
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R

internal object AppointmentServiceBottomSheetsLambdas {

    val lambda1: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.services_label),
            style = MaterialTheme.typography.caption
        )
    }

    /**
     * The RowScope receiver lets this be passed where row content is expected; the Text itself
     * uses no RowScope members.
     */
    val lambda2: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.button_book_appt),
            style = MaterialTheme.typography.body1
        )
    }

    /**
     * Clipping comes before background so the surface color is painted only inside the rounded top
     * corners.
     */
    val lambda3: @Composable () -> Unit = {
        Box(
            Modifier
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(MaterialTheme.colors.surface)
        ) {
            // Passes one state holding a ServiceItem2 built from literal values with a
            // PriceState.Amount price, and a second state whose value starts as null.
            ServiceBottomSheet(
                mutableStateOf(
                    ServiceItem2(
                        "Service Name", quantityVisible = true, 60, "Description Description Description",
                        PriceState.Amount("$60.00", 1)
                    )
                ),
                mutableStateOf(null)
            )
        }
    }

    val lambda4: @Composable () -> Unit = {
        Box(
            Modifier
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(MaterialTheme.colors.surface)
        ) {
            NoteBottomSheet(notes = "")
        }
    }

    /**
     * Same clipped surface container as lambda4; the only difference is the notes text handed to
     * NoteBottomSheet.
     */
    val lambda5: @Composable () -> Unit = {
        Box(
            Modifier
                .clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp))
                .background(MaterialTheme.colors.surface)
        ) {
            NoteBottomSheet(notes = "This is a note")
        }
    }
}
