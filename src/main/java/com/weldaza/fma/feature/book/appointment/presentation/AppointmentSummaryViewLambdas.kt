/*
 * Holds composable lambdas for the appointment summary: two RowScope labels for adding or editing
 * a note, and two AppointmentSummaryView instances wrapped in a full-width surface-colored Box.
 * Both labels share one text style, body2 recolored to onSurface at weight W400, so a change to
 * one should be mirrored in the other. The two summary lambdas differ only in the NoteText.Note
 * passed, one built with no argument and one with fixed text, and both pass an onAddNoteTapped
 * callback that does nothing.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import appointmentsummary.NoteText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.weldaza.fma.R

internal object AppointmentSummaryViewLambdas {

    /**
     * copy keeps every other property of body2 and replaces only color and font weight.
     */
    val lambda1: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.add_note),
            style = MaterialTheme.typography.body2.copy(
                color = MaterialTheme.colors.onSurface,
                fontWeight = FontWeight.W400
            )
        )
    }

    val lambda2: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.edit_note),
            style = MaterialTheme.typography.body2.copy(
                color = MaterialTheme.colors.onSurface,
                fontWeight = FontWeight.W400
            )
        )
    }

    /**
     * background comes before fillMaxWidth, but it paints the node's final bounds, so the surface
     * color still spans the full width.
     */
    val lambda3: @Composable () -> Unit = {
        Box(
            Modifier
                .background(MaterialTheme.colors.surface)
                .fillMaxWidth()
        ) {
            AppointmentSummaryView(
                appointmentNote = NoteText.Note(),
                onAddNoteTapped = {}
            )
        }
    }

    val lambda4: @Composable () -> Unit = {
        Box(
            Modifier
                .background(MaterialTheme.colors.surface)
                .fillMaxWidth()
        ) {
            // Same container as lambda3; only the note argument differs, here a Note built with
            // fixed text.
            AppointmentSummaryView(
                appointmentNote = NoteText.Note("This is a test note."),
                onAddNoteTapped = {}
            )
        }
    }
}
